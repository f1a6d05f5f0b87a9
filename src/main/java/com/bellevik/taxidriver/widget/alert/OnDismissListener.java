/*
 * Single-method callback that receives an object when a dismissal is reported.
 */
package com.bellevik.taxidriver.widget.alert;

public interface OnDismissListener {
    void onDismiss(Object o);
}
