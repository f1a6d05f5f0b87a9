/*
 * Shows a full-width, top-anchored dialog that announces a new travel order, which the driver can
 * take or ignore within a ten-second countdown. show(id) attaches the dialog to the activity in
 * front, gets that activity's SnatchViewModel, registers its observers once per activity, and asks
 * the ViewModel to load the order. When the order arrives, showOrder fills the text views, speaks
 * the route and keeps the order for the receive button, which calls driverCreate. The interval
 * started in initView counts down on the ignore button and dismisses at zero. Ignoring, hide, a
 * successful snatch and onDestroy all dispose the timer through cancel.
 */
package com.bellevik.taxidriver.module.snatch;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bellevik.resframework.entity.TravelOrder;
import com.bellevik.resframework.utils.DateFormatUtil;
import com.bellevik.resframework.utils.ToastUtil;
import com.bellevik.resframework.widget.dialog.LoadingMini;
import com.bellevik.taxidriver.R;
import com.bellevik.taxidriver.entity.LoadingEntity;
import com.jalvivik.acore.base.MyActivityManager;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.amap.CFAMapUtil;
import com.jalvivik.amap.CFLocation;
import com.jalvivik.aspeech.BaiduTtsSpeakUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SnatchOrderRemindDialog extends DialogFragment {
    Button ignoreBtn;
    TextView distanceTV;
    TextView orderDesTv;
    TextView fromLocaleTv;
    TextView toLocaleTv;

    private View rootView;
    SnatchViewModel snatchViewModel;
    private TravelOrder travelOrder;
    /**
     * The countdown subscription; cancel disposes it so ticks stop updating ignoreBtn after
     * dismissal.
     */
    private Disposable mDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Widens the window to the full display width and keeps the height taken from the window
        // attributes.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_snatch_order_remind, null);
        //去掉Title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        //此处可以设置dialog显示的位置等属性。
        Window window = getDialog().getWindow();
        // Removing the decor padding lets the MATCH_PARENT size set below reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.TOP;//位置
        lp.windowAnimations = R.style.TopDialogAnimation;//出场和退场的动画
        window.setAttributes(lp);

        initView();

        return rootView;
    }

    private void initView() {
        ignoreBtn = rootView.findViewById(R.id.ignore_btn);
        ignoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
                dismissAllowingStateLoss();
            }
        });

        rootView.findViewById(R.id.receive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping before the order has loaded does nothing.
                if (null == travelOrder) {
                    return;
                }

                // Only the request is sent here; the dialog closes later, when isSnatchSuccess
                // reports true and snatchSuccess runs.
                snatchViewModel.driverCreate(travelOrder.getId());
            }
        });

        distanceTV = rootView.findViewById(R.id.distance_tv);
        orderDesTv = rootView.findViewById(R.id.order_des_tv);
        fromLocaleTv = rootView.findViewById(R.id.from_locale_tv);
        toLocaleTv = rootView.findViewById(R.id.to_locale_tv);

        // Starts the countdown each time the view is created, with one tick per second.
        interval(1);
    }

    /**
     * The activity the dialog was last attached to; it is replaced whenever a different activity
     * is in front.
     */
    private Activity nowActivity = null;

    public void show(String travelOrderId) {
        // While the dialog is attached, a new show call returns here, and its order id is not
        // loaded.
        if (isAdded()) {
            return;
        }

        if (null == nowActivity || !nowActivity.equals(MyActivityManager.getInstance().currentActivity())) {
            nowActivity = MyActivityManager.getInstance().currentActivity();
        }

        FragmentManager fragmentManager = ((FragmentActivity) nowActivity).getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        transaction.add(this, UUID.randomUUID().toString());
        // Allowing state loss lets the dialog be added even after the activity has saved its
        // state.
        transaction.commitAllowingStateLoss();

        // The ViewModel is the one of the activity in front now. Its observers are registered once
        // for each activity, which they stay bound to, and stay active after dismissal.
        snatchViewModel = ViewModelProviders.of(((FragmentActivity) nowActivity)).get(SnatchViewModel.class);
        // Only the loading LiveData is checked, and it stands for all four registrations; the
        // observers call showOrder and snatchSuccess on the dialog instance that registered them.
        if(!snatchViewModel.getLoadingEntity().hasObservers()) {
            snatchViewModel.getLoadingEntity().observe(((FragmentActivity) nowActivity), new Observer<LoadingEntity>() {
                @Override
                public void onChanged(@Nullable LoadingEntity loadingEntity) {
                    if(loadingEntity==null)return;

                    if (loadingEntity.isShow()) {
                        LoadingMini.getInstance().showLoading(loadingEntity.getMsg());
                    } else {
                        LoadingMini.getInstance().hideLoading();
                    }
                }
            });

            snatchViewModel.getErrorMsg().observe(((FragmentActivity) nowActivity), new Observer<String>() {
                @Override
                public void onChanged(@Nullable String errorMsg) {
                    // Null or blank messages produce no toast.
                    if (StringUtil.isBlank(errorMsg)) {
                        return;
                    }

                    ToastUtil.show(errorMsg);
                }
            });

            snatchViewModel.getTravelOrderChangeData().observe(((FragmentActivity) nowActivity), new Observer<TravelOrder>() {
                @Override
                public void onChanged(@Nullable TravelOrder travelOrder) {
                    if (StringUtil.isBlank(travelOrder.getId())) {
                        return;
                    }

                    showOrder(travelOrder);
                }
            });

            //抢单成功
            snatchViewModel.getIsSnatchSuccess().observe(((FragmentActivity) nowActivity), new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean b) {
                    if (b) {
                        snatchSuccess();
                    }
                }
            });
        }

        travelOrder = null;     // the order of an earlier show is not the one to receive
        // The result comes back through getTravelOrderChangeData, whose observer passes it to
        // showOrder.
        snatchViewModel.findByIdForDriver(travelOrderId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposes the countdown so its ticks stop after the fragment is destroyed.
        cancel();
    }

    private void interval(long seconds) {
        // Observable.interval emits 0, 1, 2, … starting one period after subscribing, so with
        // seconds = 1 the button reads 10 after one second and 0 after eleven.
        Observable.interval(seconds,
                TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long number) {
                        ignoreBtn.setText("忽略（" + (10 - number) + "秒）");

                        // At tick 10 the label has just shown 0; disposing before dismissing stops
                        // any further ticks.
                        if (number == 10L) {
                            cancel();

                            dismissAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        cancel();
                    }

                    @Override
                    public void onComplete() {
                        cancel();
                    }
                });
    }

    private void cancel() {
        // After disposal this does nothing, so every exit path can call it, even more than once.
        if (null != mDisposable && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * For callers outside the dialog: stops the countdown and dismisses, just as the ignore button
     * does.
     */
    public void hide() {
        cancel();

        dismissAllowingStateLoss();
    }

    public void showOrder(TravelOrder travelOrder) {
        this.travelOrder = travelOrder;

        // The route is spoken for each order that is delivered, including one that replaces an
        // order already on screen.
        BaiduTtsSpeakUtil.getInstance().speak("有新的订单，从" + travelOrder.getFromLocale() + "到" + travelOrder.getToLocale());

        String descriptionString = "";
        // Example: with 2 passengers and the carpool flag set, the text is the formatted plan time
        // followed by "2人 拼车"; without the flag the last word is "包车".
        descriptionString += DateFormatUtil.formatPlanTime(travelOrder.getPlanTime()) + " " + travelOrder.getHasPassenger() + "人 ";
        descriptionString += travelOrder.getIsCarpool() ? "拼车" : "包车";
        orderDesTv.setText(descriptionString);

        fromLocaleTv.setText(travelOrder.getFromLocale());
        toLocaleTv.setText(travelOrder.getToLocale());

        // Distance from the last known position to the order's start coordinates, formatted by
        // calculateLineFriendlyDistance.
        distanceTV.setText("离你 " + CFAMapUtil.calculateLineFriendlyDistance(CFLocation.getInstance().getLastKnownLatLng(), travelOrder.getFromLocaleXY()));
    }

    /**
     * Called from the isSnatchSuccess observer; it only stops the countdown and closes the dialog.
     */
    public void snatchSuccess() {
        cancel();
        dismissAllowingStateLoss();
    }
}
