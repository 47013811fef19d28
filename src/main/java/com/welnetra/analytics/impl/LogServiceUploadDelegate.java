/*
 * Uploads one stashed file as a text/plain POST to the URL set on StatisticManager, with appKey
 * and country headers. It returns true only for a 2xx reply whose JSON has code 0, and it blocks
 * the calling thread until the reply or a 15-second timeout.
 */
package com.welnetra.analytics.impl;

import com.google.gson.JsonObject;
import com.welnetra.analytics.StatisticManager;
import com.welnetra.base.debug.Logger;
import com.welnetra.base.util.JsonUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a stashed file's lines to the statistic host's log service; an envelope with code 0 is a
 * success.
 */
public class LogServiceUploadDelegate implements UploadDelegate {
    /**
     * Shared by all instances, because StatisticManager creates a new delegate for each upload
     * run.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    @Override
    public boolean upload(File file) {
        StatisticManager manager = StatisticManager.getInstance();
        // Without a configured URL nothing is sent and false keeps the file for a later run.
        if (manager.getUploadUrl() == null) {
            return false;
        }
        Request request = new Request.Builder()
                .url(manager.getUploadUrl())
                .header("appKey", String.valueOf(manager.getAppKey()))
                .header("country", String.valueOf(manager.getCountryCode()))
                .post(RequestBody.create(MediaType.get("text/plain; charset=utf-8"), file))
                .build();
        // try-with-resources closes the response on every return path.
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            JsonObject envelope = JsonUtils.fromJson(response.body().string(), JsonObject.class);
            return envelope != null && envelope.has("code") && envelope.get("code").getAsInt() == 0;
        } catch (Exception e) {
            Logger.error("LogService", "upload failed: " + e);
            return false;
        }
    }
}
