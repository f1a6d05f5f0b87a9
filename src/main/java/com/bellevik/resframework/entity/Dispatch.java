package com.bellevik.resframework.entity;

/**
 * One order dispatched to a driving record. Two dispatches are equal when they have the same id,
 * so lists of dispatches are searched and de-duplicated by id; a dispatch without an id is equal
 * only to itself.
 */
public class Dispatch {
    private String id;
    private String orderId;
    private TravelOrder orderInfo;
    /**
     * Progress of the order, see ExecuteState (20, 30, 40, 50).
     */
    private int executeState;
    /**
     * See DispatchState: 0 or below means ended.
     */
    private int state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public TravelOrder getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(TravelOrder orderInfo) {
        this.orderInfo = orderInfo;
    }

    public int getExecuteState() {
        return executeState;
    }

    public void setExecuteState(int executeState) {
        this.executeState = executeState;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Dispatch)) {
            return false;
        }
        return id != null && id.equals(((Dispatch) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? super.hashCode() : id.hashCode();
    }
}
