/*
 * Binds the billboard fragment's RecyclerView from its layout when constructed and clears that
 * field in unbind. The binding holds the fragment until unbind, which may run only once: a second
 * call finds target null and throws.
 */
package com.bellevik.taxidriver.module.billboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellevik.taxidriver.R;

public class BillboardFragment_ViewBinding<T extends BillboardFragment> implements Unbinder {
    protected T target;

    @UiThread
    public BillboardFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Throws an exception naming billboardRv when the layout has no view with this id, or when
        // that view is not a RecyclerView.
        target.billboardRv = Utils.findRequiredViewAsType(source, R.id.billboard_rv, "field 'billboardRv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.billboardRv = null;

        this.target = null;
    }
}
