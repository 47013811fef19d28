package com.welnetra.base.util;

/**
 * Implemented by models that finish themselves once JsonUtils has read them.
 */
public interface DeserializeHook {
    void doAfterDeserialize();
}
