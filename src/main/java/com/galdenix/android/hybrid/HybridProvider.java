/*
 * Receives commands from other processes through update and picks the action from the URI's last
 * path segment. The config path initializes the SDK with the ad and app IDs, the web path opens a
 * page in TDWebActivity or the browser, and the static resource path hands a JSON page list to
 * HybridManager for preloading. A debug flag in the values is applied first, whatever the path.
 */
package com.galdenix.android.hybrid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.galdenix.android.GaldeNix;
import com.galdenix.android.activity.TDWebActivity;
import com.galdenix.android.internal.data.local.HostCache;
import com.galdenix.android.internal.data.model.StaticResourceResponse;
import com.galdenix.android.service.ProviderUris;
import com.galdenix.android.utils.SdkInitializer;
import com.google.gson.reflect.TypeToken;
import com.welnetra.base.util.JsonUtils;

import java.util.List;

/**
 * The web process's door: the main process updates its config, opens pages and hands it pages to
 * preload.
 */
public class HybridProvider extends ContentProvider {
    private static final String KEY_DEBUG = "key_is_debug_enabled";
    private static final String KEY_URL = "key_url";
    private static final String KEY_BROWSER = "key_is_open_url_with_browser";
    private static final String KEY_STATIC_RESOURCE = "key_static_resource_data";

    @Override
    public boolean onCreate() {
        // Runs when the provider is created, before any update, so HybridManager's record store
        // exists when preload is called.
        HybridManager.getInstance().init(getContext());
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Null values change nothing and report 0 rows.
        if (values == null) {
            return 0;
        }
        if (values.containsKey(KEY_DEBUG)) {
            // A key present with a null value turns debug off.
            GaldeNix.setDebugEnabled(Boolean.TRUE.equals(values.getAsBoolean(KEY_DEBUG)));
        }
        String path = uri.getLastPathSegment();
        if (ProviderUris.PATH_CONFIG.equals(path)) {
            SdkInitializer.init(getContext(), values.getAsString("key_ga_id"), values.getAsString("key_app_id"));
        } else if (ProviderUris.PATH_WEB.equals(path)) {
            showWeb(values.getAsString(KEY_URL), Boolean.TRUE.equals(values.getAsBoolean(KEY_BROWSER)));
        } else if (ProviderUris.PATH_STATIC_RESOURCE.equals(path)) {
            List<StaticResourceResponse> pages = JsonUtils.fromJson(values.getAsString(KEY_STATIC_RESOURCE),
                    new TypeToken<List<StaticResourceResponse>>() {
                    }.getType());
            // When parsing yields null, nothing is preloaded.
            if (pages != null) {
                HybridManager.getInstance().preload(pages);
            }
        }
        // Returns 1 for any non-null values, even for a path it does not know.
        return 1;
    }

    /**
     * A null url is the default page, the "web" host.
     */
    private void showWeb(String url, boolean withBrowser) {
        Context context = getContext();
        if (url == null) {
            url = new HostCache(context).getHost("web").getUrl();
        }
        Intent intent = withBrowser ? new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                : new Intent(context, TDWebActivity.class).putExtra(TDWebActivity.EXTRA_URL, url);
        // A provider's context is not an activity, so starting an activity from it needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
