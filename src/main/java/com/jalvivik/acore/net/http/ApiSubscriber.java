package com.jalvivik.acore.net.http;

import com.alibaba.fastjson.JSONException;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.subscribers.ResourceSubscriber;

/**
 * Subscriber of an API call. Every failure becomes a NetError, is offered to the registered
 * NetProvider's handleError and, unless that returns true, reaches onFail.
 */
public abstract class ApiSubscriber<T> extends ResourceSubscriber<T> {

    protected abstract void onFail(NetError error);

    @Override
    public void onError(Throwable e) {
        NetError error = toNetError(e);
        NetProvider provider = XApi.getCommonProvider();
        if (provider != null && provider.handleError(error)) {
            return;
        }
        onFail(error);
    }

    @Override
    public void onComplete() {
    }

    static NetError toNetError(Throwable e) {
        if (e instanceof NetError) {
            return (NetError) e;
        }
        if (e instanceof UnknownHostException
                || e instanceof ConnectException
                || e instanceof SocketTimeoutException
                || e instanceof NoRouteToHostException) {
            return new NetError(e, NetError.NoConnectError);
        }
        // fastjson's Retrofit converter wraps its JSONException in an IOException
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof JSONException) {
                return new NetError(e, NetError.ParseError);
            }
        }
        return new NetError(e, NetError.OtherError);
    }
}
