/*
 * Declares the form-encoded POST endpoints for CQCZ order work: order lookups and paging,
 * charge-type updates, creating, querying and cancelling dispatches, order listening, trip steps
 * and pay confirmation. Api.getTaskService builds the implementation against the resource base
 * URL. Every method takes a HashMap, so a caller that holds a plain Map must copy it first, and
 * each reply is a Flowable of ResponseEntity. The annotation strings set the routes, which sit
 * under order/, cqcz/ or dispatch/execute, and the dispatch/execute routes are shared with
 * DrivingRecordService.
 */
package com.bellevik.taxidriver.net;

import com.bellevik.resframework.net.ResponseEntity;

import io.reactivex.Flowable;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TaskService {

    /**
     * 行程中：查询订单详情
     *
     * @return ResponseEntity
     */
    @FormUrlEncoded
    @POST("order/travelOrderManage/findByIdForDriver")
    Flowable<ResponseEntity> findByIdForDriver(@FieldMap HashMap<String, String> paramMap);

    /**
     * Posts under order/travelOrderManage like findByIdForDriver, not under cqcz/ as its name
     * might suggest.
     */
    @FormUrlEncoded
    @POST("order/travelOrderManage/findCQCZPageForDriverSnatch")
    Flowable<ResponseEntity> findCQCZPageForDriverSnatch(@FieldMap HashMap<String, String> paramMap);

    /**
     * 行程中：更新订单收费类型
     */
    @FormUrlEncoded
    @POST("order/travelOrderManage/updateOrderChargeType")
    Flowable<ResponseEntity> updateOrderChargeType(@FieldMap HashMap<String, String> paramMap);

    /**
     * 行程中：司机创建派单
     *
     * @return ResponseEntity
     */
    @FormUrlEncoded
    @POST("cqcz/dispatch/driverCreate_CQCZ")
    Flowable<ResponseEntity> driverCreate_CQCZ(@FieldMap HashMap<String, String> paramMap);

    /**
     * 查询派单
     */
    @FormUrlEncoded
    @POST("cqcz/dispatch/findValidByDrivingIdAndOrderId")
    Flowable<ResponseEntity> findValidByDrivingIdAndOrderId(@FieldMap HashMap<String, String> paramMap);

    /**
     * 查询驾驶员当前待执行的派单
     */
    @FormUrlEncoded
    @POST("cqcz/driving/findValidByDrivingIdForDriver")
    Flowable<ResponseEntity> findValidByDrivingIdForDriver(@FieldMap HashMap<String, String> paramMap);

    /**
     * 查询订单
     *
     * @return ResponseEntity
     */
    @FormUrlEncoded
    @POST("cqcz/driving/findPromptlyByDrivingId_CQCZ")
    Flowable<ResponseEntity> findPromptlyByDrivingId_CQCZ(@FieldMap HashMap<String, String> paramMap);

    /**
     * Query counterpart of startYYRecord below; both post under cqcz/driving.
     */
    @FormUrlEncoded
    @POST("cqcz/driving/findYYByDrivingId_CQCZ")
    Flowable<ResponseEntity> findYYByDrivingId_CQCZ(@FieldMap HashMap<String, String> paramMap);

    @FormUrlEncoded
    @POST("cqcz/driving/startListenOrder_CQCZ")
    Flowable<ResponseEntity> startListenOrder_CQCZ(@FieldMap HashMap<String, String> paramMap);

    /**
     * The method name drops the _CQCZ suffix that its route carries, so search by the route string
     * when tracing server calls.
     */
    @FormUrlEncoded
    @POST("cqcz/driving/startYYRecord_CQCZ")
    Flowable<ResponseEntity> startYYRecord(@FieldMap HashMap<String, String> paramMap);

    /**
     * Pairs with startListenOrder_CQCZ above; both post under cqcz/driving.
     */
    @FormUrlEncoded
    @POST("cqcz/driving/stop_CQCZ")
    Flowable<ResponseEntity> stop_CQCZ(@FieldMap HashMap<String, String> paramMap);

    /**
     * 到达上车点
     *
     * @return ResponseEntity
     */
    @FormUrlEncoded
    @POST("dispatch/execute/arriveFromLocal")
    Flowable<ResponseEntity> arriveFromLocal(@FieldMap HashMap<String, String> paramMap);

    /**
     * Same route as DrivingRecordService.arriveToLocal_CJC, so both interfaces reach a single
     * server endpoint.
     */
    @FormUrlEncoded
    @POST("dispatch/execute/arriveToLocal")
    Flowable<ResponseEntity> arriveToLocal(@FieldMap HashMap<String, String> paramMap);

    /**
     * 司机确认载客
     *
     * @return ResponseEntity
     */
    @FormUrlEncoded
    @POST("dispatch/execute/driverConfirmOnBoard")
    Flowable<ResponseEntity> driverConfirmOnBoard(@FieldMap HashMap<String, String> paramMap);

    /**
     * 司机取消派单
     *
     * @return ResponseEntity
     */
    @FormUrlEncoded
    @POST("cqcz/dispatch/driverCancelDispatch")
    Flowable<ResponseEntity> driverCancelDispatch(@FieldMap HashMap<String, String> paramMap);

    /**
     * 确认计费
     *
     * @return ResponseEntity
     */
    @FormUrlEncoded
    @POST("dispatch/execute/confirmPay")
    Flowable<ResponseEntity> confirmPay(@FieldMap HashMap<String, String> paramMap);
}
