/*
 * Keeps the driver app running as a foreground service with an ongoing notification, and turns
 * pushes from the shared WebSocket client into app events and alerts. onCreate registers this
 * service as message and re-login listener when a driverId is cached, and onDestroy or logout
 * undoes that registration and logs out of the message channel. The callbacks never act directly:
 * onMessageRecived and onRelogin build Messages for the handler, which runs on the main looper
 * because Android creates services on the main thread. The handler posts a MessageEvent on
 * RxBusImpl and, for order and text codes, starts vibration and speech.
 */
package com.bellevik.taxidriver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bellevik.resframework.BaseSettings;
import com.bellevik.resframework.entity.LoginEntity;
import com.bellevik.resframework.entity.LoginResponse;
import com.bellevik.resframework.utils.LoginCacheUtil;
import com.bellevik.resframework.utils.media.RemandUtil;
import com.jalvivik.acore.base.MyActivityManager;
import com.jalvivik.acore.cache.SharedPref;
import com.jalvivik.acore.event.MessageEvent;
import com.jalvivik.acore.event.RxBusImpl;
import org.java_websocket.WebSocket;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.amap.CFLocation;
import com.jalvivik.amsg.msg.AntMsgUtil;
import com.jalvivik.amsg.msg.WebSocketClientManager;
import com.jalvivik.aspeech.ASpeech;

public class MainForegroundService extends Service implements
        WebSocketClientManager.OnMessageListener ,WebSocketClientManager.OnReLoginListenner{

    private static final String TAG = MainForegroundService.class.getSimpleName();


    /**
     * Channel id and visible channel name for the foreground notification on Android O and later;
     * the id must match the one given to Notification.Builder in setForeground.
     */
    private static final String CHANNEL_ID = "main_channel";
    private static final String NAME = "系统通知";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");

        // On O and later a service started with startForegroundService must call startForeground
        // soon or the system raises an error, so it comes first.
        setForeground();

        // With a blank or missing driverId the whole block is skipped: no alias is set and no
        // listener is registered, so the service only holds the notification.
        String driverId = SharedPref.getInstance(getBaseContext()).getString("driverId", "");
        if(!StringUtil.isBlank(driverId)){
            // If the socket is already open the alias is set at once; otherwise the delayed call
            // runs once after 500 ms without checking the state again.
            if(WebSocketClientManager.getInstance().getSocketState() == WebSocket.READYSTATE.OPEN){
                AntMsgUtil.setAlias(driverId);
            }else{
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AntMsgUtil.setAlias(driverId);
                    }
                }, 500);
            }

            // reLoginListenner is a single field, so only one re-login listener is held at a time;
            // onDestroy and logout both clear it.
            WebSocketClientManager.getInstance().addListener(this);
            WebSocketClientManager.getInstance().reLoginListenner = this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All setup happens in onCreate, so a repeated startForegroundService call on a running
        // service only logs and returns the base result.
        Log.d(TAG, "onStartCommand()");

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Any bindService call gets an UnsupportedOperationException, so the service works only in
        // started mode through the static helpers below.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");

        // Unregisters first so no callback reaches the service after loginOut, then
        // stopForeground(true) removes the notification; removal also runs when onCreate never
        // registered.
        WebSocketClientManager.getInstance().removeListener(this);
        WebSocketClientManager.getInstance().reLoginListenner = null;
        // 注销消息通道
        WebSocketClientManager.getInstance().loginOut();

        // 停止前台服务
        stopForeground(true);

        super.onDestroy();
    }

    /**
     * Builds the notification that opens MainActivity when tapped and promotes the service with id
     * 110. On O and later a high-importance channel is created first; creating an existing channel
     * again does not change its importance. Below O the channel-less builder is used with the
     * default sound, and below Jelly Bean neither branch runs, so startForeground is not called.
     */
    private void setForeground() {
        Intent nfIntent = new Intent(this, MainActivity.class);
        int smallIcon = R.drawable.app_icon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // 创建通道
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, NAME, NotificationManager.IMPORTANCE_HIGH);
            notifiManager.createNotificationChannel(channel);

            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(getResources().getString(R.string.app_name) + "司机端")
                    .setContentText("欢迎使用" + getResources().getString(R.string.app_name) + "司机端，请保持程序后台运行")
                    .setSmallIcon(smallIcon)
                    .setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
                    .build();

            startForeground(110, notification);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());
            mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
                    .setContentTitle(getResources().getString(R.string.app_name) + "司机端")
                    .setSmallIcon(smallIcon)
                    .setContentText("欢迎使用" + getResources().getString(R.string.app_name) + "司机端，请保持程序后台运行")
                    .setWhen(System.currentTimeMillis());// 设置该通知发生的时间
            Notification notification = mBuilder.build();

            notification.defaults = Notification.DEFAULT_SOUND;
            startForeground(110, notification);
        }
    }


    /**
     * 启动服务
     *
     * @param context
     */
    public static void startForegroundService(Context context) {
        Intent intent = new Intent(context, MainForegroundService.class);
        // From the background on O and later a service must be started with
        // startForegroundService, which obliges onCreate to call startForeground; older versions
        // use plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }


    /**
     * 停止服务
     *
     * @param context
     */
    public static void stopForegroundService(Context context) {
        Intent intent = new Intent(context, MainForegroundService.class);
        // stopService leads to onDestroy, which unregisters the listeners and logs out of the
        // message channel.
        context.stopService(intent);
    }


    // 消息通道的消息码
    private static final int MSG_NOTICE_ASSIGN_ORDER = 10020;
    private static final int MSG_SEND_TEXT = 11010;
    /**
     * onRelogin uses this code as the msgCode of the event it posts, so subscribers can tell a
     * forced re-login apart from server messages.
     */
    private static final int MSG_RELOGIN = -10040;


    @Override
    public void onMessageRecived(int msgCode, JSONObject data) {
        // Every message, whatever its code, ends as a HANDLER_REV_MESSAGE event with its code and
        // JSON data. The two known codes queue an alert message first, and since the handler runs
        // messages in order, the alert starts before the event for the same message is posted.
        Log.e("------------", msgCode + "");
        data.getInteger("serviceType");
        switch (msgCode) {
            case MSG_NOTICE_ASSIGN_ORDER: {
                handler.sendEmptyMessage(NEW_TASK_TIPS);
                break;
            }
            case MSG_SEND_TEXT:
                Message message1 = handler.obtainMessage();
                Bundle bundle = new Bundle();
                // A missing messageBody is stored as an empty string, which the handler treats as
                // nothing to speak.
                bundle.putString("messageBody", data.containsKey("messageBody") ? data.getString("messageBody") : "");
                message1.setData(bundle);
                message1.what = SEND_CUSTOMER_TIPS;
                handler.sendMessage(message1);
        }

        Message message = handler.obtainMessage();
        // A Bundle cannot hold a JSONObject, so createMessageData stores it as JSON text and
        // subscribers read that text from the MessageEvent.
        message.setData(createMessageData(msgCode, data));
        message.what = HANDLER_REV_MESSAGE;
        handler.sendMessage(message);
    }


    /**
     * These what codes belong to the handler only; server msgCodes travel inside the Bundle
     * instead.
     */
    private static final int HANDLER_REV_MESSAGE = 291;
    private static final int NEW_TASK_TIPS = 1110;
    private static final int SEND_CUSTOMER_TIPS = 1929;

    @Override
    public void onRelogin() {
        // With a MyActivityManager stack length of 0 or less the service clears the login itself;
        // otherwise it posts a MSG_RELOGIN event with no data for the screens to handle.
        if (MyActivityManager.getInstance().activityStackLength() <= 0) {
            logout();
        } else {
            Message message = handler.obtainMessage();
            message.setData(createMessageData(MSG_RELOGIN, null));
            message.what = HANDLER_REV_MESSAGE;
            handler.sendMessage(message);
        }
    }

    /**
     * Handles both kinds in one pass: a HANDLER_REV_MESSAGE posts a MessageEvent, then the switch
     * starts alerts for NEW_TASK_TIPS and SEND_CUSTOMER_TIPS; any other what value passes the
     * switch with no effect.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_REV_MESSAGE) {
                int msgCode = msg.getData().getInt("msgCode");
                MessageEvent mesgEvent = new MessageEvent(msgCode);
                // Data is attached only when non-empty, so a MSG_RELOGIN event built with null
                // data reaches subscribers with no data set.
                if (!StringUtil.isEmpty(msg.getData().getString("data", ""))) {
                    mesgEvent.setData(msg.getData().getString("data"));
                }
                RxBusImpl.get().post(mesgEvent);
            }

            switch (msg.what) {
                case NEW_TASK_TIPS:
                    startTaskTips();
                    break;
                case SEND_CUSTOMER_TIPS:
                    String messageBody = msg.getData().getString("messageBody", "");
                    // A blank messageBody, such as the empty string stored for a missing key,
                    // returns before any vibration or speech.
                    if(StringUtil.isBlank(messageBody))
                        return;
                    else
                        startSendCustomerTips(messageBody);
                    break;
            }
        }
    };

    /**
     * The data key is left out when object is null, which the handler's empty check relies on; a
     * JSONObject holding messageBody "hi" is stored as {"messageBody":"hi"}.
     */
    private Bundle createMessageData(int msgCode, Object object) {
        Bundle bundle = new Bundle();
        bundle.putInt("msgCode", msgCode);
        if (object != null) {
            bundle.putString("data", JSON.toJSONString(object));
        }
        return bundle;
    }

    /**
     * 注销
     */
    private void logout() {
        // Turns off auto-login in the cached LoginEntity, clears the in-memory login response,
        // unregisters and logs out of the message channel, stops location and drops the
        // notification. The service is only taken out of the foreground here, not stopped.
        LoginResponse responce = BaseSettings.getInstance().getLoginResponse();
        if (responce != null) {
            LoginEntity loginEntity = responce.getLoginEntity();
            loginEntity.setAutoLogin(false);
            LoginCacheUtil.setLoginCache(loginEntity);
        }
        BaseSettings.getInstance().setLoginResponse(null);
        WebSocketClientManager.getInstance().removeListener(this);
        WebSocketClientManager.getInstance().reLoginListenner = null;
        // 注销消息通道
        WebSocketClientManager.getInstance().loginOut();
        CFLocation.getInstance().onDestory();

        stopForeground(true);
    }

    /**
     * 提示音
     */
    private void startTaskTips() {
        // The order prompt runs through RemandUtil.shakeStart and ASpeech.loopSpeak; stopTaskTips
        // calls the matching shakeStop and stop.
        RemandUtil.getInstance().shakeStart(getApplicationContext());
        ASpeech.getInstance().loopSpeak("你有新的订单，请注意查看！");
    }

    private void startSendCustomerTips(String messageBody) {
        // Same alert as startTaskTips, but it speaks the server's messageBody text instead of the
        // fixed order prompt.
        RemandUtil.getInstance().shakeStart(getApplicationContext());
        ASpeech.getInstance().loopSpeak(messageBody);
    }
    /**
     * 停止提示
     */
    private void stopTaskTips() {
        RemandUtil.getInstance().shakeStop();
        ASpeech.getInstance().stop();
    }
}
