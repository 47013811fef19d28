/*
 * Builds content URIs for three fixed paths, each under an authority made from the calling
 * context's package name, so every app resolves its own provider.
 */
package com.galdenix.android.service;

import android.content.Context;
import android.net.Uri;

/**
 * The web process's provider paths, at the authority "<package>.tdprovider".
 */
public final class ProviderUris {
    public static final String PATH_CONFIG = "config";
    public static final String PATH_WEB = "web";
    public static final String PATH_STATIC_RESOURCE = "static_resource";

    public static Uri getConfigUri(Context context) {
        return uri(context, PATH_CONFIG);
    }

    public static Uri getWebUri(Context context) {
        return uri(context, PATH_WEB);
    }

    public static Uri getStaticResourceUri(Context context) {
        return uri(context, PATH_STATIC_RESOURCE);
    }

    private static Uri uri(Context context, String path) {
        return Uri.parse("content://" + context.getPackageName() + ".tdprovider/" + path);
    }
}
