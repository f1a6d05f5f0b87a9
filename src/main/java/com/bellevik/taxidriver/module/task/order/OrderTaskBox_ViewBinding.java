/*
 * Connects an OrderTaskBox to its inflated layout. The constructor looks up the title, state and
 * list views into the box's fields, and routes clicks on the title and fold areas to titleClick
 * and foldClick. The two clicked views are kept so that unbind can remove their listeners and
 * clear every reference.
 */
package com.bellevik.taxidriver.module.task.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bellevik.taxidriver.R;

public class OrderTaskBox_ViewBinding<T extends OrderTaskBox> implements Unbinder {
  protected T target;

  private View view2131231099;

  private View view2131230864;

  @UiThread
  public OrderTaskBox_ViewBinding(final T target, View source) {
    this.target = target;

    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.stateTv = Utils.findRequiredViewAsType(source, R.id.state_tv, "field 'stateTv'", TextView.class);
    target.taskRv = Utils.findRequiredViewAsType(source, R.id.task_rv, "field 'taskRv'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.title_layout, "method 'titleClick'");
    view2131231099 = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a fast double
    // tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.titleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fold_layout, "method 'foldClick'");
    view2131230864 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.foldClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleTv = null;
    target.stateTv = null;
    target.taskRv = null;

    // Removing the listeners stops these views from holding references back to the box after
    // unbinding.
    view2131231099.setOnClickListener(null);
    view2131231099 = null;
    view2131230864.setOnClickListener(null);
    view2131230864 = null;

    this.target = null;
  }
}
