/*
 * Declares one form-encoded POST endpoint, implemented by the proxy from Api.getBillboardService;
 * each entry of the caller's HashMap becomes one form field, and the reply arrives as a Flowable
 * of ResponseEntity.
 */
package com.bellevik.taxidriver.net;

import com.bellevik.resframework.net.ResponseEntity;

import io.reactivex.Flowable;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BillboardService {

    /**
     * 查询驾驶员今日统计数据
     *
     * @param paramMap 传入的参数
     */
    @FormUrlEncoded
    @POST("driverstat/findTodayStatDrivingRecordForDriver")
    Flowable<ResponseEntity> findTodayStatDrivingRecordForDriver(@FieldMap HashMap<String, String> paramMap);
}
