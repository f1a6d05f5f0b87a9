/*
 * Keeps the base hybrid setup, then swaps in WebViewAction so the web view gets this app's
 * JavaScript handlers.
 */
package com.bellevik.taxidriver.hybrid;

import com.jalvivik.ahybrid.fragment.HybridFragment;

public class MyHybridFragment extends HybridFragment {

    @Override
    public void initHybrid() {
        super.initHybrid();
        mAmcAction = new WebViewAction(getActivity(), mAmcWebView);
    }
}
