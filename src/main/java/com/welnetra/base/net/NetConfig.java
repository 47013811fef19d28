package com.welnetra.base.net;

public final class NetConfig {
    private static final RequestParams REQUEST_PARAMS = new RequestParams();

    /**
     * The process's one set of request params.
     */
    public static RequestParams getRequestParams() {
        return REQUEST_PARAMS;
    }
}
