/*
 * Keeps the registered NetProvider in a static field and caches Retrofit instances, each with its
 * own OkHttpClient built from that provider's settings. registerProvider must run before the first
 * getRetrofit, which otherwise throws. Registering again empties the cache, so later calls rebuild
 * with the new settings. A service call is then usually composed with getApiTransformer, to turn
 * refusing responses into NetErrors, and getScheduler, to move the work off the main thread,
 * before an ApiSubscriber receives it.
 */
package com.jalvivik.acore.net.http;

import android.util.Log;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import org.reactivestreams.Publisher;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Builds the app's Retrofit instances from the registered NetProvider, one per base URL, and
 * offers the transformers that every call goes through.
 */
public class XApi {
    private static final String TAG = "XApi";
    private static final long DEFAULT_CONNECT_TIMEOUT_MILLS = 10 * 1000L;
    private static final long DEFAULT_READ_TIMEOUT_MILLS = 30 * 1000L;

    private static final XApi sInstance = new XApi();
    /**
     * Volatile because registerProvider, getRetrofit and ApiSubscriber.onError may run on
     * different threads and read it without a shared lock.
     */
    private static volatile NetProvider sProvider = null;

    /**
     * Keyed by base URL plus an optional "#rx" marker; every access locks on the map itself.
     */
    private final Map<String, Retrofit> retrofitMap = new HashMap<>();

    public static XApi getInstance() {
        return sInstance;
    }

    private XApi() {
    }

    /**
     * Retrofit instances built before are dropped, so the next getRetrofit uses this provider.
     */
    public static void registerProvider(NetProvider provider) {
        sProvider = provider;
        // The provider is stored before the clear, so any Retrofit built after the clear sees the
        // new provider; a build already holding the lock finishes first and is then dropped.
        synchronized (sInstance.retrofitMap) {
            sInstance.retrofitMap.clear();
        }
    }

    static NetProvider getCommonProvider() {
        return sProvider;
    }

    /**
     * The Retrofit for this base URL (which must end in "/"), built once per base URL: fastjson
     * converts bodies, and with useRx the service methods may return RxJava 2 types.
     */
    public Retrofit getRetrofit(String baseUrl, boolean useRx) {
        if (baseUrl == null || baseUrl.length() == 0) {
            throw new IllegalArgumentException("baseUrl can not be empty");
        }
        String key = baseUrl + (useRx ? "#rx" : "");
        synchronized (retrofitMap) {
            Retrofit retrofit = retrofitMap.get(key);
            if (retrofit != null) {
                return retrofit;
            }
            // Read once into a local so the null check and the whole build use the same provider.
            NetProvider provider = sProvider;
            if (provider == null) {
                throw new IllegalStateException("no NetProvider: call XApi.registerProvider first");
            }
            // buildClient runs under the map's lock, so the provider's config methods are called
            // once for each new key.
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(buildClient(provider))
                    .addConverterFactory(Retrofit2ConverterFactory.create());
            if (useRx) {
                builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            }
            retrofit = builder.build();
            retrofitMap.put(key, retrofit);
            return retrofit;
        }
    }

    private OkHttpClient buildClient(NetProvider provider) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        long connectTimeout = provider.configConnectTimeoutMills();
        long readTimeout = provider.configReadTimeoutMills();
        // A provider returning 0 gets 10000 ms here; one returning 5000 gets 5000 ms. The read
        // timeout below falls back to 30000 ms the same way.
        builder.connectTimeout(connectTimeout > 0 ? connectTimeout : DEFAULT_CONNECT_TIMEOUT_MILLS, TimeUnit.MILLISECONDS);
        builder.readTimeout(readTimeout > 0 ? readTimeout : DEFAULT_READ_TIMEOUT_MILLS, TimeUnit.MILLISECONDS);

        CookieJar cookieJar = provider.configCookie();
        if (cookieJar != null) {
            builder.cookieJar(cookieJar);
        }

        RequestHandler handler = provider.configHandler();
        if (handler != null) {
            // OkHttp runs application interceptors in the order they are added: the RequestHandler
            // first, then the provider's interceptors, then logging, which therefore shows the
            // request after all their changes.
            builder.addInterceptor(new HandlerInterceptor(handler));
        }

        Interceptor[] interceptors = provider.configInterceptors();
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                // Null entries in the provider's array are skipped.
                if (interceptor != null) {
                    builder.addInterceptor(interceptor);
                }
            }
        }

        if (provider.configLogEnable()) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.d(TAG, message);
                }
            });
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }

        // Called after everything above, so the provider can still change any setting already made
        // on this builder.
        provider.configHttps(builder);
        return builder.build();
    }

    /**
     * Turns a response that is null or isNull() into a NoData error, isAuthError() into an Auth
     * error and isBizError() into a Business error; these carry the response's message, code and
     * data. Any other response passes on.
     */
    public static <T extends IModel> FlowableTransformer<T, T> getApiTransformer() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                // flatMap lets each model pass on as itself or end the stream with a NetError.
                return upstream.flatMap(new Function<T, Publisher<T>>() {
                    @Override
                    public Publisher<T> apply(T model) throws Exception {
                        // The checks run in this order and the first match wins: a model that is
                        // both an auth and a business error becomes an AuthError.
                        if (model == null) {
                            // With no model to read from, this error carries code 0 and no data.
                            return Flowable.error(new NetError("no data", NetError.NoDataError));
                        }
                        if (model.isNull()) {
                            return Flowable.error(new NetError(model.getErrorMsg(), NetError.NoDataError,
                                    model.getErrorCode(), model.getErrorData()));
                        }
                        if (model.isAuthError()) {
                            return Flowable.error(new NetError(model.getErrorMsg(), NetError.AuthError,
                                    model.getErrorCode(), model.getErrorData()));
                        }
                        if (model.isBizError()) {
                            return Flowable.error(new NetError(model.getErrorMsg(), NetError.BusinessError,
                                    model.getErrorCode(), model.getErrorData()));
                        }
                        return Flowable.just(model);
                    }
                });
            }
        };
    }

    /**
     * The request runs on the io scheduler; results and errors arrive on the main thread.
     */
    public static <T> FlowableTransformer<T, T> getScheduler() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                // subscribeOn(io) makes the subscription, and so the call itself, happen on an io
                // thread.
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Runs the provider's RequestHandler around each request.
     */
    private static class HandlerInterceptor implements Interceptor {
        private final RequestHandler handler;

        HandlerInterceptor(RequestHandler handler) {
            this.handler = handler;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            Request request = handler.onBeforeRequest(original, chain);
            // A null from onBeforeRequest stops the chain before anything is sent.
            if (request == null) {
                // The message names the refused URL; ApiSubscriber classes this IOException as
                // OtherError.
                throw new IOException("request refused by the RequestHandler: " + original.url());
            }
            Response response = chain.proceed(request);
            Response replaced = handler.onAfterRequest(response, chain);
            // The handler sees the response after the rest of the chain has produced it.
            return replaced != null ? replaced : response;
        }
    }
}
