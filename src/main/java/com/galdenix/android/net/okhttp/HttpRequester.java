/*
 * Sends HTTP calls through one OkHttp client with 15-second connect and read timeouts, and
 * delivers each outcome to a DataActionCallback on the main thread. request posts the body as JSON
 * with id headers, and its reader unwraps the envelope; download fetches raw bytes. Both go
 * through enqueue, which turns HTTP errors, IO failures and reader exceptions into
 * GaldeNixException for onFailed.
 */
package com.galdenix.android.net.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.GaldeNixException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnetra.base.net.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts JSON to the back end and unwraps its {"code","msg","data"} envelope into the callback's
 * type argument. Results come back on the main thread.
 */
public class HttpRequester {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final RequestParams params;
    private final Gson gson;
    private final OkHttpClient client;
    /**
     * Both onSucceed and onFailed are posted here, so they run on the main looper whichever OkHttp
     * thread finished the call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpRequester(Context context, RequestParams params, Gson gson) {
        this.params = params;
        this.gson = gson;
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public <T> void request(String url, Object body, final DataActionCallback<T> callback) {
        // Read from the callback's runtime class, so an anonymous new
        // DataActionCallback<HostResponse>(){} yields HostResponse.
        final Type type = dataType(callback.getClass());
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, gson.toJson(body)));
        // header() drops null values, so an unset id is left out rather than sent empty.
        header(builder, "appId", params.getAppId());
        header(builder, "sn", params.getSn());
        header(builder, "deviceNum", params.getDeviceNum());
        enqueue(builder.build(), callback, new BodyReader<T>() {
            @Override
            public T read(Response response) throws Exception {
                JsonObject envelope = gson.fromJson(response.body().string(), JsonObject.class);
                // A missing code counts as -1, so an envelope without one fails instead of passing
                // as success.
                int code = envelope.has("code") ? envelope.get("code").getAsInt() : -1;
                if (code != 0) {
                    JsonElement msg = envelope.get("msg");
                    // For example, {"code":5,"msg":"x"} becomes GaldeNixException(5, "x"); a
                    // missing or JSON-null msg gives a null message.
                    throw new GaldeNixException(code, msg == null || msg.isJsonNull() ? null : msg.getAsString());
                }
                return gson.fromJson(envelope.get("data"), type);
            }
        });
    }

    public void download(String url, DataActionCallback<InputStream> callback) {
        enqueue(new Request.Builder().url(url).get().build(), callback, new BodyReader<InputStream>() {
            @Override
            public InputStream read(Response response) throws IOException {
                // Buffers the whole body, because enqueue closes the response as soon as this
                // returns.
                return new ByteArrayInputStream(response.body().bytes());
            }
        });
    }

    private static void header(Request.Builder builder, String name, String value) {
        if (value != null) {
            builder.header(name, value);
        }
    }

    private <T> void enqueue(Request request, final DataActionCallback<T> callback, final BodyReader<T> reader) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, new GaldeNixException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status, such as 404, fails with that code and the HTTP message
                    // without reading the body.
                    if (!response.isSuccessful()) {
                        fail(callback, new GaldeNixException(response.code(), response.message()));
                        return;
                    }
                    // Parsing runs on OkHttp's callback thread; only the delivery is posted to the
                    // main thread.
                    final T data = reader.read(response);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSucceed(data);
                        }
                    });
                } catch (GaldeNixException e) {
                    fail(callback, e);
                } catch (Exception e) {
                    fail(callback, new GaldeNixException(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private void fail(final DataActionCallback<?> callback, final GaldeNixException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(error);
            }
        });
    }

    /**
     * The T of the DataActionCallback that the class or one of its supertypes implements.
     */
    private static Type dataType(Class<?> clazz) {
        // Climbs the superclass chain but checks only interfaces each class declares directly.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == DataActionCallback.class) {
                    return ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
        }
        // With no parameterized DataActionCallback found, data is parsed as a raw JsonElement.
        return JsonElement.class;
    }

    private interface BodyReader<T> {
        T read(Response response) throws Exception;
    }
}
