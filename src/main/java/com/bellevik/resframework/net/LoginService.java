/*
 * Declares form-encoded POST endpoints for session handling and app checks. Each endpoint sends
 * the given map as form fields and emits the reply as a ResponseEntity in a Flowable.
 */
package com.bellevik.resframework.net;

import io.reactivex.Flowable;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Api binds this to the createResUrl base, so these relative paths resolve under it. Its
 * checkVersion posts to a different path than the one in PlatformService.
 */
public interface LoginService {
    /**
     * 选择租户接口
     */
    @FormUrlEncoded
    @POST("login/selectTenant")
    Flowable<ResponseEntity> selectTenant(@FieldMap HashMap<String, String> params);

    /**
     * 登录接口
     */
    @FormUrlEncoded
    @POST("login/loginV2")
    Flowable<ResponseEntity> login(@FieldMap HashMap<String, String> params);

    /**
     * 快速登录
     */
    @FormUrlEncoded
    @POST("login/loginFastV2")
    Flowable<ResponseEntity> loginFast(@FieldMap HashMap<String, String> params);

    /**
     * 退出登录
     */
    @FormUrlEncoded
    @POST("login/loginout")
    Flowable<ResponseEntity> logout(@FieldMap HashMap<String, String> params);

    /**
     * app心跳
     */
    @FormUrlEncoded
    @POST("heartbeat/heartbeat")
    Flowable<ResponseEntity> keepHeartbeat(@FieldMap HashMap<String, String> params);

    /**
     * 检查更新
     */
    @FormUrlEncoded
    @POST("api/version/checkVersion")
    Flowable<ResponseEntity> checkVersion(@FieldMap HashMap<String, String> params);
}
