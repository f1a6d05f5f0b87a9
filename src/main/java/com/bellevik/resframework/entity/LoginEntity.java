/*
 * Mutable holder for the parameters of a login request, read and written through plain getters and
 * setters. Most String fields start as empty strings, userType starts as passenger and autoLogin
 * as false. userName, idCode and tenantId start null.
 */
package com.bellevik.resframework.entity;

public class LoginEntity {

    private String userName;
    private String pwd="";
    private String idCode;
    private String loginUrl = "";
    private String userType = "passenger";
    private String appName = "";
    private boolean autoLogin = false;
    /**
     * No constructor takes tenantId or selectTenantUrl; they are set only through their setters.
     */
    private String tenantId;
    private String selectTenantUrl = "";

    /**
     * Leaves every field at its declared default.
     */
    public LoginEntity() {
    }

    /**
     * Overwrites the declared defaults with whatever is passed, so a null argument replaces, for
     * example, the passenger default of userType. autoLogin stays false.
     */
    public LoginEntity(String userName, String pwd, String idCode, String loginUrl, String userType, String appName) {

        this.userName = userName;
        this.pwd = pwd;
        this.idCode = idCode;
        this.loginUrl = loginUrl;
        this.userType = userType;
        this.appName = appName;
    }

    public LoginEntity(String userName, String pwd, String idCode, String loginUrl, String userType, String appName, boolean autoLogin) {
        // Runs the six-argument constructor first and then sets autoLogin, so all other fields
        // follow the same rules.
        this(userName, pwd, idCode, loginUrl, userType, appName);
        this.autoLogin = autoLogin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getSelectTenantUrl() {
        return selectTenantUrl;
    }

    public void setSelectTenantUrl(String selectTenantUrl) {
        this.selectTenantUrl = selectTenantUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
