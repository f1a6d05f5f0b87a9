/*
 * Declares form-encoded POST lookups for platform data such as versions, tags and system
 * properties. Api creates it once against the base resource URL, and each call emits the reply as
 * a ResponseEntity.
 */
package com.bellevik.resframework.net;

import io.reactivex.Flowable;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PlatformService {

    /**
     * 检查更新
     */
    @FormUrlEncoded
    @POST("api/version/checkVersionV2")
    Flowable<ResponseEntity> checkVersion(@FieldMap HashMap<String, String> params);

    /**
     * 查询标签信息
     */
    @FormUrlEncoded
    @POST("tag/findTagByType")
    Flowable<ResponseEntity> findTagByType(@FieldMap HashMap<String, String> params);

    /**
     * 根据key查询参数信息
     */
    @FormUrlEncoded
    @POST("option/findSystemPropertyByKeys")
    Flowable<ResponseEntity> findSystemPropertyByKeys(@FieldMap HashMap<String, String> params);

}
