package com.jalvivik.acore.net.http;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Called by XApi's client around each request.
 */
public interface RequestHandler {
    /**
     * Returns the request to send in place of the given one. Null refuses it: it is not sent and
     * the call fails with an IOException (a NetError of type OtherError).
     */
    Request onBeforeRequest(Request request, Interceptor.Chain chain);

    /**
     * Returns the response to hand on in place of the given one; null keeps the given one.
     */
    Response onAfterRequest(Response response, Interceptor.Chain chain);
}
