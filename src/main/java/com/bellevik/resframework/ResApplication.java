/*
 * The application class. It initialises the swipe-back activity manager in attachBaseContext,
 * publishes a static instance, and registers the network provider that XApi uses. The provider
 * shares one in-memory cookie store across clients. Its request handler rebuilds each request with
 * JSON and device-identity headers taken from fields filled once at startup. Its error handler
 * shows toasts and posts RxBus events by error type and code. initNetConfig must fill those fields
 * before any request, because the anonymous provider reads them directly.
 */
package com.bellevik.resframework;

import android.content.Context;

import com.bellevik.resframework.entity.msg.LocalMessage;
import com.bellevik.resframework.net.MyMemoryCookieStore;
import com.bellevik.resframework.net.ResponseEntity;
import com.bellevik.resframework.utils.ToastUtil;
import com.jalvivik.acore.base.ABaseApplication;
import com.jalvivik.acore.event.MessageEvent;
import com.jalvivik.acore.event.RxBusImpl;
import com.jalvivik.acore.net.http.NetError;
import com.jalvivik.acore.net.http.NetProvider;
import com.jalvivik.acore.net.http.RequestHandler;
import com.jalvivik.acore.net.http.XApi;
import com.jalvivik.acore.net.http.cookie.CookieJarImpl;
import com.jalvivik.acore.utils.ChanelUtil;
import com.jalvivik.acore.utils.DeviceUtil;
import com.jalvivik.acore.utils.Kits;
import com.jalvivik.acore.utils.PropUtil;
import com.jalvivik.acore.utils.StringUtil;
import com.jalvivik.awidget.arch.QMUISwipeBackActivityManager;

import java.util.Properties;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ResApplication extends ABaseApplication {
    MyMemoryCookieStore memoryCookieStore;
    /**
     * These header values are captured once in initNetConfig and are not refreshed later.
     */
    String VERSION = "";
    String PACKAGE_NAME = "";
    String DEVICE_ID = "";
    String CLIENT_TYPE = "ANDROID";
    String CHANEL = "";

    public MyMemoryCookieStore getMemoryCookieStore(){
        return memoryCookieStore;
    }

    private static ResApplication instance;
    public static ResApplication instance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        QMUISwipeBackActivityManager.init(this);

    }

    @Override
    public void onCreate() {
        Properties properties = PropUtil.loadConfig(getBaseContext(),"config/baseConfig.properties");
        if (properties != null) {
            properties.getProperty("developMode");
        }

        // Set before super.onCreate and initNetConfig, so instance() returns this object for the
        // rest of startup.
        instance = this;
        super.onCreate();
        initNetConfig();
    }

    private void initNetConfig(){
        // The store is created before the provider is registered, because configCookie wraps this
        // field.
        memoryCookieStore = new MyMemoryCookieStore();
        VERSION = Kits.Package.getVersionName(getApplicationContext());
        PACKAGE_NAME = getApplicationContext().getPackageName();
        DEVICE_ID = DeviceUtil.getDeviceId(getApplicationContext());
        CHANEL = ChanelUtil.getChannel(getApplicationContext());

        XApi.registerProvider(new NetProvider() {

            @Override
            public boolean configLogEnable() {
                return true;
            }

            @Override
            public CookieJar configCookie() {
                // Every call wraps the same store, so cookies are shared and can also be reached
                // through getMemoryCookieStore.
                return new CookieJarImpl(memoryCookieStore);
            }

            @Override
            public Interceptor[] configInterceptors() {
                return new Interceptor[0];
            }

            @Override
            public RequestHandler configHandler() {
                return new RequestHandler() {
                    @Override
                    public Request onBeforeRequest(Request request, Interceptor.Chain chain) {
                        // Without a device id, a toast is shown and null is returned instead of a
                        // rebuilt request.
                        if (StringUtil.isEmpty(DEVICE_ID)) {
                            ToastUtil.showLong("无法获取当前设备ID，请开启权限！");
                            return null;
                        }

                        // The new builder copies only the URL, method and body. Headers on the
                        // original request are replaced by the fixed set below.
                        Request.Builder builder = new Request.Builder();
                        builder.addHeader("Content-Type", "application/json; charset=UTF-8");
                        builder.addHeader("Accept", "application/json");
                        builder.addHeader("version", VERSION);
                        builder.addHeader("packageName", PACKAGE_NAME);
                        builder.addHeader("deviceId", DEVICE_ID);
                        builder.addHeader("clientType", CLIENT_TYPE);
                        builder.addHeader("chanel", CHANEL);
                        builder.url(request.url());
                        builder.method(request.method(), request.body());
                        return builder.build();
                    }

                    @Override
                    public Response onAfterRequest(Response response, Interceptor.Chain chain) {
                        return null;
                    }
                };
            }

            @Override
            public boolean handleError(NetError error) {
                // NET_REQUEST_COMPLETE is posted for every error type except no-connection, parse
                // and other errors.
                if (error.getType() != NetError.NoConnectError &&
                        error.getType() != NetError.ParseError &&
                        error.getType() != NetError.OtherError) {
                    RxBusImpl.get().post(
                            new MessageEvent(LocalMessage.NET_REQUEST_COMPLETE));
                }

                if (error.getType() == NetError.NoConnectError) {
                    com.bellevik.resframework.utils.ToastUtil.show("网络连接失败，请开启网络或者检查网络状况！");
                }
                // A normal business error shows the server's message and returns early, so it
                // never reaches the login check.
                if (error.getErrCode() == ResponseEntity.NORMAL_ERROR) {
                    com.bellevik.resframework.utils.ToastUtil.show(error.getMessage());
                    return false;
                }
                // A login-required code posts NEED_LOGIN for listeners to act on. Every path in
                // this method returns false.
                if (error.getErrCode() == ResponseEntity.ERROR_NEED_LOGIN) {
                    RxBusImpl.get().post(
                            new MessageEvent(LocalMessage.NEED_LOGIN));
                }
                return false;
            }

            @Override
            public long configReadTimeoutMills() {
                return 0;
            }

            @Override
            public long configConnectTimeoutMills() {
                return 0;
            }

            @Override
            public boolean dispatchProgressEnable() {
                return false;
            }

            @Override
            public void configHttps(OkHttpClient.Builder builder) {

            }

        });
    }

}
