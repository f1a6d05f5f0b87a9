package com.jalvivik.awidget.arch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.FrameLayout;

import com.jalvivik.acore.base.ABaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity whose screens are QMUIFragments shown one at a time in a single frame, the content
 * view, whose id is getContextViewId(). Each started fragment is a back stack entry: back pops it
 * and shows the one below again.
 *
 * Navigation asked for while the activity's state is saved (it is in the background) is kept and
 * done when it is resumed, since fragment transactions cannot be committed then.
 */
public abstract class QMUIFragmentActivity extends ABaseFragmentActivity {
    private static final String TAG = "QMUIFragmentActivity";

    private final List<Runnable> pendingNavigations = new ArrayList<>();

    /**
     * The id of the frame holding the fragments. It must be an id resource of the app.
     */
    protected abstract int getContextViewId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout fragmentContainer = new FrameLayout(this);
        fragmentContainer.setId(getContextViewId());
        setContentView(fragmentContainer);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        List<Runnable> navigations = new ArrayList<>(pendingNavigations);
        pendingNavigations.clear();
        for (Runnable navigation : navigations) {
            navigation.run();
        }
    }

    /**
     * Shows the fragment in place of the current one, on a new back stack entry, so back returns
     * to the current one.
     */
    public void startFragment(final QMUIFragment fragment) {
        navigate(new Runnable() {
            @Override
            public void run() {
                String tagName = fragment.getClass().getSimpleName();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(getContextViewId(), fragment, tagName)
                        .addToBackStack(tagName)
                        .commit();
            }
        });
    }

    /**
     * Shows the fragment in place of the current one and destroys the current one: its back stack
     * entry is popped first, so back goes to what was below it, and the number of entries stays
     * the same (one when the current one is the first).
     *
     * @param useNewTransitionConfigWhenPop kept for QMUI's signature; there are no transition
     *                                      animations here, so it changes nothing.
     */
    public void startFragmentAndDestroyCurrent(final QMUIFragment fragment, boolean useNewTransitionConfigWhenPop) {
        navigate(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                }
                String tagName = fragment.getClass().getSimpleName();
                fragmentManager
                        .beginTransaction()
                        .replace(getContextViewId(), fragment, tagName)
                        .addToBackStack(tagName)
                        .commit();
            }
        });
    }

    /**
     * Back goes to the current fragment (QMUIFragment.onBackPressed, which pops it by default).
     */
    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(getContextViewId());
        if (current instanceof QMUIFragment) {
            ((QMUIFragment) current).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pops the current fragment. The last one is not popped, which would leave an empty screen:
     * the activity finishes instead.
     */
    void popBackStack() {
        navigate(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    fragmentManager.popBackStack();
                } else {
                    finish();
                }
            }
        });
    }

    private void navigate(Runnable navigation) {
        if (isFinishing()) {
            Log.w(TAG, "navigation dropped: the activity is finishing");
            return;
        }
        if (getSupportFragmentManager().isStateSaved()) {
            pendingNavigations.add(navigation);
        } else {
            navigation.run();
        }
    }
}
