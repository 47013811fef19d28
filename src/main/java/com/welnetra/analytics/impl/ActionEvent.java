/*
 * Holds one event's category, action, creation time, sent flag and fields. The adders and setSent
 * return this for chaining.
 */
package com.welnetra.analytics.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One statistics event, written as one JSON line.
 */
public class ActionEvent {
    private final String category;
    private final String action;
    /**
     * LinkedHashMap keeps fields in the order they were added, and a repeated key overwrites its
     * value in place.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();
    /**
     * Stamped when the object is built, not when it is written.
     */
    private final long time = System.currentTimeMillis();
    private boolean sent;

    public ActionEvent(String category, String action) {
        this.category = category;
        this.action = action;
    }

    public ActionEvent addField(String key, String value) {
        fields.put(key, value);
        return this;
    }

    /**
     * A null map adds nothing, and duplicate keys take the incoming values.
     */
    public ActionEvent addFields(Map<String, String> values) {
        if (values != null) {
            fields.putAll(values);
        }
        return this;
    }

    public ActionEvent setSent(boolean sent) {
        this.sent = sent;
        return this;
    }
}
