/*
 * Single-method callback receiving the source object and the chosen item's position.
 */
package com.bellevik.taxidriver.widget.alert;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
