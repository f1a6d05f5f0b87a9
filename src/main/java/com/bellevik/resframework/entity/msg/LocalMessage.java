package com.bellevik.resframework.entity.msg;

/**
 * 本地消息
 */

public interface LocalMessage {
    /**
     * 网络请求完毕
     */
    int NET_REQUEST_COMPLETE = -10000;
    /**
     * 需去登录
     */
    int NEED_LOGIN = -10010;
    /**
     * 登录完成
     */
    int LOGIN_COMPLETE = -10020;
    /**
     * 登出消息
     */
    int LOGOUT = -10030;

    /**
     * 强制下线
     */
    int KICK_OFF = -10040;

    /**
     * 登出完成
     */
    int LOGOUT_COMPLETE = -10050;

    /**
     * 需要更新APP
     */
    int NEED_UPDATE_APP = -10060;
    /**
     * 不需要更新APP
     */
    int UN_NEED_UPDATE_APP = -10070;
}
