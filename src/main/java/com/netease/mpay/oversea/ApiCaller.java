/*
 * Sends one HTTP request and returns its ResponseData. Each call builds a fresh HttpUrlRequester
 * as the BaseHttpRequest, passes every argument through unchanged and lets ApiException2 propagate
 * to the caller.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;
import java.util.HashMap;

public class ApiCaller {

    /**
     * Carries a numeric error code and a separate message. The superclass text holds only the
     * code, so the message is kept in its own field.
     */
    public static final class ApiException2 extends Exception {
        private final int errorCode;
        private final String message;

        public ApiException2(int errorCode, String message) {
            super("Error Code: " + errorCode);
            this.errorCode = errorCode;
            this.message = message;
        }
    }

    public static ResponseData request(final int clientType, String server, HashMap<String, String> headers, ArrayList<NameValue> connParams, ArrayList<NameValue> params, int connTimeout, int readTimeout) throws ApiException2 {
        BaseHttpRequest service = newService();
        return service.execute(clientType, server, headers, connParams, params, connTimeout, readTimeout);
    }

    /**
     * Every request gets a new requester instance, so no connection state is shared between calls.
     */
    private static BaseHttpRequest newService() {
        return new HttpUrlRequester();
    }
}
