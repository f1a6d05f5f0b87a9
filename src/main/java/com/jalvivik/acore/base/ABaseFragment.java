package com.jalvivik.acore.base;

import android.support.v4.app.Fragment;

/**
 * Base class of the app's plain (support library) fragments.
 */
public class ABaseFragment extends Fragment {
}
