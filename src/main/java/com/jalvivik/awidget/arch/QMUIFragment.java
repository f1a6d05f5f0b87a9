package com.jalvivik.awidget.arch;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvivik.acore.base.ABaseFragment;

/**
 * A screen of a QMUIFragmentActivity. Subclasses build their view in onCreateView(), which is
 * called once: the view is kept and shown again when the fragment comes back from the back stack,
 * so what was set up on it (bindings, adapters, listeners) is not done twice.
 */
public abstract class QMUIFragment extends ABaseFragment {
    private static final String TAG = "QMUIFragment";

    private View mCacheView;

    /**
     * Builds the fragment's view. Called once per fragment instance.
     */
    protected abstract View onCreateView();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mCacheView == null) {
            mCacheView = onCreateView();
        } else if (mCacheView.getParent() instanceof ViewGroup) {
            // A view can have one parent only; the fragment manager adds it to the container again.
            ((ViewGroup) mCacheView.getParent()).removeView(mCacheView);
        }
        return mCacheView;
    }

    /**
     * Opens the fragment over this one (see QMUIFragmentActivity.startFragment). Ignored when this
     * fragment is not attached to a QMUIFragmentActivity.
     */
    protected void startFragment(QMUIFragment fragment) {
        QMUIFragmentActivity activity = getBaseFragmentActivity();
        if (activity != null) {
            activity.startFragment(fragment);
        }
    }

    /**
     * Opens the fragment in place of this one, which is destroyed (see
     * QMUIFragmentActivity.startFragmentAndDestroyCurrent). Ignored when this fragment is not
     * attached to a QMUIFragmentActivity.
     */
    protected void startFragmentAndDestroyCurrent(QMUIFragment fragment, boolean useNewTransitionConfigWhenPop) {
        QMUIFragmentActivity activity = getBaseFragmentActivity();
        if (activity != null) {
            activity.startFragmentAndDestroyCurrent(fragment, useNewTransitionConfigWhenPop);
        }
    }

    /**
     * Leaves this screen: pops it, or finishes the activity when it is the last one. The activity's
     * back calls this for the current fragment.
     */
    protected void onBackPressed() {
        QMUIFragmentActivity activity = getBaseFragmentActivity();
        if (activity != null) {
            activity.popBackStack();
        }
    }

    private QMUIFragmentActivity getBaseFragmentActivity() {
        if (getActivity() instanceof QMUIFragmentActivity && isAdded()) {
            return (QMUIFragmentActivity) getActivity();
        }
        Log.e(TAG, "not attached to a QMUIFragmentActivity: " + this);
        return null;
    }
}
