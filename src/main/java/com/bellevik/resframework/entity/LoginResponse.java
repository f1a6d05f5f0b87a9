package com.bellevik.resframework.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * What a login or tenant selection returns. The server fills user and userInfo; the caller then
 * attaches the LoginEntity it logged in with and marks the response successful.
 */
public class LoginResponse {
    /**
     * Set by the caller after parsing, not read from the response.
     */
    private LoginEntity loginEntity;
    private boolean success;
    /**
     * The platform account, with the tenants (sub-accounts) it may log in to.
     */
    private User user;
    /**
     * The tenant-side profile of the logged-in person, kept as parsed JSON because its type depends
     * on the app (a Driver here). It is null until a tenant has been chosen.
     */
    private JSONObject userInfo;

    public LoginEntity getLoginEntity() {
        return loginEntity;
    }

    public void setLoginEntity(LoginEntity loginEntity) {
        this.loginEntity = loginEntity;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public JSONObject getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(JSONObject userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Converts userInfo to the given type. Returns null when there is no userInfo.
     */
    public <T> T pareUserInfoToObject(Class<T> clazz) {
        if (userInfo == null) {
            return null;
        }
        return userInfo.toJavaObject(clazz);
    }
}
