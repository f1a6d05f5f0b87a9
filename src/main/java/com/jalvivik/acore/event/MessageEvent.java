package com.jalvivik.acore.event;

/**
 * The app's one bus event: a code saying what happened and optional data whose type depends on
 * the code.
 */
public class MessageEvent {
    private int msgCode;
    private Object data;

    public MessageEvent(int msgCode) {
        this.msgCode = msgCode;
    }

    public MessageEvent(int msgCode, Object data) {
        this.msgCode = msgCode;
        this.data = data;
    }

    public int getMsgCode() {
        return msgCode;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MessageEvent{msgCode=" + msgCode + ", data=" + data + "}";
    }
}
