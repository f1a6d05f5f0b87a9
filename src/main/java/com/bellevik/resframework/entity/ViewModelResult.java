/*
 * Result object that carries an outcome code, an action name, an optional message and an optional
 * payload. The static factories fix the code to 1 for success and -1 for failure and fill only the
 * parts passed in, leaving the rest null.
 */
package com.bellevik.resframework.entity;

public class ViewModelResult {
    /**
     * Outcome code: 1 from the success factories, -1 from the error ones; the no-argument
     * constructor leaves 0, which matches neither.
     */
    private int type;
    private String action;
    private String msg;
    private Object data;

    public ViewModelResult() {

    }

    public ViewModelResult(int type, String action) {
        this.type = type;
        this.action = action;
    }

    /**
     * Each overload adds one more part; msg and data stay null unless given.
     */
    public static ViewModelResult createSucessResult(String action) {
        return new ViewModelResult(1, action);
    }
    public static ViewModelResult createSucessResult(String action, String msg) {
        ViewModelResult result = new ViewModelResult(1, action);
        result.setMsg(msg);
        return result;
    }
    public static ViewModelResult createSucessResult(String action, String msg, Object data) {
        ViewModelResult result = new ViewModelResult(1, action);
        result.setMsg(msg);
        result.setData(data);
        return result;
    }
    /**
     * Error factories mirror the success ones but set the code to -1.
     */
    public static ViewModelResult createErrorResult(String action) {
        return new ViewModelResult(-1, action);
    }
    public static ViewModelResult createErrorResult(String action, String msg) {
        ViewModelResult result = new ViewModelResult(-1, action);
        result.setMsg(msg);
        return result;
    }
    public static ViewModelResult createErrorResult(String action, String msg, Object data) {
        ViewModelResult result = new ViewModelResult(-1, action);
        result.setMsg(msg);
        result.setData(data);
        return result;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
