/*
 * Holds one trip order (pickup and drop-off as city name, place text and coordinates; prices;
 * times; payment and refund state; contact and receiver details) and turns those fields into map
 * points and display text. The coordinate getters wrap the stored latitude/longitude pairs, and
 * the static getLatLonPoints uses them to choose one point per dispatch from its execute state.
 * The text builders only read fields and format planTime through DateFormatUtil, so every field
 * they use must be set before they run. Equality and hashing go by id alone.
 */
package com.bellevik.resframework.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.bellevik.resframework.utils.DateFormatUtil;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.amap.CFAMapUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

// 行程单实体
public class TravelOrder {
    /**
     * Plain doubles default to 0, so an order whose coordinates were never set yields a point at
     * latitude 0, longitude 0 rather than failing.
     */
    private double fromLocaleLng;
    private double fromLocaleLat;
    private double toLocaleLng;
    private double toLocaleLat;
    private String id;
    private String createId;
    private String createName;
    private String createPhotoId;
    private String createTime;
    private String createTel;
    private BigDecimal originalPrice;
    private BigDecimal totalPrice;
    private String planTime;
    private String payState;
    private String refundState;
    private BigDecimal refundAmount;
    private String fromLocale;
    private String fcCode;
    private String fcName;
    private String toLocale;
    private String tcCode;
    private String tcName;
    private String boardingTime;
    private String drivingTime;
    private String arrivalTime;
    private int state;
    private String couponCodeIds;
    private int sendNotifySmsCount;
    private int chargeType;
    private String serviceTypeId;
    private int source;
    private String sourceInfo;
    private String contactName;
    private String contactTel;
    private int type;
    private int payType;
    /**
     * Boxed flags stay null until set; getDes, createCopyText and helped unbox isCarpool or
     * isConfirmPay, so those must be non-null before they are called, or a NullPointerException is
     * thrown.
     */
    private Boolean isRoute;
    private Boolean isRate;
    private Boolean isScheduled;
    private Boolean isCarpool;
    private Boolean isConfirmPay;
    private int hasPassenger;
    private String carryInfo;
    private String charteredInfo;
    private String receiverName;
    private String receiverTel;
    private String settleState;
    private String remark;
    private String distance = null;
    private int paymentType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateId() {
        return createId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTel() {
        return createTel;
    }

    public void setCreateTel(String createTel) {
        this.createTel = createTel;
    }

    public String getCreatePhotoId() {
        return createPhotoId;
    }

    public void setCreatePhotoId(String createPhotoId) {
        this.createPhotoId = createPhotoId;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getCouponCodeIds() {
        return couponCodeIds;
    }

    public void setCouponCodeIds(String couponCodeIds) {
        this.couponCodeIds = couponCodeIds;
    }

    public String getFcCode() {
        return fcCode;
    }

    public void setFcCode(String fcCode) {
        this.fcCode = fcCode;
    }

    public String getFcName() {
        return fcName;
    }

    public void setFcName(String fcName) {
        this.fcName = fcName;
    }

    public String getFromLocale() {
        return fromLocale;
    }

    public void setFromLocale(String fromLocale) {
        this.fromLocale = fromLocale;
    }

    public double getFromLocaleLng() {
        return fromLocaleLng;
    }

    public void setFromLocaleLng(double fromLocaleLng) {
        this.fromLocaleLng = fromLocaleLng;
    }

    public double getFromLocaleLat() {
        return fromLocaleLat;
    }

    public void setFromLocaleLat(double fromLocaleLat) {
        this.fromLocaleLat = fromLocaleLat;
    }

    public String getTcCode() {
        return tcCode;
    }

    public void setTcCode(String tcCode) {
        this.tcCode = tcCode;
    }

    public String getTcName() {
        return tcName;
    }

    public void setTcName(String tcName) {
        this.tcName = tcName;
    }

    public String getToLocale() {
        return toLocale;
    }

    public void setToLocale(String toLocale) {
        this.toLocale = toLocale;
    }

    public double getToLocaleLng() {
        return toLocaleLng;
    }

    public void setToLocaleLng(double toLocaleLng) {
        this.toLocaleLng = toLocaleLng;
    }

    public double getToLocaleLat() {
        return toLocaleLat;
    }

    public void setToLocaleLat(double toLocaleLat) {
        this.toLocaleLat = toLocaleLat;
    }

    public int getType() { return type; }

    public void setType(int type) {
        this.type = type;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getPlanTime() {
        return planTime;
    }

    public void setPlanTime(String planTime) {
        this.planTime = planTime;
    }

    public String getBoardingTime() {
        return boardingTime;
    }

    public void setBoardingTime(String boardingTime) {
        this.boardingTime = boardingTime;
    }

    public String getDrivingTime() {
        return drivingTime;
    }

    public void setDrivingTime(String drivingTime) {
        this.drivingTime = drivingTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Boolean getIsRate() {
        return isRate;
    }

    public void setIsRate(Boolean isRate) {
        this.isRate = isRate;
    }

    public Boolean getIsScheduled() {
        return isScheduled;
    }

    public void setIsScheduled(Boolean isScheduled) {
        this.isScheduled = isScheduled;
    }

    public Boolean getIsRoute() {
        return isRoute;
    }

    public void setIsRoute(Boolean isRoute) {
        this.isRoute = isRoute;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(String sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPayState() {
        return payState;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    public String getRefundState() {
        return refundState;
    }

    public void setRefundState(String refundState) {
        this.refundState = refundState;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public Boolean getIsConfirmPay() {
        return isConfirmPay;
    }

    public void setIsConfirmPay(Boolean confirmPay) {
        isConfirmPay = confirmPay;
    }

    public int getSendNotifySmsCount() {
        return sendNotifySmsCount;
    }

    public void setSendNotifySmsCount(int sendNotifySmsCount) {
        this.sendNotifySmsCount = sendNotifySmsCount;
    }

    public String getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(String serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public int getHasPassenger() {
        return hasPassenger;
    }

    public void setHasPassenger(int hasPassenger) {
        this.hasPassenger = hasPassenger;
    }

    public String getCarryInfo() {
        return carryInfo;
    }

    public void setCarryInfo(String carryInfo) {
        this.carryInfo = carryInfo;
    }

    public Boolean getIsCarpool() {
        return isCarpool;
    }

    public void setIsCarpool(Boolean isCarpool) {
        this.isCarpool = isCarpool;
    }

    public String getCharteredInfo() {
        return charteredInfo;
    }

    public void setCharteredInfo(String charteredInfo) {
        this.charteredInfo = charteredInfo;
    }

    public String getSettleState() {
        return settleState;
    }

    public void setSettleState(String settleState) {
        this.settleState = settleState;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * LatLng takes latitude first, so the pair is passed as lat, lng; a new object is built on
     * every call, so callers may keep or change it without touching the order.
     */
    public LatLng getFromLocaleXY() {
        return new LatLng(this.fromLocaleLat, this.fromLocaleLng);
    }

    public LatLng getToLocaleXY() {
        return new LatLng(this.toLocaleLat, this.toLocaleLng);
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverTel() {
        return receiverTel;
    }

    public void setReceiverTel(String receiverTel) {
        this.receiverTel = receiverTel;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * True only when payState is exactly "TRADE_WAIT_PAY" and isConfirmPay is true; payState is
     * the receiver of equals, so a null payState throws, as does a null isConfirmPay when unboxed.
     */
    public boolean helped() {
        return this.getPayState().equals("TRADE_WAIT_PAY") && this.getIsConfirmPay();
    }

    /**
     * Produces one point per dispatch, in input order: the pickup while the dispatch's execute
     * state is below CONFIRM_ON_BOARD, otherwise the drop-off. For example, with three dispatches
     * where only the third has reached that state, the result is [from1, from2, to3]; an empty
     * list gives an empty list.
     */
    public static List<LatLonPoint> getLatLonPoints(List<Dispatch> dispatches) {
        List<LatLonPoint> points = new ArrayList<>();
        for (Dispatch dispatch : dispatches) {
            if (dispatch.getExecuteState() < ExecuteState.CONFIRM_ON_BOARD) {
                points.add(CFAMapUtil.convertToLatLonPoint(dispatch.getOrderInfo().getFromLocaleXY()));
            }
            else {
                points.add(CFAMapUtil.convertToLatLonPoint(dispatch.getOrderInfo().getToLocaleXY()));
            }
        }
        return points;
    }

    /**
     * fastjson skips this getter when serializing, so the composed description never appears as a
     * field in the JSON output.
     */
    @JSONField(serialize = false)
    public String getDes() {
        // A blank planTime returns "" at once, before isCarpool is read.
        if (StringUtil.isBlank(this.planTime))
            return "";
        String t = "";
        t = DateFormatUtil.formatPlanTime(this.planTime);
        // Joins the formatted time, the passenger count with 人 and the carpool (拼车) or charter
        // (包车) label; with hasPassenger 3 and isCarpool true the tail reads " 3人 拼车".
        return t + " " + this.hasPassenger + "人 " + (isCarpool ? "拼车" : "包车");
    }

    /**
     * Builds "city.place" for the pickup: with fcName "A" and fromLocale "B" the result is "A.B",
     * and with an empty or null fromLocale just "A"; a null fcName is appended by StringBuilder as
     * the text "null".
     */
    public String createFromText() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.fcName);
        if (!StringUtil.IsEmptyOrNullString(this.getFromLocale())) {
            sb.append(".");
            sb.append(this.fromLocale);
        }
        return sb.toString();
    }

    /**
     * Same layout as createFromText for the drop-off, using tcName and toLocale.
     */
    public String createToText() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.tcName);
        if (!StringUtil.IsEmptyOrNullString(this.getToLocale())) {
            sb.append(".");
            sb.append(this.toLocale);
        }
        return sb.toString();
    }

    /**
     * substring(7) keeps the characters from index 7 onward, which for an 11-digit number is the
     * last four digits; contactTel must be non-null and at least 7 characters long, or the call
     * throws. City and place are joined with no separator here, and a null place is appended as
     * "null".
     */
    public String createDriverSMSText() {
        StringBuilder sb = new StringBuilder();
        sb.append("乘客")
          .append(this.getContactTel().substring(7))
          .append(",从").append(this.fcName).append(this.fromLocale)
          .append("到").append(this.tcName).append(this.toLocale)
          .append(",于").append(DateFormatUtil.formatPlanTime(this.getPlanTime()))
          .append("出发，请按时接送乘客");
        return sb.toString();
    }

    /**
     * Builds text for copying: when type equals the CJHY service value it uses cargo wording (user
     * phone, goods from, ship time), otherwise passenger wording plus passenger count and
     * carpool/charter. The "." separators are always written, even for an empty place, and the
     * trailing " " before each appended label yields a double space.
     */
    public String createCopyText() {
        StringBuilder sb = new StringBuilder();
        if (this.type == ServiceTypes.ServiceType.CJHY.getValue()) {
            sb.append("用户手机号码:").append(contactTel);
            sb.append(" 货物从")
                    .append(fcName)
                    .append(".")
                    .append(fromLocale)
                    .append(" 到 ")
                    .append(tcName)
                    .append(".")
                    .append(toLocale)
                    .append(" ");
            // Only a null planTime falls back to 立即出行 (leave now); an empty string is passed to
            // formatPlanTime, unlike getDes, which checks for blank.
            sb.append(" 发货时间:").append(this.planTime != null ? DateFormatUtil.formatPlanTime(this.planTime) : "立即出行");
        }
        else {
            sb.append("乘客手机号码:").append(contactTel);
            sb.append(" 从")
                    .append(fcName)
                    .append(".")
                    .append(fromLocale)
                    .append(" 到 ")
                    .append(tcName)
                    .append(".")
                    .append(toLocale)
                    .append(" ");
            sb.append(" 乘车人数:").append(hasPassenger).append("人（").append(isCarpool ? "拼车" : "包车").append("）");
            sb.append(" 乘车时间:").append(this.planTime != null ? DateFormatUtil.formatPlanTime(this.planTime) : "立即出行");
        }
        return sb.toString();
    }

    /**
     * Two orders with the same id are equal whatever their other fields; this order's id must be
     * non-null when compared with another TravelOrder, since equals is called on it.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj instanceof TravelOrder)
            return this.id.equals(((TravelOrder)obj).getId());
        else
            return false;
    }

    /**
     * Falls back to the identity hash when id is null, so an order without an id hashes like a
     * plain object, while orders sharing an id hash alike, matching equals.
     */
    @Override
    public int hashCode() {
        return id == null ? super.hashCode() : id.hashCode();
    }

}
