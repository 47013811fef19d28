/*
 * Holds the single Gson instance that these helpers share, built with a factory that wraps the
 * normal adapter of every DeserializeHook type. Writing passes straight through. On reading, the
 * normal adapter builds the object and the wrapper then calls doAfterDeserialize before returning
 * it. fromJson turns any parse failure into null, while toJson lets exceptions propagate.
 */
package com.welnetra.base.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * One Gson for the SDK. Every DeserializeHook it reads gets doAfterDeserialize().
 */
public final class JsonUtils {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new TypeAdapterFactory() {
                @Override
                public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                    // Returning null makes Gson fall back to its other factories for types that
                    // are not hooks.
                    if (!DeserializeHook.class.isAssignableFrom(type.getRawType())) {
                        return null;
                    }
                    // getDelegateAdapter skips this factory, so the wrapper never ends up wrapping
                    // itself.
                    final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
                    return new TypeAdapter<T>() {
                        @Override
                        public void write(JsonWriter out, T value) throws IOException {
                            delegate.write(out, value);
                        }

                        @Override
                        public T read(JsonReader in) throws IOException {
                            T value = delegate.read(in);
                            // A JSON null reads as null and gets no hook call.
                            if (value != null) {
                                ((DeserializeHook) value).doAfterDeserialize();
                            }
                            return value;
                        }
                    };
                }
            })
            .create();

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /**
     * Null for null or malformed JSON.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
