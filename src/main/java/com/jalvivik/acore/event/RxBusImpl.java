package com.jalvivik.acore.event;

import com.blankj.rxbus.RxBus;

/**
 * The app's event bus, over RxBus' default bus. Callbacks run on the main thread; a callback that
 * throws for one event is logged and keeps receiving the next ones.
 */
public class RxBusImpl {
    private static final RxBusImpl sInstance = new RxBusImpl();

    public static RxBusImpl get() {
        return sInstance;
    }

    private RxBusImpl() {
    }

    /**
     * RxBus needs no registration before subscribe, so this does nothing: a subscriber's
     * callbacks are tied to it by subscribe and all of them end with unregister.
     */
    public void register(Object subscriber) {
    }

    /**
     * Ends every callback that was subscribed for this subscriber.
     */
    public void unregister(Object subscriber) {
        RxBus.getDefault().unregister(subscriber);
    }

    /**
     * The callback receives the posted events of its type argument (for example
     * {@code new RxBus.Callback<MessageEvent>() {...}}). One subscriber may subscribe several
     * callbacks.
     */
    public <T> void subscribe(Object subscriber, RxBus.Callback<T> callback) {
        RxBus.getDefault().subscribe(subscriber, callback);
    }

    public void post(Object event) {
        RxBus.getDefault().post(event);
    }
}
