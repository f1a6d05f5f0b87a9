package com.jalvivik.acore.net.http;

/**
 * Every failure of a request, as ApiSubscriber hands it to NetProvider.handleError and onFail.
 * Business errors (and Auth and NoData errors made from a response) carry the response's code and
 * data; the other types carry code 0 and no data.
 */
public class NetError extends Exception {
    public static final int ParseError = 0;         // the body could not be read
    public static final int NoConnectError = 1;     // no connection to the server
    public static final int AuthError = 2;          // not authorized
    public static final int NoDataError = 3;        // the response has no data
    public static final int BusinessError = 4;      // the server refused the request
    public static final int OtherError = 5;         // anything else

    private final int type;
    private final int errCode;
    private final Object errorData;

    public NetError(Throwable cause, int type) {
        super(cause == null ? null : (cause.getMessage() != null ? cause.getMessage() : cause.toString()), cause);
        this.type = type;
        this.errCode = 0;
        this.errorData = null;
    }

    public NetError(String message, int type) {
        this(message, type, 0, null);
    }

    public NetError(String message, int type, int errCode, Object errorData) {
        super(message);
        this.type = type;
        this.errCode = errCode;
        this.errorData = errorData;
    }

    /**
     * One of ParseError, NoConnectError, AuthError, NoDataError, BusinessError, OtherError.
     */
    public int getType() {
        return type;
    }

    public int getErrCode() {
        return errCode;
    }

    public Object getErrorData() {
        return errorData;
    }

    @Override
    public String toString() {
        return "NetError{type=" + type + ", errCode=" + errCode + ", message=" + getMessage() + "}";
    }
}
