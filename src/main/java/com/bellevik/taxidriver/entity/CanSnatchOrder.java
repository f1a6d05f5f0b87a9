/*
 * Plain holder for one page of snatchable orders: the paging info plus the orders on that page. It
 * has a no-argument constructor, getters and setters for both fields and no other logic, and it
 * keeps the given list itself, not a copy.
 */
package com.bellevik.taxidriver.entity;

import com.bellevik.resframework.entity.TravelOrder;
import com.bellevik.resframework.entity.pageable.Pageable;

import java.util.List;

/**
 * 可抢单信息
 */
public class CanSnatchOrder {

    private Pageable pageable;
    private List<TravelOrder> travelOrders;

    public CanSnatchOrder() {
    }

    public CanSnatchOrder(Pageable pageable, List<TravelOrder> travelOrders) {
        this.pageable = pageable;
        this.travelOrders = travelOrders;
    }

    public Pageable getPageable() {
        return pageable;
    }

    public void setPageable(Pageable pageable) {
        this.pageable = pageable;
    }

    public List<TravelOrder> getTravelOrders() {
        return travelOrders;
    }

    public void setTravelOrders(List<TravelOrder> travelOrders) {
        this.travelOrders = travelOrders;
    }
}
