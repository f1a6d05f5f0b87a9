/*
 * Shows the launch screen with a welcome ad and moves on once a minimum wait and auto-login both
 * allow it. onCreateView wires the skip button, calls initData to observe the LaunchViewModel's
 * options and login result, then starts a one-second timer. The options observer shows the first
 * ad whose position is "index" and then triggers autoLogin. The login observer either marks login
 * complete or replaces this screen with the tenant login screen. turnToHome opens HomeFragment
 * only when both isCanTurn and isLoginComplete are set, so whichever of timer, skip or successful
 * login comes last does the navigation.
 */
package com.bellevik.taxidriver.module.launch;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bellevik.resframework.entity.LoginResponse;
import com.bellevik.resframework.module.TenantLoginFragment;
import com.bellevik.resframework.widget.view.WelcomeAdView;
import com.bellevik.taxidriver.R;
import com.bellevik.taxidriver.module.home.HomeFragment;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.awidget.arch.QMUIFragment;

public class LaunchFragment extends QMUIFragment {
    WelcomeAdView adView;

    private LaunchViewModel launchViewModel;

    /**
     * Set by the one-second timer or by the skip button; it is one of the two gates that
     * turnToHome checks.
     */
    private boolean isCanTurn = false;
    /**
     * Set only when auto-login yields a non-null response; a null response goes to the login
     * screen instead, so the flag then stays false.
     */
    private boolean isLoginComplete = false;
    private final Handler handler = new Handler();

    @Override
    protected View onCreateView() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_launch, null);
        adView = rootView.findViewById(R.id.adView);
        adView.setOnSkipClickListener(new WelcomeAdView.OnWelcomeAdInterface() {
            @Override
            public void onSkipClick() {
                isCanTurn = true;
                // If login has not finished yet this does nothing, and the login observer calls
                // turnToHome again once it has.
                turnToHome();
            }

            @Override
            public void onAdClick(String url) {
            }
        });

        initData();

        startWaitAd();

        return rootView;
    }

    private void initData() {
        // Scoped to this fragment, so the ViewModel and its LiveData values outlive configuration
        // changes of the fragment.
        launchViewModel = ViewModelProviders.of(this).get(LaunchViewModel.class);
        launchViewModel.getOptions().observe(this, new Observer<JSONObject>() {
            @Override
            public void onChanged(@Nullable JSONObject jsonObject) {
                if (jsonObject != null) {
                    //广告
                    String startPageAd = jsonObject.getString("startPageAd");
                    if(!StringUtil.isBlank(startPageAd)){
                        JSONArray startPageAdJsonArray = JSON.parseArray(startPageAd);
                        for (int i = 0; i < startPageAdJsonArray.size(); i++) {
                            JSONObject adJsonObject = startPageAdJsonArray.getJSONObject(i);
                            // The break means only the first entry with position "index" is shown,
                            // and later matches are ignored.
                            if (adJsonObject.get("position").equals("index")) {
                                adView.setAd(adJsonObject.getString("adImgUrl"), adJsonObject.getString("traget"));
                                break;
                            }
                        }
                    }
                }

                // Auto-login starts once the options have arrived or failed (null), so the
                // screen always goes on to home or login.
                launchViewModel.autoLogin();
            }
        });

        launchViewModel.getLoginResponse().observe(this, new Observer<LoginResponse>() {
            @Override
            public void onChanged(@Nullable LoginResponse loginResponse) {
                if (loginResponse != null) {
                    isLoginComplete = true;

                    turnToHome();
                } else {
                    // Null covers no cached auto-login, a failed login and a failed tenant
                    // selection; the arguments tell TenantLoginFragment to continue to
                    // HomeFragment as a driver.
                    TenantLoginFragment fragment = new TenantLoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("targetFragment", HomeFragment.class.getName());
                    bundle.putString("userType", "driver");
                    fragment.setArguments(bundle);
                    startFragmentAndDestroyCurrent(fragment, false);
                }
            }
        });

        // Starts the chain: options arrive, autoLogin runs from the options observer, then the
        // login observer picks the next screen.
        launchViewModel.loadOptions();
    }

    private void startWaitAd() {
        // Keeps the ad on screen for at least 1000 ms; if login finishes sooner, navigation waits
        // for this runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCanTurn = true;

                turnToHome();
            }
        }, 1000);

    }

    private void turnToHome() {
        if (isCanTurn && isLoginComplete) {
            handler.removeCallbacksAndMessages(null);     // a pending timer has nothing left to do
            startFragmentAndDestroyCurrent(new HomeFragment(), false);
        }
    }

    @Override
    public void onDestroy() {
        // Drops the pending one-second runnable so it cannot call turnToHome after the fragment is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
