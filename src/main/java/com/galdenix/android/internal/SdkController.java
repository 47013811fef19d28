package com.galdenix.android.internal;

/**
 * Marker interface with no methods. GaldeNixController implements it.
 */
public interface SdkController {
}
