/*
 * Connects TaskExecutingFragment's bound fields to views inside the inflated root and forwards
 * clicks on the back image and the stop button to backClick and onStopDrivingRecordBtnClick. The
 * constructor looks up each view by id, and a missing one fails at once. unbind() later nulls
 * every bound field and detaches both click listeners. Because it clears target, it can run only
 * once, and a second call throws IllegalStateException.
 */
package com.bellevik.taxidriver.module.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bellevik.taxidriver.R;
import com.bellevik.taxidriver.module.task.order.ViewOrderExecute;

public class TaskExecutingFragment_ViewBinding<T extends TaskExecutingFragment> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept here so unbind can remove their listeners.
   */
  private View view2131231098;

  private View view2131231073;

  @UiThread
  public TaskExecutingFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.orderHeadRv = Utils.findRequiredViewAsType(source, R.id.order_head_rv, "field 'orderHeadRv'", RecyclerView.class);
    target.titleTipsTv = Utils.findRequiredViewAsType(source, R.id.title_tips_tv, "field 'titleTipsTv'", TextView.class);
    target.titleLayout = Utils.findRequiredView(source, R.id.title_layout, "field 'titleLayout'");
    view = Utils.findRequiredView(source, R.id.title_bar_back_img, "field 'titleBarBackImg' and method 'backClick'");
    target.titleBarBackImg = Utils.castView(view, R.id.title_bar_back_img, "field 'titleBarBackImg'", ImageView.class);
    view2131231098 = view;
    // DebouncingOnClickListener drops a click that arrives while a previous one is still being
    // handled, so a double tap fires once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stop_driving_record_btn, "field 'stopDrivingRecordBtn' and method 'onStopDrivingRecordBtnClick'");
    target.stopDrivingRecordBtn = Utils.castView(view, R.id.stop_driving_record_btn, "field 'stopDrivingRecordBtn'", Button.class);
    view2131231073 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStopDrivingRecordBtnClick(p0);
      }
    });
    target.orderExecuteView = Utils.findRequiredViewAsType(source, R.id.order_execute_view, "field 'orderExecuteView'", ViewOrderExecute.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.orderHeadRv = null;
    target.titleTipsTv = null;
    target.titleLayout = null;
    target.titleBarBackImg = null;
    target.stopDrivingRecordBtn = null;
    target.orderExecuteView = null;

    view2131231098.setOnClickListener(null);
    view2131231098 = null;
    view2131231073.setOnClickListener(null);
    view2131231073 = null;

    this.target = null;
  }
}
