/*
 * Binds the task list fragment's RecyclerView from its layout when constructed and clears that
 * field in unbind. The binding keeps a reference to the fragment until unbind, and unbind may run
 * only once: a second call throws IllegalStateException.
 */
package com.bellevik.taxidriver.module.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellevik.taxidriver.R;

public class TaskListFragment_ViewBinding<T extends TaskListFragment> implements Unbinder {
    protected T target;

    @UiThread
    public TaskListFragment_ViewBinding(T target, View source) {
        this.target = target;

        // The only bound view. The header views of the list are looked up by the fragment itself.
        target.snatchOrderRv = Utils.findRequiredViewAsType(source, R.id.snatch_order_rv, "field 'snatchOrderRv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The field is cleared before target, so the fragment stops referring to the RecyclerView
        // even though it outlives its view.
        target.snatchOrderRv = null;

        this.target = null;
    }
}
