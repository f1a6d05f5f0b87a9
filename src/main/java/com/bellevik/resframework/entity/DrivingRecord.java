package com.bellevik.resframework.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * A driving record (a shift of the driver) and the dispatches it holds. Two records are equal when
 * they have the same id, so lists of records are searched and replaced by id; a record without an
 * id is equal only to itself.
 */
public class DrivingRecord {
    private String id;
    /**
     * See DrivingRecordState: 10 is a planned (reserved) record. A wrapper, so callers compare it
     * with equals; it is null when the response carries no state.
     */
    private Integer state;
    private String planTime;
    /**
     * Number of passengers on board, recounted from the dispatches by TaskCenter.
     */
    private int hasPassenger;
    /**
     * Never null: starts empty, so a record parsed without dispatches can be added to at once.
     */
    private List<Dispatch> dispatches = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getPlanTime() {
        return planTime;
    }

    public void setPlanTime(String planTime) {
        this.planTime = planTime;
    }

    public int getHasPassenger() {
        return hasPassenger;
    }

    public void setHasPassenger(int hasPassenger) {
        this.hasPassenger = hasPassenger;
    }

    public List<Dispatch> getDispatches() {
        return dispatches;
    }

    /**
     * A null list is stored as an empty one.
     */
    public void setDispatches(List<Dispatch> dispatches) {
        this.dispatches = dispatches == null ? new ArrayList<Dispatch>() : dispatches;
    }

    /**
     * The orders of the dispatches, in dispatch order, skipping dispatches without order info. The
     * list is built on each call, so adding to it changes nothing, but the orders in it are the
     * dispatches' own objects: a change made to one of them is seen through its dispatch. Not part
     * of the JSON form.
     */
    @JSONField(serialize = false, deserialize = false)
    public List<TravelOrder> getTravelOrders() {
        List<TravelOrder> orders = new ArrayList<>();
        for (Dispatch dispatch : dispatches) {
            if (dispatch != null && dispatch.getOrderInfo() != null) {
                orders.add(dispatch.getOrderInfo());
            }
        }
        return orders;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DrivingRecord)) {
            return false;
        }
        return id != null && id.equals(((DrivingRecord) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? super.hashCode() : id.hashCode();
    }
}
