/*
 * Declares two form-encoded POST endpoints, one for driver data and one for a password reset.
 * Api.getDriverService builds the implementation against the resource base URL, each map entry
 * becomes one form field, and each reply arrives as a Flowable of ResponseEntity.
 */
package com.bellevik.taxidriver.net;

import com.bellevik.resframework.net.ResponseEntity;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DriverService {
    /**
     * 获取驾驶员的全部信息
     *
     * @return ResponseEntity
     */
    @FormUrlEncoded
    @POST("newdriver/findDriverAllInfo")
    Flowable<ResponseEntity> findDriverAllInfo(@FieldMap Map<String, String> params);

    /**
     * 驾驶员重置密码
     *
     * @return ResponseEntity
     */
    @FormUrlEncoded
    @POST("login/resetPassword")
    Flowable<ResponseEntity> resetPassword(@FieldMap Map<String, String> paramMap);
}
