package com.jalvivik.acore.net.http;

/**
 * A response body that XApi.getApiTransformer() can judge.
 */
public interface IModel {
    /**
     * True when the response carries no data: the transformer then fails with a NoData error.
     */
    boolean isNull();

    /**
     * True when the caller is not authorized: the transformer then fails with an Auth error.
     */
    boolean isAuthError();

    /**
     * True when the server refused the request: the transformer then fails with a Business error
     * carrying getErrorCode() and getErrorData().
     */
    boolean isBizError();

    String getErrorMsg();

    int getErrorCode();

    Object getErrorData();
}
