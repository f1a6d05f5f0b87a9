package com.bellevik.taxidriver.entity;

/**
 * A request from a ViewModel to show (with a message) or hide the loading indicator.
 */
public class LoadingEntity {
    private final boolean show;
    private final String msg;

    public LoadingEntity(boolean show, String msg) {
        this.show = show;
        this.msg = msg;
    }

    public boolean isShow() {
        return show;
    }

    public String getMsg() {
        return msg;
    }
}
