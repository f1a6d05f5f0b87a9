/*
 * Wraps one dispatch with a selection flag for the head list, and bases equality and hashing on
 * the order id, so two wrappers of the same order count as one in collections.
 */
package com.bellevik.taxidriver.module.task.order;

import com.bellevik.resframework.entity.Dispatch;

public class ItemOrderHeadModel {
    private boolean isSelected=false;

    private Dispatch dispatch;

    public ItemOrderHeadModel() {
    }

    public ItemOrderHeadModel(Dispatch dispatch) {
        this.dispatch = dispatch;
    }

    public Dispatch getDispatch() {
        return dispatch;
    }

    public void setDispatch(Dispatch dispatch) {
        this.dispatch = dispatch;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    /**
     * Returns an empty string when no dispatch is set, so any two wrappers without a dispatch
     * compare equal.
     */
    public String getOrderId(){
        if (dispatch==null){
            return "";
        }
        return dispatch.getOrderId();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj==null){
            return false;
        }
        // Equality compares order ids only; the selection flag plays no part.
        if (obj instanceof ItemOrderHeadModel){
            return getOrderId().equals(((ItemOrderHeadModel) obj).getOrderId());
        }
        return false;
    }

    /**
     * Follows equals: models with the same order id have the same hash.
     */
    @Override
    public int hashCode() {
        return getOrderId().hashCode();
    }
}
