/*
 * Integer message-type codes grouped by area: dispatch orders, reservation orders, driver status,
 * a permission change, charter service, locations, driver start time, coupons and payments. Values
 * are not in declaration order; for example, reservation codes 28–31 sit after the driver codes
 * 18–21, and 22–27 are spread across several groups. Checking every constant, no two share a
 * value.
 */
package com.bellevik.resframework.entity.msg;

public class MessageType {

    // 布单
    public final static int DRIVINGRECORD_CANCEL = 1;
    public final static int DRIVINGRECORD_COMPLETE = 2;
    public final static int DRIVINGRECORD_WAITING = 3;// 等乘客上车
    public final static int DRIVINGRECORD_FULL = 4;
    public final static int DRIVINGRECORD_GETON = 5;
    public final static int DRIVINGRECORD_SEND = 6;//发单

    // 预约单
    public final static int TRAVELORDER_CANCEL = 7;
    public final static int TRAVELORDER_COMPLETE = 8;
    public final static int TRAVELORDER_PUBLISH = 9;// 发布订单
    public final static int TRAVELORDER_REPUBLISH = 10;// 线上预约单转实时
    public final static int TRAVELORDER_DISPATCHING = 11;//车主接单
    public final static int TRAVELORDER_DISPATCHED = 12;//到达起始点
    public final static int TRAVELORDER_GETON = 13;//乘客上车
    public final static int TRAVELORDER_TRAVELING = 14;//行程开始
    public final static int TRAVELORDER_ARRIVED = 15;//到达终点
    public final static int TRAVELORDER_PAYED = 16;//行程结束(支付完成)
    public final static int TRAVELORDER_RATED = 17;//用户评价成功
    /**
     * The reservation group continues at 28–31 because 18–27 are taken by driver, location and
     * other reservation codes.
     */
    public final static int TRAVELORDER_CONFIRM = 28;//车主确认接单
    public final static int TRAVELORDER_REQUEST_FOR_CHANGE = 29;//行程变更
    public final static int TRAVELORDER_REQUEST_FOR_CHANGE_REJECTED = 30;//行程变更拒绝
    public final static int TRAVELORDER_ARRIVEAPPOINT = 31;//行程变更强到消息


    //车主状态
    public final static int DRIVER_STATE_XIUXI = 18;//车主休息
    public final static int DRIVER_STATE_SFC = 19;//车主设防稍等
    public final static int DRIVER_STATE_DJ = 20;//车主收到定稿待命
    public final static int DRIVER_LOCATION = 21;//车主当前位置
    public final static int DRIVER_YY_START = 24;

    public final static int MANAGER_POWER_CHANGED = 40;//权限变化的Notification;

    /**
     * //包车服务相关
     */
    public final static int TRAVEL_PUBLISH = 10000;// 发布包车单
    /**
     * Charter codes go up in steps of 10 from 10000, and 10010 is not assigned here.
     */
    public final static int TRAVEL_DISPATCHED = 10020;//  包车单被接单
    public final static int TRAVEL_CONFIRM = 10030;//  车主确定接单
    public final static int TRAVEL_REFUSE = 10040;//  车主拒绝接单
    public final static int TRAVEL_REQUEST_FOR_CHANGE = 10050;// 包车行程变更
    public final static int TRAVEL_REQUEST_FOR_CHANGE_REJECTED = 10060;//修改被拒绝
    public final static int TRAVEL_DISPATCH_BACK = 10070;// 派单已经退回
    public final static int TRAVEL_ARRIVE_FROM_LOCAL = 10080;//到达开始位置
    public final static int TRAVEL_CANNOT_GET_ON_CAR = 10090;//乘客失约
    public final static int TRAVEL_GET_ON_CAR = 10100;//乘客上车
    public final static int TRAVEL_ARRIVE_TO_LOCAL = 10110;//到达目的地，耗时行程自上车开始，到达目的地结束
    public final static int TRAVEL_COMPLETE = 10120;//行程结束
    public final static int TRAVEL_PAY_SUCCESS = 10130;//乘客支付完成
    public final static int TRAVEL_CONFIRM_PAY = 10140;//乘客支付完成，车主看到
    public final static int TRAVEL_RATED = 10150; //用户评价成功

    /**
     * 22 and 23 fill the gap between driver location 21 and 24.
     */
    public final static int PASSENGER_LOCATION = 22;//乘客位置
    public final static int MIX_LOCATION = 23;//乘客位置

    /**
     * Codes 11000 and 11010 form their own block, separate from the 10000-range charter codes.
     */
    public static final int DRIVING_START_YY = 11000; // 车主设定开始时间
    public static final int NOTIFY_DRIVER_SET_OUT = 11010; // 推送车主出发

    public static final int TRAVELORDER_REPUBLISH_YY = 26; // 线上预约单转手工预约单,由管理员处理
    public static final int TRAVELORDER_REPUBLISH_NOW = 27; // 线上预约单转手工预约单,由管理员处理

    /**
     * Coupon and payment codes 100–104 are separate from reservation payment 16 and charter
     * payment 10130.
     */
    public static final int USE_COUPON_CODE = 100; //使用优惠券
    public static final int NEW_COUPON_CODE = 101; //派发优惠券
    public static final int PASSENGER_PAY_SUCCESS = 102; //乘客支付完成
    public static final int PASSENGER_CANNOT_GET_ON_CAR = 103;//乘客无法上车
    public static final int DRIVER_CONFIRM_PAY = 104;    //乘客支付完成，车主看到


    /**
     * 25 is declared last but fills the gap between 24 and 26.
     */
    public final static int TRAVELORDER_DISPATCHED_YY = 25;//接收到指定车主

}
