/*
 * Singleton that owns one WebSocket connection and its life cycle. connect builds a client whose
 * callbacks drive three loops. A heartbeat pings every 10 seconds and forces a logout and
 * reconnect after repeated pings without inbound traffic. A reconnect timer retries 5 seconds
 * after a close or error, force-closing a connection that will not close. Login goes through
 * setAlias, which sends the shared loginMsg and reports the server's answer through AliasCallback.
 * Incoming Text messages are deduplicated by id through MessageCache and then handed to the
 * registered listeners. A ClientReLogin for the same account on a phone stops reconnecting and
 * notifies reLoginListenner.
 */
package com.jalvivik.amsg.msg;

import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;
import org.java_websocket.handshake.ServerHandshake;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.amsg.AMsgConfig;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebSocketClientManager {
    private static WebSocketClientManager ourInstance = new WebSocketClientManager();
    /**
     * A copy-on-write list, so the loop in onMessage iterates a snapshot while listeners are added
     * or removed.
     */
    private List<OnMessageListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Called once when the server reports this account logged in again from a phone.
     */
    public OnReLoginListenner reLoginListenner = null;
    /**
     * Template whose fromUser is set by setAlias. Logout messages are copied from it, and feedback
     * messages take their sender from it.
     */
    private Message loginMsg = null;
    private AliasCallback aliasCallback = null;
    /**
     * Set by ClientLoginSuccess and cleared by loginOut. It marks that a login happened, so
     * ClientConnect logs in again, and it is also passed as sendOfflineMessage on that re-login.
     */
    private boolean isNeedSendCacheMessage = false;

    public static WebSocketClientManager getInstance() {
        return ourInstance;
    }

    public WebSocketClientManager() {
        createLoginMsg();
    }

    private String url = "";
    /**
     * Set false only by a same-account ClientReLogin. connect sets it back to true.
     */
    private volatile boolean canReconnect = true;
    /**
     * errorFlag and closeFlag mark that onError or onClose already fired. Each handler schedules a
     * reconnect only if the other has not, and connect clears both.
     */
    private volatile boolean errorFlag = false;
    private volatile boolean closeFlag = false;
    /**
     * Number of consecutive close attempts on a connection that is not yet CLOSED.
     */
    private volatile int closeTimes = 0;
    /**
     * Created during static singleton initialisation, so it runs on the looper of the thread that
     * first loads this class; the same holds for pinghandler.
     */
    private Handler handler = new Handler();
    /**
     * Reconnect step. It opens a new client if there is none or the old one is CLOSED. Otherwise
     * it asks the connection to close and checks again 500 ms later.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("WebSocketClientManager", "进入重连方法");
            if (client == null) {
                connect(url);
            } else if (client.getReadyState() == WebSocket.READYSTATE.CLOSED) {
                Log.e("WebSocketClientManager", "连接已断开进行重连");
                closeTimes = 0;
                client = null;
                connect(url);
            } else {
                closeTimes++;
                Log.e("WebSocketClientManager", "连接未断开，当前连接状态为" + client.getReadyState() + "，尝试关闭连接" + closeTimes + "次，500毫秒后重连");
                // For example, a connection stuck in CLOSING is sent close() at closeTimes 1, 2
                // and 3. The fourth run reaches 4, tears the connection down directly and
                // reconnects.
                if (closeTimes > 3) {
                    closeTimes = 0;
                    Log.e("WebSocketClientManager", "无法关闭连接，置空强制重连");
                    client.getConnection().closeConnection(CloseFrame.ABNORMAL_CLOSE, "stuck connection"); // ends the socket and its threads
                    client = null;
                    connect(url);
                    return;
                }
                client.close();
                handler.postDelayed(timeoutRunnable, 500);
            }
        }
    };
    /**
     * Removing pending callbacks first keeps at most one reconnect queued, so a close and an error
     * together cause a single attempt.
     */
    private void runReconnect() {
        if (canReconnect){
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, 5000);
        }
    }

    private Handler pinghandler = new Handler();
    /**
     * Pings sent since the last inbound message, ping or pong. resetPing zeroes it.
     */
    private volatile int pingCount = 0;
    /**
     * Runs only while the socket is OPEN. In any other state it does nothing and does not
     * reschedule itself.
     */
    private Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            if (client != null){
                if (client.getReadyState() == WebSocket.READYSTATE.OPEN) {
                    pingCount++;
                    Log.e("WebSocketClientManager","pingCount-----------------------------------------"+String.valueOf(pingCount));
                    // With a 10-second period, pings go out at counts 1 and 2. The third run,
                    // about 30 seconds without inbound traffic, gives up on the connection.
                    if (pingCount >= 3) {
                        pingCount = 0;
                        try {
                            // The logout is sent on a copy so loginMsg keeps its login type and
                            // body for the next login.
                            Message logoutMsg = loginMsg.copy();
                            logoutMsg.setMsgBody("");
                            logoutMsg.setMsgType(MsgType.ClientLogout.getValue());
                            logoutMsg.setFeedBackTime(-1);
                            sendMsg(logoutMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Setting both flags stops onClose and onError from scheduling reconnects,
                        // since runReconnect is called here directly.
                        closeFlag = true;
                        errorFlag = true;
                        client.close();
                        runReconnect();
                    } else {
                        // A one-byte, unmasked, final PING control frame sent straight on the
                        // connection.
                        FramedataImpl1 frame = new FramedataImpl1(Framedata.Opcode.PING);
                        ByteBuffer payload = ByteBuffer.wrap(" ".getBytes());
                        try {
                            frame.setPayload(payload);
                        } catch (InvalidDataException e) {
                            e.printStackTrace();
                        }
                        frame.setFin(true);
                        frame.setTransferemasked(false);
                        client.getConnection().sendFrame(frame);
                        runPing();
                    }
                }
            }
        }
    };
    /**
     * Removing callbacks first keeps only one ping pending.
     */
    private void runPing() {
        pinghandler.removeCallbacks(pingRunnable);
        pinghandler.postDelayed(pingRunnable, 10000);
    }

    /**
     * Any inbound traffic counts as proof that the connection is alive.
     */
    private void resetPing() {
        pingCount = 0;
        runPing();
    }

    /**
     * Builds the message that setAlias sends as a ClientSetTarget addressed to the "appsrv01" app
     * id.
     */
    private void createLoginMsg() {
        //设置用户登录服务器,不需要的不发此条消息
        loginMsg = new Message();
        loginMsg.setMsgType(MsgType.ClientSetTarget.getValue());
        //注意服务器端与app配置一致
        loginMsg.setToAppId("appsrv01");
    }

    /**
     * Drops the message silently unless the socket is OPEN. Every send stamps a fresh id on the
     * given object, even when the same object is resent.
     */
    public void sendMsg(Message message){
        if (client != null) {
            if (client.getReadyState() == WebSocket.READYSTATE.OPEN) {
                message.setMsgId(MsgIdCreator.getInstance().getMsgId());
                client.send(JSON.toJSONString(message));
            }
        }
    }

    public boolean isCanReconnect() {
        return canReconnect;
    }

    private WebSocketClient client = null;
    /**
     * Replaces the client field with a new client for the URL and starts connecting. The URL is
     * stored so the reconnect timer can reuse it.
     */
    public void connect(final String url) {
        this.url = url;
        Log.e("WebSocketClientManager","connect-----------------------------------------");
        // A fresh connection starts with no recorded close or error and with reconnecting allowed.
        canReconnect = true;
        errorFlag = false;
        closeFlag = false;
        try {
            client = new WebSocketClient(new URI(url),
                    new Draft_17(), null, 0) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.e("WebSocketClientManager","onOpen-----------------------------------------"+"已经连接到服务器【" + url + "】");
                    // The heartbeat starts only once the handshake has succeeded.
                    runPing();
                }

                @Override
                public void onMessage(String message) {
                    resetPing();
                    //设置用户命令收到包括心跳等消息都会调用
                    Message repMsg = JSON.parseObject(message, Message.class);
                    // A feedBackTime of 0 or more means the server expects an acknowledgement,
                    // which is sent back carrying the message id.
                    if (repMsg.getFeedBackTime() >= 0) {
                        //需要反馈的消息
                        feedBack(repMsg.getMsgId());
                    }
                    MsgType msgType = MsgType.valueOf(repMsg.getMsgType());
                    switch (msgType) {
                        case Text:
                            // Already-seen ids are ignored before the listeners run.
                            if (MessageCache.getInstance().contains(repMsg.getMsgId())) {
                                return;
                            }
                            MessageCache.getInstance().add(repMsg.getMsgId());
                            JSONObject jsonObject = JSONObject.parseObject(repMsg.getMsgBody());
                            // The body's "type" field becomes the listener's code. Because one try
                            // surrounds the whole loop, an exception from one listener skips the
                            // listeners after it.
                            try {
                                for (OnMessageListener listener :
                                        listeners) {
                                    listener.onMessageRecived(jsonObject.getIntValue("type"), jsonObject);
                                }
                            } catch (Exception ex) {
                                if (AMsgConfig.DEV) {
                                    ex.printStackTrace();
                                }
                            }
                            break;
                        case ClientConnect:
                            // Only after a successful login that has not been logged out does a
                            // new connection log in again with the same user.
                            if (isNeedSendCacheMessage) {
                                //已登录过则重新设置别名
                                AntMsgUtil.setAlias(loginMsg.getFromUser(),isNeedSendCacheMessage);
                            }
                            break;
                        case ClientLoginSuccess:
                            if (aliasCallback != null){
                                aliasCallback.gotResult(0, loginMsg.getFromUser());
                            }
                            // A later ClientConnect uses this to log in again, with
                            // sendOfflineMessage set to true.
                            isNeedSendCacheMessage = true;
                            break;
                        case ClientLoginFailed:
                            if(aliasCallback != null){
                                aliasCallback.gotResult(-1, loginMsg.getFromUser());
                            }
                            break;

                        case ClientReLogin:
                            jsonObject = JSONObject.parseObject(repMsg.getMsgBody());
                            Log.w(WebSocketClientManager.class.getName(), "客户端重复登录：" + jsonObject.toString());
                            String userAccount = jsonObject.getString("userAccount");
                            String clientDeviceType = jsonObject.getString("clientDeviceType");
                            // Both fields are needed to decide whether the duplicate login is this
                            // user's.
                            if (StringUtil.IsEmptyOrNullString(userAccount) || StringUtil.IsEmptyOrNullString(clientDeviceType)) {
                                return;
                            }
                            // The account compare ignores case. Duplicate logins from PC or other
                            // non-phone platforms are ignored.
                            if (userAccount.toLowerCase().equals(loginMsg.getFromUser().toLowerCase())
                                    && PlatFormType.isPhonePlatForm(clientDeviceType)) {
                                //自己重复登录处理
                                canReconnect = false;
                                // The ping is cancelled and reconnects are disabled, so the close
                                // that follows does not restart the connection.
                                pinghandler.removeCallbacks(pingRunnable);
                                client.close();
                                if (reLoginListenner != null) {
                                    reLoginListenner.onRelogin();
                                }
                            }
                            break;
                    }
                }

                @Override
                public void onClose(int code, String reason,
                                    boolean remote) {
                    // Clearing the ping avoids sending on a closed socket.
                    closeFlag = true;
                    pinghandler.removeCallbacks(pingRunnable);
                    Log.e("WebSocketClientManager","onClose-----------------------------------------");
                    // If onError already fired, it has scheduled the reconnect.
                    if (!errorFlag) {
                        runReconnect();
                    }
                }

                @Override
                public void onError(Exception ex) {
                    errorFlag = true;
                    pinghandler.removeCallbacks(pingRunnable);
                    Log.e("WebSocketClientManager","onError-----------------------------------------"+ex);
                    // If onClose already fired, it has scheduled the reconnect.
                    if (!closeFlag) {
                        runReconnect();
                    }
                }

                @Override
                public void onWebsocketPing(WebSocket conn, Framedata f) {
                    // The base handler runs first and any answer it sends is kept. Incoming pings
                    // and pongs then reset the heartbeat count.
                    super.onWebsocketPing(conn, f);
                    resetPing();
                }

                @Override
                public void onWebsocketPong(WebSocket conn, Framedata f) {
                    super.onWebsocketPong(conn, f);
                    resetPing();
                }
            };
            client.connect();
        } catch (URISyntaxException e) {
            Log.e("WebSocketClientManager","URISyntaxExceptionh Error-----------------------------------------"+e);
            e.printStackTrace();
            closeFlag = true;
            errorFlag = true;
            runReconnect();
        }
    }

    /**
     * The server's reply arrives in onMessage as ClientLoginSuccess or ClientLoginFailed and goes
     * to the callback stored here.
     */
    public void setAlias(final String alias, boolean sendOfflineMessage, AliasCallback aliasCallback){
        if (client != null && client.getReadyState() == WebSocket.READYSTATE.OPEN) {
            this.aliasCallback = aliasCallback;
            // The alias becomes the sender for later feedback and logout messages too.
            loginMsg.setFromUser(alias);
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("userAccount",alias);
            jsonObject.put("clientDeviceType", PlatFormType.Android);
            jsonObject.put("clientNetworkType",1);
            jsonObject.put("sendOfflineMessage",sendOfflineMessage);
            loginMsg.setMsgBody(jsonObject.toJSONString());
            sendMsg(loginMsg);
        } else {
            // When the socket is not OPEN, the failure is reported at once without sending
            // anything.
            if (aliasCallback != null) {
                aliasCallback.gotResult(-1, alias);
            }
        }
    }

    public void loginOut(){
        // Cleared first so that a later ClientConnect does not log the user back in.
        isNeedSendCacheMessage = false;
        try {
            Message logoutMsg = loginMsg.copy();
            logoutMsg.setMsgBody("");
            logoutMsg.setMsgType(MsgType.ClientLogout.getValue());
            logoutMsg.setFeedBackTime(-1);
            sendMsg(logoutMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addListener(OnMessageListener listener) {
        // A duplicate registration is ignored, so each listener is called once per message.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnMessageListener listener) {
        listeners.remove(listener);
    }

    public void removeAllListener() {
        listeners.clear();
    }

    /**
     * A manager without a client reports CLOSED.
     */
    public WebSocket.READYSTATE getSocketState() {
        if (client == null) {
            return WebSocket.READYSTATE.CLOSED;
        }
        return client.getReadyState();
    }



    /**
     * The id being acknowledged is the body, and the sender is the current alias.
     */
    private void feedBack(final String msgId) {
        Message fbMsg = new Message();
        fbMsg.setMsgBody(msgId);
        fbMsg.setFromUser(loginMsg.getFromUser());
        //反馈设置不需要再反馈
        fbMsg.setMsgType(MsgType.Feedback.getValue());
        fbMsg.setFeedBackTime(-1);
        sendMsg(fbMsg);
    }
    public interface OnMessageListener{
        void onMessageRecived(int msgCode,JSONObject jsonObject);
    }
    public interface OnReLoginListenner{
        void onRelogin();
    }
    public interface AliasCallback{
        //int 0 服务器登录成功，-1 失败
        void gotResult(int resultCode, String alias);
    }
}
