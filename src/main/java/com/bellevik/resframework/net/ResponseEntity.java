/*
 * Holds a server reply as a business code, a payload and a message, and implements IModel so
 * callers can judge success and errors from it. The payload stays a plain Object. The pareTo
 * methods read it as a fastjson JSONObject or JSONArray and map it to typed values. They return
 * null or an empty list when the payload is missing or has another shape.
 */
package com.bellevik.resframework.net;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvivik.acore.net.http.IModel;

import java.util.ArrayList;
import java.util.List;

public class ResponseEntity implements IModel {
    /**
     * Zero means success, and the negative constants below name the kinds of failure.
     */
    private int bizCode;
    private Object data;
    private String msg;

    public int getBizCode() {
        return bizCode;
    }

    public void setBizCode(int bizCode) {
        this.bizCode = bizCode;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Maps the field under key to type t, and returns null when data is null or is not a
     * JSONObject.
     */
    public <T> T pareToObject(String key,Class<T> t){
        if(data==null)
            return null;
        Object object = null;
        if(data instanceof JSONObject){
            object = ((JSONObject) data).getObject(key,t);
        }
        return (T)object;
    }

    public <T> T pareToObject(Class<T> t){
        if(data==null)
            return null;
        Object object = null;
        if(data instanceof JSONObject){
            object = ((JSONObject) data).toJavaObject(t);
        }
        return (T)object;
    }

    /**
     * Maps each element of the array under key to t and drops elements that come out null, so [a,
     * null, b] gives two items. The list is empty when data or the array is missing.
     */
    public <T> List<T> pareToArray(String key,Class<T> t){
        List<T> objList = new ArrayList<>();
        if(data==null)
            return objList;
        if(data instanceof JSONObject) {
            JSONArray array = ((JSONObject) data).getJSONArray(key);
            if(array==null)
                return objList;
            for (int i = 0; i < array.size(); i++) {
                Object object = array.getObject(i, t);
                if (object != null)
                    objList.add((T) object);
            }
        }
        return objList;
    }

    /**
     * Expects data itself to be the array, so a JSONObject payload gives an empty list.
     */
    public <T> List<T> pareToArray(Class<T> t){
        List<T> objList = new ArrayList<>();
        if(data==null)
            return objList;
        if(data instanceof JSONArray) {
            JSONArray array = (JSONArray) data;
            for (int i = 0; i < array.size(); i++) {
                Object object = array.getObject(i, t);
                if (object != null)
                    objList.add((T) object);
            }
        }
        return objList;
    }

    public static final int NORMAL_SUCCESS = 0;
    public static final int NORMAL_ERROR = -1;
    public static final int ERROR_ILLEGALARGUMENTS = -10;
    public static final int ERROR_NO_DATA = -11;
    public static final int ERROR_DATA_CHANGED = -12;
    public static final int ERROR_NEED_LOGIN = -20;
    public static final int ERROR_AUTHORIZATION = -21;
    public static final int ERROR_NO_TENANT_INFO = -22;
    public static final int ERROR_INTERFACE_DEPRECATED = -30;
    public static final int ERROR_NEED_UPGRADE = -31;
    public static final int ERROR_NETWORK_ERROR = -10000;
    public static final int ERROR_MALICIOUS_REQUEST = -1001;//可能是恶意请求，请求过快等
    public static final int ERROR_REPEAT_REQUEST = -1002;//此请求在短时间内重复，被拦截
    public static final int ERROR_NULL_RESPONSE = -10001;//正确成功码，但是结果是null

    public boolean isSuccess(){
        return bizCode == NORMAL_SUCCESS;
    }

    @Override
    public boolean isNull() {
        return data == null;
    }

    @Override
    public String getErrorMsg() {
        return msg;
    }

    @Override
    public int getErrorCode() {
        return bizCode;
    }

    @Override
    public Object getErrorData() {
        return data;
    }

    /**
     * Any negative code except ERROR_DATA_CHANGED counts: -20 is a business error, -12 is not, and
     * zero or positive codes never are.
     */
    @Override
    public boolean isBizError() {
        return bizCode < 0 && bizCode != ERROR_DATA_CHANGED;
    }

    @Override
    public boolean isAuthError() {
        // Always false here, whatever the code.
        return false;
    }

}
