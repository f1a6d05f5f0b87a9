/*
 * Declares the form-encoded POST endpoints for the CJC flow: starting and stopping order
 * listening, enabling and disabling carry, schedule, order and dispatch queries, and the trip
 * steps at the end. Api.getDrivingRecordService builds the implementation against the resource
 * base URL; each call sends the caller's Map as form fields and returns a Flowable of
 * ResponseEntity. The annotation string decides the server route, not the method name, and several
 * routes drop the cjc/ prefix or the _CJC suffix that the method names carry. The three
 * dispatch/execute routes at the end are the same ones TaskService posts to.
 */
package com.bellevik.taxidriver.net;

import com.bellevik.resframework.net.ResponseEntity;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DrivingRecordService {

    /**
     * Every method here takes a Map, so any Map implementation can be passed, unlike TaskService,
     * which requires a HashMap.
     */
    @FormUrlEncoded
    @POST("cjc/driving/startListenOrder_CJC")
    Flowable<ResponseEntity> startListenOrder_CJC(@FieldMap Map<String, String> paramMap);

    @FormUrlEncoded
    @POST("cjc/driving/stop_CJC")
    Flowable<ResponseEntity> stop_CJC(@FieldMap Map<String, String> paramMap);

    /**
     * The route has no _CJC suffix, although the method name has one; enableCarry below is the
     * same.
     */
    @FormUrlEncoded
    @POST("cjc/driving/disableCarry")
    Flowable<ResponseEntity> disableCarry_CJC(@FieldMap Map<String, String> paramMap);

    @FormUrlEncoded
    @POST("cjc/driving/findPaiBanForDriver_CJC")
    Flowable<ResponseEntity> findPaiBanForDriver_CJC(@FieldMap Map<String, String> paramMap);

    @FormUrlEncoded
    @POST("cjc/driving/findPromptlyByDrivingId_CJC")
    Flowable<ResponseEntity> findPromptlyByDrivingId_CJC(@FieldMap Map<String, String> paramMap);

    /**
     * Posts under cjc/dispatch rather than cjc/driving; TaskService has a method of the same name
     * that posts to cqcz/dispatch instead.
     */
    @FormUrlEncoded
    @POST("cjc/dispatch/findValidByDrivingIdAndOrderId")
    Flowable<ResponseEntity> findValidByDrivingIdAndOrderId_CJC(@FieldMap Map<String, String> paramMap);

    @FormUrlEncoded
    @POST("cjc/driving/findValidByDrivingIdForDriver")
    Flowable<ResponseEntity> findValidByDrivingIdForDriver_CJC(@FieldMap Map<String, String> paramMap);

    @FormUrlEncoded
    @POST("cjc/driving/checkInServiceArea_CJC")
    Flowable<ResponseEntity> checkInServiceArea_CJC(@FieldMap Map<String, String> paramMap);

    @FormUrlEncoded
    @POST("cjc/driving/findYYByDrivingId_CJC")
    Flowable<ResponseEntity> findYYByDrivingId_CJC(@FieldMap Map<String, String> paramMap);

    @FormUrlEncoded
    @POST("cjc/driving/checkHasYYRecord_CJC")
    Flowable<ResponseEntity> checkHasYYRecord_CJC(@FieldMap Map<String, String> paramMap);

    @FormUrlEncoded
    @POST("cjc/driving/startYYRecord_CJC")
    Flowable<ResponseEntity> startYYRecord_CJC(@FieldMap Map<String, String> paramMap);

    @FormUrlEncoded
    @POST("cjc/driving/sendCustomer_CJC")
    Flowable<ResponseEntity> sendCustomer_CJC(@FieldMap Map<String, String> paramMap);

    @FormUrlEncoded
    @POST("cjc/dispatch/confirmDispatches")
    Flowable<ResponseEntity> confirmDispatches_CJC(@FieldMap Map<String, String> paramMap);

    @FormUrlEncoded
    @POST("cjc/driving/enableCarry")
    Flowable<ResponseEntity> enableCarry_CJC(@FieldMap Map<String, String> paramMap);

    /**
     * This route sits outside the cjc/ tree, under dispatch/dispatchChange.
     */
    @FormUrlEncoded
    @POST("dispatch/dispatchChange/requestForChange")
    Flowable<ResponseEntity> requestForChange_CJC(@FieldMap Map<String, String> paramMap);

    /**
     * 行程中：到达上车点
     *
     * @return ResponseEntity
     */
    @FormUrlEncoded
    @POST("dispatch/execute/arriveFromLocal")
    Flowable<ResponseEntity> arriveFromLocal_CJC(@FieldMap Map<String, String> paramMap);

    /**
     * 行程中：到达目的地
     *
     * @return ResponseEntity
     */
    @FormUrlEncoded
    @POST("dispatch/execute/arriveToLocal")
    Flowable<ResponseEntity> arriveToLocal_CJC(@FieldMap Map<String, String> paramMap);

    /**
     * 行程中：司机确认载客
     */
    @FormUrlEncoded
    @POST("dispatch/execute/driverConfirmOnBoard")
    Flowable<ResponseEntity> driverConfirmOnBoard_CJC(@FieldMap Map<String, String> paramMap);
}
