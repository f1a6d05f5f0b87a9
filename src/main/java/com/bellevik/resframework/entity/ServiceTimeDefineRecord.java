/*
 * Mutable holder for a service time definition tied to a route, with a plain getter and setter for
 * each field. It holds begin and end times, intervals, time-model strings and two message texts.
 * The class only stores values; it parses no times and interprets no models.
 */
package com.bellevik.resframework.entity;

public class ServiceTimeDefineRecord {

    //唯一ID
    private String oid;
    //规则定义id
    private String travelTimeDefineId;
    //业务路线id
    private String routeId;
    //开始时间
    private String beginTime;
    //结束时间
    private String endTime;
    //间隔时间
    private int timeInterval;
    //进路时间模型   -H 总、 -H/2 单月、
    private String inTimeModel;

    //出路时间模型   -H 总、 -H/2 单月、H/2-* 区间、-H/2-* 区间、H-* 区间、-H-* 区间、-H-H  -H/2 单月区间、 H/2 单月区间  、H/2-H/2  单月区间
    private String outTimeModel;
    //默认排班时间间隔
    private int defaultTimeDelay;

    /**
     * 预警时间描述
     */
    private String inTimeMsg;
    /**
     * 重叠时间描述
     */
    private String outTimeMsg;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getTravelTimeDefineId() {
        return travelTimeDefineId;
    }

    public void setTravelTimeDefineId(String travelTimeDefineId) {
        this.travelTimeDefineId = travelTimeDefineId;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    /**
     * Returned as stored; nothing checks its format or that it comes before endTime.
     */
    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * An int, so an unset interval reads 0 and cannot be told apart from an explicit 0;
     * defaultTimeDelay works the same way.
     */
    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    /**
     * Returns the model string verbatim; the patterns listed at the field are not validated here,
     * and outTimeModel is likewise passed through unchanged.
     */
    public String getInTimeModel() {
        return inTimeModel;
    }

    public void setInTimeModel(String inTimeModel) {
        this.inTimeModel = inTimeModel;
    }

    public String getOutTimeModel() {
        return outTimeModel;
    }

    public void setOutTimeModel(String outTimeModel) {
        this.outTimeModel = outTimeModel;
    }

    public int getDefaultTimeDelay() {
        return defaultTimeDelay;
    }

    public void setDefaultTimeDelay(int defaultTimeDelay) {
        this.defaultTimeDelay = defaultTimeDelay;
    }

    /**
     * Plain text; nothing here derives it from the time fields.
     */
    public String getInTimeMsg() {
        return inTimeMsg;
    }

    public void setInTimeMsg(String inTimeMsg) {
        this.inTimeMsg = inTimeMsg;
    }

    public String getOutTimeMsg() {
        return outTimeMsg;
    }

    public void setOutTimeMsg(String outTimeMsg) {
        this.outTimeMsg = outTimeMsg;
    }
}
