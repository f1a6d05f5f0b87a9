/*
 * Hosts the driver app's fragments and reacts to app-wide bus events. onCreate stops the
 * foreground service, requests the manifest's runtime permissions and initialises speech from each
 * result, keeps the screen on, and starts the version check and location. It then subscribes two
 * bus handlers: one for local events that move between launch, login and logout and start or stop
 * the foreground service, and one for pushed order messages that speak alerts, show the grab-order
 * dialog and update TaskCenter. A wake lock is held between onResume and onPause, and any user
 * touch ends the looping new-order tips.
 */
package com.bellevik.taxidriver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.bellevik.resframework.BaseSettings;
import com.bellevik.resframework.CommonViewModel;
import com.bellevik.resframework.broadcastReceiver.GpsLiveData;
import com.bellevik.resframework.broadcastReceiver.NetworkLiveData;
import com.bellevik.resframework.broadcastReceiver.PhoneCallLiveData;
import com.bellevik.resframework.entity.Driver;
import com.bellevik.resframework.entity.ServiceTypes;
import com.bellevik.resframework.entity.TravelOrder;
import com.bellevik.resframework.entity.msg.LocalMessage;
import com.bellevik.resframework.module.LoginViewModel;
import com.bellevik.resframework.module.TenantLoginFragment;
import com.bellevik.resframework.module.Version;
import com.bellevik.resframework.utils.ToastUtil;
import com.bellevik.resframework.utils.media.RemandUtil;
import com.bellevik.resframework.version.DownloadManager;
import com.bellevik.resframework.version.VersionListener;
import com.bellevik.resframework.widget.dialog.LoadingMini;
import com.bellevik.taxidriver.hybrid.ex.BaseEx;
import com.bellevik.taxidriver.hybrid.ex.JsBridgeMixer;
import com.bellevik.taxidriver.module.home.HomeFragment;
import com.bellevik.taxidriver.module.launch.LaunchFragment;
import com.bellevik.taxidriver.module.snatch.SnatchOrderRemindDialog;
import com.bellevik.taxidriver.module.task.TaskCenter;
import com.jalvivik.acore.base.MyActivityManager;
import com.jalvivik.acore.cache.SharedPref;
import com.jalvivik.acore.event.MessageEvent;
import com.jalvivik.acore.event.RxBusImpl;
import com.jalvivik.acore.utils.DeviceUtil;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.amap.CFLocation;
import com.jalvivik.aspeech.ASpeech;
import com.jalvivik.aspeech.BaiduTtsSpeakUtil;
import com.jalvivik.aspeech.SpeechType;
import com.jalvivik.awidget.arch.QMUIFragmentActivity;
import com.blankj.rxbus.RxBus;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 主Activity
 */
public class MainActivity extends QMUIFragmentActivity {

    private static final String TAG = "MainActivity";

    /**
     * 百度语音识别接口信息 index 0 AppId index 1 ApiKey index 2 SecretKey
     */
    public static final String BAIDU_SPEECH = BuildConfig.BAIDU_SPEECH;

    /**
     * Both ViewModels are fetched in onCreate with this activity as scope; loginViewModel carries
     * the logout, fast re-login and keep-alive calls made by the local message handler.
     */
    private CommonViewModel commonViewModel;

    private LoginViewModel loginViewModel;

    /**
     * A new lock is made and acquired in each onResume and released in onPause; it stays null
     * until the first resume.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Created on the first grab-order push and reused afterwards, so only one reminder dialog
     * instance is kept.
     */
    SnatchOrderRemindDialog snatchOrderRemindDialog;
    /**
     * Set in onCreate before setLockPatternEnabled runs, because setBoolean writes through it.
     */
    private ContentResolver mContentResolver;
    /**
     * Kept so onDestroy can remove the very observer that was passed to observeForever.
     */
    private Observer<Integer> phoneCallObserver;

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // Any foreground service left from an earlier run is stopped first; it is started again
        // only after a loginSuccess event.
        stopService();

        // Settings.canDrawOverlays and runtime permission requests exist only from Android M on,
        // hence the version gate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> valids = new ArrayList<>();
            String[] permissions = DeviceUtil.getManifestPermissions(this);
            // Filters the manifest list: RECEIVE_USER_PRESENT and FLASHLIGHT are always dropped,
            // and below Android O so are REQUEST_INSTALL_PACKAGES and FOREGROUND_SERVICE; for
            // example, on Android N a manifest with CAMERA, FLASHLIGHT and FOREGROUND_SERVICE
            // leaves only CAMERA to request.
            for (String onePermission : permissions) {
                if (onePermission.equals("android.permission.RECEIVE_USER_PRESENT")
                        || onePermission.equals("android.permission.FLASHLIGHT")
                        || (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                        && (onePermission.equals("android.permission.REQUEST_INSTALL_PACKAGES") || onePermission.equals("android.permission.FOREGROUND_SERVICE")))) {
                    continue;
                }
                valids.add(onePermission);
            }

            // requestEach emits one Permission per requested name, granted or not, so the callback
            // below, and the speech initialisation in it, runs once for every requested
            // permission.
            new RxPermissions(this).requestEach(valids.toArray(new String[valids.size()])).subscribe(new Consumer<Permission>() {
                @Override
                public void accept(@NonNull Permission permission) throws Exception {
                    try {

                        // Emulators use the system TTS engine and real devices use Baidu.
                        // BAIDU_SPEECH must split into exactly three comma-separated parts (AppId,
                        // ApiKey, SecretKey). Otherwise speech stays uninitialised; an exception
                        // is logged.
                        if (DeviceUtil.isEmulator(getBaseContext())) {
                            // 虚拟机
                            ASpeech.getInstance().init(MainActivity.this, SpeechType.SYSTEM, null, null, null);
                        } else {
                            // 真机
                            String[] baidu_speech_infos = BAIDU_SPEECH.split(",");
                            if (baidu_speech_infos.length == 3) {
                                ASpeech.getInstance().init(MainActivity.this, SpeechType.BAIDU, baidu_speech_infos[0], baidu_speech_infos[1], baidu_speech_infos[2]);
                            }
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "speech engine not initialised", e);
                    }
                }
            });


            // Without overlay permission, the system settings screen for this package is opened;
            // its result comes back to onActivityResult with request code 0.
            if (!Settings.canDrawOverlays(this)) {
                getOverlayPermission();
            }
        }

        QMUIStatusBarHelper.setStatusBarLightMode(this);

        mContentResolver = getContentResolver();
        // Writes 0 under the lock-pattern key through setBoolean, using the resolver fetched just
        // above.
        setLockPatternEnabled(false);

        // Keeps the screen on while this window is visible, alongside the wake lock taken in
        // onResume.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        commonViewModel = ViewModelProviders.of(MainActivity.this).get(CommonViewModel.class);
        loginViewModel = ViewModelProviders.of(MainActivity.this).get(LoginViewModel.class);
        // The NEED_UPDATE_APP and UN_NEED_UPDATE_APP cases in onLocalMessage mark the end of the
        // version check and lead to redirectLaunch, or to exiting the app when an update is
        // reported.
        commonViewModel.checkVersion("taxidriver", MainActivity.this);

        // Both bus handlers are subscribed with this activity as subscriber; each MessageEvent
        // reaches both, and each ignores the codes or data types it does not handle.
        onLocalMessage();
        onServerMessage();

        // Location updates and location-state monitoring start here; onDestroy makes the matching
        // onDestory call on CFLocation.
        CFLocation.getInstance().start();
        CFLocation.getInstance().startStateMonitor();

        // The network and GPS observers are bound to this activity's lifecycle, so they get
        // updates only while it is started and are dropped on destroy; the phone-call observer is
        // registered differently.
        startNetworkListener();
        startGpsListener();
        startPhoneCallListener();
    }

    @Override
    protected void onStart() {
        super.onStart();

        RxBusImpl.get().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here lets the screen sleep normally once the activity is no longer in front;
        // onResume takes a fresh lock.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 设置屏幕唤醒和锁定
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness; ON_AFTER_RELEASE keeps
        // it on a little longer after release instead of letting it go dark at once.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                MainActivity.class.getName());
        wakeLock.acquire();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the bus registration from onStart and removes the forever observer, which would
        // otherwise keep a reference to this activity after it is destroyed.
        RxBusImpl.get().unregister(this);
        PhoneCallLiveData.getInstance(this).removeObserver(phoneCallObserver);

        CFLocation.getInstance().onDestory();
    }

    @Override
    public void onUserInteraction() {
        stopTaskTips();     // the driver is at the phone: the looping new-order or text tips end
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With one or no fragment left on the back stack, Back sends the whole task to the
        // background instead of popping the last fragment or finishing, so the activity and its
        // listeners keep running.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (getSupportFragmentManager().getBackStackEntryCount() <= 1)) {
            // 后退时，最深只能到达launch页面
            moveTaskToBack(true);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pending JS bridge task is looked up by the request code as a string; for example,
        // request code 0 from getOverlayPermission looks up "0". When none is found, the result is
        // dropped.
        BaseEx baseEx = JsBridgeMixer.getInstance().removeBaseEx(String.valueOf(requestCode));
        if (baseEx != null) {
            // The task receives a JSON object whose type is the request code and whose data is the
            // returned Intent, which can be null.
            JSONObject msgBody = new JSONObject();
            msgBody.put("type", requestCode);
            msgBody.put("data", data);

            baseEx.executeTask(msgBody);
        }
    }

    /**
     * 获取悬浮窗口权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void getOverlayPermission() {
        // Opens the system page where the user can allow drawing over other apps, for this package
        // only, identified by the package: URI.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 0);
    }


    @SuppressLint("CheckResult")
    private void onLocalMessage() {
        RxBusImpl.get().subscribe(this, new RxBus.Callback<MessageEvent>() {
            @Override
            public void onEvent(MessageEvent messageEvent) {
                // Any code without a case here is ignored by this handler.
                switch (messageEvent.getMsgCode()) {
                    case LocalMessage.NEED_UPDATE_APP: { // 版本检查结束
                        if (messageEvent.getData() != null) {
                            Version version = (Version) messageEvent.getData();

                            // The update dialog is skipped while the activity is finishing, and
                            // then neither branch of the listener runs.
                            if (!isFinishing()) {
                                DownloadManager.showNoticeDialog(MainActivity.this, version, "driver", new VersionListener() {
                                    @Override
                                    public void onVersionCheckOver(boolean hasNew) {
                                        // A reported new version exits the whole app through
                                        // MyActivityManager; otherwise startup continues to the
                                        // launch page.
                                        if (hasNew) {
                                            MyActivityManager.getInstance().appExit(MainActivity.this);
                                        } else {
                                            redirectLaunch();
                                        }
                                    }
                                });
                            }
                        } else {
                            // A NEED_UPDATE_APP event without a Version is treated as if there
                            // were no update.
                            redirectLaunch();
                        }
                    }
                    break;
                    case LocalMessage.UN_NEED_UPDATE_APP: {
                        redirectLaunch();
                    }
                    break;
                    case LocalMessage.LOGIN_COMPLETE: // 登录结果
                        if (messageEvent.getData() != null) {
                            String data = (String) messageEvent.getData();
                            if (data.equals("loginSuccess")) {
                                // The driver is parsed from the login response's user info, its
                                // oid is saved as driverId in shared preferences, and the
                                // foreground service is started; without a login response or user
                                // info, none of this happens.
                                if (BaseSettings.getInstance().getLoginResponse() != null &&
                                        BaseSettings.getInstance().getLoginResponse().getUserInfo() != null) {
                                    DriverSettings.getInstance().setDriver(BaseSettings.getInstance().getLoginResponse().pareUserInfoToObject(Driver.class));
                                    SharedPref.getInstance(getBaseContext()).putString("driverId", DriverSettings.getInstance().getDriver().getOid());
                                    startService();
                                }
                            }
                            // The data words are compared one by one; a word not listed here does
                            // nothing.
                            if (data.equals("loginFailed")) {
                                loginViewModel.stopKeepAlive();
                            }
                            if (data.equals("loginFastSuccess")) {
                                ToastUtil.show("重连成功！");
                            }
                            // A failed fast reconnect stops keep-alive and the foreground service,
                            // then pushes a new launch page on top.
                            if (data.equals("loginFastFailed")) {
                                ToastUtil.show("重连失败,软件正在重启！");
                                // 停止重连，重新启动APP
                                loginViewModel.stopKeepAlive();
                                stopService();
                                redirectLaunch();
                            }
                        }
                        break;
                    case LocalMessage.LOGOUT_COMPLETE: // 登出成功
                        if (messageEvent.getData() != null) {
                            String data = (String) messageEvent.getData();
                            // The login page is shown for any non-null word; only otherPhoneLogin
                            // adds a toast.
                            LoadingMini.getInstance().hideLoading();

                            redirectLogin();

                            if (data.equals("logout")) {

                            }
                            if (data.equals("otherPhoneLogin")) {
                                ToastUtil.show("您的账号在其他设备上进行了登录！");
                            }
                        }

                        // Runs even when the event has no data, so the foreground service always
                        // stops when logout completes.
                        stopService();
                        break;
                    case LocalMessage.LOGOUT: // 登出
                        // Logout is started only while a login response exists; the word passed to
                        // logout, logout or otherPhoneLogin, is one of the words the
                        // LOGOUT_COMPLETE case checks.
                        if (BaseSettings.getInstance().getLoginResponse() != null) {
                            LoadingMini.getInstance().showLoading("正在登出...");
                            loginViewModel.logout("logout");
                        }
                        break;
                    case LocalMessage.KICK_OFF: // 在另外一个设备登录
                        if (BaseSettings.getInstance().getLoginResponse() != null) {
                            LoadingMini.getInstance().showLoading("正在登出...");
                            loginViewModel.logout("otherPhoneLogin");
                        }
                        break;
                    // Starts a fast re-login; LOGIN_COMPLETE above handles the loginFastSuccess
                    // and loginFastFailed words.
                    case LocalMessage.NEED_LOGIN: // 快速重连
                        loginViewModel.loginFast();
                        break;
                    // Each timer event with code -10000 sends one keep-alive through the login
                    // ViewModel.
                    case -10000: // 定时器
                        loginViewModel.keepAlive();
                        break;
                }
            }
        });
    }

    // 服务端推送的消息
    private void onServerMessage() {
        RxBusImpl.get().subscribe(this, new RxBus.Callback<MessageEvent>() {
            @Override
            public void onEvent(MessageEvent messageEvent) {
                // Server messages carry a JSON string in data. Local events (negative codes, such
                // as the version check or a logout word) and the code 22 events posted below with
                // the parsed object reach this subscriber too, and are left to their handlers.
                // When parsing yields null, the message is dropped before any code is checked.
                if (messageEvent.getMsgCode() < 0 || !(messageEvent.getData() instanceof String)) {
                    return;
                }
                // Parsed once per message; serviceType is read as an Integer and compared with the
                // CQCZ value in the order cases below.
                JSONObject jsonObj = JSONObject.parseObject((String) messageEvent.getData());
                Integer serviceTypeValue = null;
                if (jsonObj != null) {
                    serviceTypeValue = jsonObj.getInteger("serviceType");
                }

                if (jsonObj == null) {
                    return;
                }

                // Order push codes get a case each, 22 re-posts the parsed object, and any other
                // code is ignored.
                switch (messageEvent.getMsgCode()) {
                    case 10010:       // 乘客取消了一个订单
                    {
                        String orderId = jsonObj.getString("orderId");

                        String msg = jsonObj.getString("msg");

                        // A blank msg is replaced by a fixed cancel announcement before it is
                        // spoken.
                        if (StringUtil.isBlank(msg)) {
                            msg = "乘客取消了一个订单";
                        }
                        BaiduTtsSpeakUtil.getInstance().speak(msg);

                        // Only CQCZ orders remove a task from TaskCenter, keyed by drivingRecordId
                        // and orderId.
                        if (serviceTypeValue.intValue() == ServiceTypes.ServiceType.CQCZ.getValue()) {
                            // 删除出车单元
                            String drivingRecordId = jsonObj.getString("drivingRecordId");
                            TaskCenter.getInstance().removeTask(drivingRecordId, orderId);
                        }
                    }
                    break;
                    case 10000:               // 抢单提醒
                    {
                        String orderId = jsonObj.getString("orderId");
                        if (StringUtil.isBlank(orderId))
                            return;

                        // Only CQCZ orders show the reminder. The dialog is created once, and
                        // later pushes show it again only when it is not currently added, so a
                        // push that arrives while it is up is ignored; for example, orders A then
                        // B in quick succession leave the dialog on A.
                        if (serviceTypeValue.intValue() == ServiceTypes.ServiceType.CQCZ.getValue()) {
                            if (snatchOrderRemindDialog == null) {
                                snatchOrderRemindDialog = new SnatchOrderRemindDialog();
                                snatchOrderRemindDialog.show(orderId);
                            } else if (!snatchOrderRemindDialog.isAdded()) {
                                snatchOrderRemindDialog.show(orderId);
                            }
                        }
                    }
                    break;
                    case 10020:            // 指派出车单
                    {
                        // A msg field is shown as a toast for any service type; only CQCZ adds the
                        // task to TaskCenter.
                        if (jsonObj.containsKey("msg")) {
                            ToastUtil.show(jsonObj.getString("msg"));
                        }

                        if (serviceTypeValue.intValue() == ServiceTypes.ServiceType.CQCZ.getValue()) {
                            TaskCenter.getInstance().addTask(jsonObj.getString("drivingRecordId"), jsonObj.getString("orderId"));
                        }
                    }
                    break;
                    case 10070:        // 订单被调度撤回，要从队列删除此单
                    {
                        if (jsonObj.containsKey("msg")) {
                            ToastUtil.show(getApplicationContext(), jsonObj.getString("msg"));
                        }

                        // The spoken text is fixed here, unlike 10010, where the push's own msg is
                        // spoken.
                        String msg = "调度撤回了一个订单";
                        BaiduTtsSpeakUtil.getInstance().speak(msg);

                        if (serviceTypeValue.intValue() == ServiceTypes.ServiceType.CQCZ.getValue()) {
                            TaskCenter.getInstance().removeTask(jsonObj.getString("drivingRecordId"), jsonObj.getString("orderId"));     // 删除出车单元
                        }
                    }
                    break;
                    case 10060:                    // 阶梯报价被改派
                    {
                        // Applied for every service type: dispatchId and dispatchState go straight
                        // to TaskCenter.
                        TaskCenter.getInstance().rejectForChange(jsonObj.getString("dispatchId"), jsonObj.getInteger("dispatchState"));
                    }
                    break;
                    case 10130:                   // 订单支付状态的改变
                    {
                        String orderId = jsonObj.getString("orderId");
                        String serviceTypeId = jsonObj.getString("serviceTypeId");
                        // 支付状态，TRADE_SUCCESS：余额支付成功，TRADE_FINISHED：外部支付成功
                        String payState = jsonObj.getString("payState");
                        String endTel = jsonObj.getString("endTel");        //乘客尾号

                        // 必须是支付成功(余额支付成功和外部支付成功)
                        if (payState.equals("TRADE_FINISHED") || payState.equals("TRADE_SUCCESS")) {
                            // With endTel "1234", the driver hears that the passenger with that
                            // tail number has paid; a blank endTel gives a generic announcement.
                            if (StringUtil.isBlank(endTel)) {
                                BaiduTtsSpeakUtil.getInstance().speak("您有一个乘客已经付款!");
                            } else {
                                BaiduTtsSpeakUtil.getInstance().speak("乘客尾号\"" + endTel + "\"已经付款!");
                            }
                        } else {
                            return;
                        }

                        // For CQCZ, the first unfinished order with the same id gets the new pay
                        // state and the handler returns; for example, orderId X with X in the list
                        // updates X and posts nothing. If no order matches, or the type is not
                        // CQCZ, the JSON is posted as code 22.
                        if (serviceTypeValue.intValue() == ServiceTypes.ServiceType.CQCZ.getValue()) {
                            List<TravelOrder> travelOrders = TaskCenter.getInstance().getUnfinishedTravelOrders();
                            boolean isSet = false;
                            for (TravelOrder travelOrder : travelOrders) {
                                if (travelOrder.getId().equals(orderId)) {
                                    travelOrder.setPayState(payState);
                                    isSet = true;
                                    break;
                                }
                            }

                            if (isSet) {
                                return;
                            }
                        }

                        // Posted with the JSONObject as data, so this subscriber's String check
                        // skips it and only other subscribers act on it.
                        RxBusImpl.get().post(new MessageEvent(22, jsonObj));
                    }
                    break;
                    case 22:
                        // A code-22 push with String data is turned into the same code carrying
                        // the parsed object; for example, a payment notice sent directly as 22
                        // ends up like the 10130 fallback.
                        RxBusImpl.get().post(new MessageEvent(22, jsonObj));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void redirectLaunch() {
        LaunchFragment fragment = new LaunchFragment();
        // LaunchFragment is added on top in the container, not swapped in, with its simple class
        // name as both tag and back-stack name; commitAllowingStateLoss keeps the commit from
        // throwing when a bus event arrives after the state has been saved.
        getSupportFragmentManager().beginTransaction().add(getContextViewId(), fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * The login page gets HomeFragment's class name as its target and driver as its user type, and
     * is started through startFragmentAndDestroyCurrent.
     */
    private void redirectLogin() {
        // 首页需要参数
        TenantLoginFragment tenantLoginFragment = new TenantLoginFragment();
        Bundle extras = new Bundle();
        extras.putString("targetFragment", HomeFragment.class.getName());
        extras.putString("userType", "driver");
        tenantLoginFragment.setArguments(extras);

        startFragmentAndDestroyCurrent(tenantLoginFragment, false);
    }

    /**
     * Start and stop go through MainForegroundService's static helpers; start runs only after
     * loginSuccess, and stop runs at onCreate, on fast-reconnect failure and when logout
     * completes.
     */
    private void startService() {
        MainForegroundService.startForegroundService(this);
    }

    private void stopService() {
        MainForegroundService.stopForegroundService(this);
    }

    /**
     * Writes the lock-pattern key as 1 or 0 into system settings through setBoolean.
     */
    public void setLockPatternEnabled(boolean enabled) {
        setBoolean(Settings.Secure.LOCK_PATTERN_ENABLED, enabled);
    }

    private void setBoolean(String systemSettingKey, boolean enabled) {
        Settings.System.putInt(mContentResolver, systemSettingKey, enabled ? 1 : 0);
    }

    /**
     * Starts vibration and a looping spoken new-order notice; stopTaskTips ends both and runs on
     * every user interaction.
     */
    private void startTaskTips() {
        RemandUtil.getInstance().shakeStart(getApplicationContext());
        ASpeech.getInstance().loopSpeak("你有新的订单，请注意查看！");
    }

    private void stopTaskTips() {
        RemandUtil.getInstance().shakeStop();
        ASpeech.getInstance().stop();
    }

    private void startNetworkListener() {
        NetworkLiveData.getInstance(this).observe(this, new Observer<NetworkInfo>() {
            @Override
            public void onChanged(@Nullable NetworkInfo networkInfo) {
                // Only logs each network change.
                Log.d(TAG, "onChanged: networkInfo=" + networkInfo);

            }
        });
    }

    private void startGpsListener() {
        GpsLiveData.getInstance(this).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                Log.d(TAG, "onChanged: gps=" + aBoolean);
            }
        });
    }

    private void startPhoneCallListener() {
        // observeForever is not tied to the activity lifecycle, so this observer stays registered
        // while the activity is in the background; onDestroy removes it.
        PhoneCallLiveData.getInstance(this).observeForever(phoneCallObserver = new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                Log.d(TAG, "onChanged: phoneCall=" + integer);

                if (integer != null) {

                    if (integer == TelephonyManager.CALL_STATE_IDLE) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 50 * 1000);
                    }

                }

            }
        });
    }


    @Override
    protected int getContextViewId() {
        // The container that redirectLaunch adds fragments into.
        return R.id.main_container;
    }
}
