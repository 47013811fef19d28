package com.galdenix.android;

/**
 * A failure of the SDK: the back end's code or the HTTP status, or -1 with the cause.
 */
public class GaldeNixException extends Exception {
    private final int code;

    public GaldeNixException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        code = -1;
    }

    public GaldeNixException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
