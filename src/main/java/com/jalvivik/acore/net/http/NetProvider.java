package com.jalvivik.acore.net.http;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The app's network configuration, registered once with XApi.registerProvider.
 */
public interface NetProvider {
    /**
     * True logs every request and response (with bodies) under the tag "XApi".
     */
    boolean configLogEnable();

    /**
     * The cookie jar of every client, or null for none.
     */
    CookieJar configCookie();

    /**
     * Extra interceptors, run after the RequestHandler and before logging; may be null.
     */
    Interceptor[] configInterceptors();

    /**
     * Called around each request; may be null.
     */
    RequestHandler configHandler();

    /**
     * Sees every NetError that ApiSubscriber is about to report. Returning true means it was
     * handled here, and the subscriber's onFail is not called; false lets onFail follow.
     */
    boolean handleError(NetError error);

    /**
     * Read timeout in milliseconds; 0 or less keeps XApi's default.
     */
    long configReadTimeoutMills();

    /**
     * Connect timeout in milliseconds; 0 or less keeps XApi's default.
     */
    long configConnectTimeoutMills();

    /**
     * XApi dispatches no upload or download progress, so this value is not read.
     */
    boolean dispatchProgressEnable();

    /**
     * Lets the provider set up https (SSL socket factory, host name verifier) on each client's
     * builder.
     */
    void configHttps(OkHttpClient.Builder builder);
}
