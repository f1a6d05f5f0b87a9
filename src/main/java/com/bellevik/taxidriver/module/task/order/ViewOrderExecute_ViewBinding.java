/*
 * Connects a ViewOrderExecute to the views of its inflated layout and routes their clicks back to
 * it. The constructor looks up each required view by resource ID, casts it to the field's type and
 * stores it on the target; for the four clickable views it also keeps the view and installs a
 * debouncing listener that calls the matching handler. unbind reverses this: it clears the
 * target's view fields, removes the four listeners and drops the target, so a second call throws.
 */
package com.bellevik.taxidriver.module.task.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bellevik.taxidriver.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

public class ViewOrderExecute_ViewBinding<T extends ViewOrderExecute> implements Unbinder {
  protected T target;

  /**
   * These four fields keep the phone, cancel, navigation and action views, in that order, so
   * unbind can remove their listeners.
   */
  private View view2131230992;

  private View view2131230795;

  private View view2131230964;

  private View view2131230745;

  @UiThread
  public ViewOrderExecute_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with the quoted field description when the ID is absent, so the
    // layout must contain every bound view.
    target.headImg = Utils.findRequiredViewAsType(source, R.id.head_img, "field 'headImg'", QMUIRadiusImageView.class);
    target.orderDesTv = Utils.findRequiredViewAsType(source, R.id.order_des_tv, "field 'orderDesTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.phone_btn, "field 'phoneBtn' and method 'onPhoneBtnClick'");
    target.phoneBtn = Utils.castView(view, R.id.phone_btn, "field 'phoneBtn'", ImageView.class);
    view2131230992 = view;
    // The debouncing listener ignores a click arriving right after one was handled, so a quick
    // double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhoneBtnClick(p0);
      }
    });
    target.fromLocaleTv = Utils.findRequiredViewAsType(source, R.id.from_locale_tv, "field 'fromLocaleTv'", TextView.class);
    target.toLocaleTv = Utils.findRequiredViewAsType(source, R.id.to_locale_tv, "field 'toLocaleTv'", TextView.class);
    target.orderPriceTv = Utils.findRequiredViewAsType(source, R.id.order_price_tv, "field 'orderPriceTv'", TextView.class);
    target.payStateTv = Utils.findRequiredViewAsType(source, R.id.pay_state_tv, "field 'payStateTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancel_order_btn, "field 'cancelOrderBtn' and method 'onCancelOrderBtnClick'");
    target.cancelOrderBtn = Utils.castView(view, R.id.cancel_order_btn, "field 'cancelOrderBtn'", TextView.class);
    view2131230795 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelOrderBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_btn, "field 'navBtn' and method 'onNavBtnClick'");
    target.navBtn = Utils.castView(view, R.id.nav_btn, "field 'navBtn'", TextView.class);
    view2131230964 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavBtnClick(p0);
      }
    });
    target.orderTipsTv = Utils.findRequiredViewAsType(source, R.id.order_tips_tv, "field 'orderTipsTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_btn, "field 'actionBtn' and method 'onActionBtnClick'");
    target.actionBtn = Utils.castView(view, R.id.action_btn, "field 'actionBtn'", Button.class);
    view2131230745 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionBtnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, and a second call is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headImg = null;
    target.orderDesTv = null;
    target.phoneBtn = null;
    target.fromLocaleTv = null;
    target.toLocaleTv = null;
    target.orderPriceTv = null;
    target.payStateTv = null;
    target.cancelOrderBtn = null;
    target.navBtn = null;
    target.orderTipsTv = null;
    target.actionBtn = null;

    // Removing each listener stops the views from keeping the target reachable through their click
    // callbacks.
    view2131230992.setOnClickListener(null);
    view2131230992 = null;
    view2131230795.setOnClickListener(null);
    view2131230795 = null;
    view2131230964.setOnClickListener(null);
    view2131230964 = null;
    view2131230745.setOnClickListener(null);
    view2131230745 = null;

    this.target = null;
  }
}
