// Stand-in for Blankj's RxBus (com.blankj:rxbus), an event bus on RxJava that no package registry serves; only the members this app calls.
package com.blankj.rxbus;

import android.util.Log;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * A bus of posted objects. A callback receives, on the Android main thread, every event posted
 * after it subscribed whose class is its type argument or a subclass of it. A callback that throws
 * for one event is logged and stays subscribed.
 */
public final class RxBus {
    private static final String TAG = "RxBus";
    private static final RxBus DEFAULT = new RxBus();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();
    private final Map<Object, List<Disposable>> subscriptions = new HashMap<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    private RxBus() {
    }

    public void post(Object event) {
        if (event == null) {
            Log.e(TAG, "post: the event is null");
            return;
        }
        bus.onNext(event);
    }

    public <T> void subscribe(Object subscriber, final Callback<T> callback) {
        if (subscriber == null || callback == null) {
            Log.e(TAG, "subscribe: the subscriber or the callback is null");
            return;
        }
        final Class<T> eventType = eventTypeOf(callback);
        Disposable disposable = bus.ofType(eventType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T event) {
                        try {
                            callback.onEvent(event);
                        } catch (Exception e) {
                            Log.e(TAG, "callback for " + eventType.getName() + " threw on " + event, e);
                        }
                    }
                });
        synchronized (subscriptions) {
            List<Disposable> list = subscriptions.get(subscriber);
            if (list == null) {
                list = new ArrayList<>();
                subscriptions.put(subscriber, list);
            }
            list.add(disposable);
        }
    }

    public void unregister(Object subscriber) {
        List<Disposable> list;
        synchronized (subscriptions) {
            list = subscriptions.remove(subscriber);
        }
        if (list != null) {
            for (Disposable disposable : list) {
                disposable.dispose();
            }
        }
    }

    /**
     * The type argument that the callback's class gives to Callback, for example MessageEvent for
     * {@code new Callback<MessageEvent>() {...}}; Object when it cannot be told.
     */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> eventTypeOf(Callback<T> callback) {
        Class<?> cls = callback.getClass();
        while (cls != null && cls != Callback.class) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == Callback.class) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<T>) arg;
                }
                if (arg instanceof ParameterizedType) {
                    return (Class<T>) ((ParameterizedType) arg).getRawType();
                }
                break;
            }
            cls = cls.getSuperclass();
        }
        return (Class<T>) Object.class;
    }

    public abstract static class Callback<T> {
        public abstract void onEvent(T t);
    }
}
