/*
 * Runs the account login flow against the login service and reports results two ways: through the
 * loginResponse LiveData to the screen that called it, and as LOGIN_COMPLETE, LOGOUT_COMPLETE or
 * NEED_UPDATE_APP events on the RxBus for the rest of the app. login sends the credentials, and
 * its result is completed by selectTenant. selectTenant writes the cached LoginEntity and the
 * BaseSettings login state that loginFast later reads back to log in again. After a successful
 * loginFast, keepAlive starts a heartbeat on the handler that reschedules itself until
 * stopKeepAlive removes it. A null value in loginResponse means a failed login or tenant
 * selection.
 */
package com.bellevik.resframework.module;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bellevik.resframework.BaseSettings;
import com.bellevik.resframework.entity.LoginEntity;
import com.bellevik.resframework.entity.LoginResponse;
import com.bellevik.resframework.entity.msg.LocalMessage;
import com.bellevik.resframework.net.Api;
import com.bellevik.resframework.net.ResponseEntity;
import com.bellevik.resframework.utils.LoginCacheUtil;
import com.jalvivik.acore.event.MessageEvent;
import com.jalvivik.acore.event.RxBusImpl;
import com.jalvivik.acore.net.http.ApiSubscriber;
import com.jalvivik.acore.net.http.NetError;
import com.jalvivik.acore.net.http.XApi;

import java.util.HashMap;

public class LoginViewModel extends ViewModel {
    /**
     * Guards loginFast so at most one fast-login request is pending. It is set just before the
     * request is sent and cleared in both onFail and onNext.
     */
    private boolean isReconnecting = false;
    private MutableLiveData<LoginResponse> loginResponse = new MutableLiveData<>(); // 登录返回结果
    /**
     * Created without a Looper argument, so it posts to the thread that built this ViewModel, and
     * the heartbeat runnable runs on that thread.
     */
    private Handler handler = new Handler();

    public MutableLiveData<LoginResponse> getLoginResponse() {
        return loginResponse;
    }

    // 登录
    public void login(final String account, final String password, final boolean autoLogin, String loginType) {
        //构造调用参数
        final LoginEntity loginEntity = new LoginEntity(account, password, "", "", loginType, loginType);
        // The whole LoginEntity is sent as one JSON string under the key loginEntity, the same
        // form that selectTenant and loginFast send.
        HashMap<String, String> params = new HashMap<>();
        params.put("loginEntity", JSON.toJSONString(loginEntity));

        //接口调用和返回处理
        Api.getLoginService()
                .login(params)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {
                    @Override
                    protected void onFail(NetError error) {
                        // An upgrade-required error goes to dealNewVersion and publishes nothing
                        // to loginResponse, so observers get no failure value in that case. Any
                        // other error publishes null.
                        if (error.getErrCode() == ResponseEntity.ERROR_NEED_UPGRADE) {
                            dealNewVersion(error.getErrorData());
                        } else {
                            getLoginResponse().setValue(null);
                        }
                    }

                    @Override
                    public void onNext(ResponseEntity entity) {
                        if (entity.isSuccess()) {
                            LoginResponse loginResponse = entity.pareToObject(LoginResponse.class);

                            // autoLogin is set only after the server accepts the login, so the
                            // cache records the checkbox choice of a login that succeeded.
                            loginEntity.setAutoLogin(autoLogin);
                            loginResponse.setLoginEntity(loginEntity);
                            loginResponse.setSuccess(true);
                            //登录信息保存到缓存
                            LoginCacheUtil.setLoginCache(loginEntity);
                            // Unlike selectTenant, this step stores nothing in BaseSettings and
                            // posts no bus event. The observer decides whether a tenant still has
                            // to be chosen.
                            getLoginResponse().setValue(loginResponse);
                        } else {
                            getLoginResponse().setValue(null);
                        }

                    }
                });
    }


    // 选择租户
    public void selectTenant(final LoginEntity loginEntity) {

        HashMap<String, String> params = new HashMap<>();
        params.put("loginEntity", JSON.toJSONString(loginEntity));

        Api.getLoginService()
                .selectTenant(params)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {
                    @Override
                    protected void onFail(NetError error) {
                        if (error.getErrCode() == ResponseEntity.ERROR_NEED_UPGRADE) {
                            dealNewVersion(error.getErrorData());
                        } else {
                            getLoginResponse().setValue(null);
                        }
                    }

                    @Override
                    public void onNext(ResponseEntity entity) {
                        if (entity.isSuccess()) {
                            LoginResponse loginResponse = entity.pareToObject(LoginResponse.class);
                            // The caller's entity, which carries the chosen tenant id, is attached
                            // to the parsed response, so the cache, BaseSettings and observers all
                            // see that tenant.
                            loginResponse.setLoginEntity(loginEntity);
                            loginResponse.setSuccess(true);
                            //登录信息保存到缓存
                            LoginCacheUtil.setLoginCache(loginEntity);

                            //保存返回的已登录的信息
                            BaseSettings.getInstance().setLoginResponse(loginResponse);
                            // The tenant id is also stored on its own because loginFast reads it
                            // from BaseSettings and copies it onto the cached entity before
                            // sending.
                            BaseSettings.getInstance().setTenantId(loginEntity.getTenantId());

                            getLoginResponse().setValue(loginResponse);

                            //广播登录成功
                            RxBusImpl.get().post(new MessageEvent(LocalMessage.LOGIN_COMPLETE, "loginSuccess"));

                        } else {
                            // A rejected reply reports failure on both channels: null for the
                            // observer and loginFailed on the bus. Network errors in onFail post
                            // no bus event.
                            getLoginResponse().setValue(null);
                            //广播登录失败
                            RxBusImpl.get().post(new MessageEvent(LocalMessage.LOGIN_COMPLETE, "loginFailed"));
                        }
                    }
                });

    }

    //重连时快速登录
    public void loginFast() {
        // A call made while a request is still pending is ignored, so no duplicate request is
        // sent.
        if (isReconnecting) {
            return;
        }
        //获取缓存，如果为空，不予处理
        final LoginEntity loginEntity = LoginCacheUtil.getLoginCache();
        if (loginEntity == null) {
            return;
        }
        // Set only after the cache check, so a missing cache never leaves the guard stuck at true.
        isReconnecting = true;
        loginEntity.setTenantId(BaseSettings.getInstance().getTenantId());

        HashMap<String, String> params = new HashMap<>();
        params.put("loginEntity", JSON.toJSONString(loginEntity));
        Api.getLoginService()
                .loginFast(params)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {
                    @Override
                    protected void onFail(NetError error) {

                        // Cleared before the broadcast, so a retry triggered by the failure event
                        // is not blocked by the guard.
                        isReconnecting = false;
                        //广播登录失败
                        RxBusImpl.get().post(new MessageEvent(LocalMessage.LOGIN_COMPLETE, "loginFastFailed"));
                    }

                    @Override
                    public void onNext(ResponseEntity entity) {
                        isReconnecting = false;
                        // A rejected reply posts no event and starts no heartbeat. Only a
                        // successful reply broadcasts and restarts keepAlive.
                        if (entity.isSuccess()) {
                            //广播登录成功
                            RxBusImpl.get().post(new MessageEvent(LocalMessage.LOGIN_COMPLETE, "loginFastSuccess"));
                            //保持定时发送轮询
                            keepAlive();
                        }
                    }
                });
    }

    //定时发给后台，保持轮询
    public void keepAlive() {
        // Removing any pending run first keeps at most one heartbeat scheduled. For example, calls
        // at minute 0 and minute 2 lead to a single run at minute 7, not runs at minutes 5 and 7.
        handler.removeCallbacks(runnable);
        //5分钟
        handler.postDelayed(runnable, 5 * 60 * 1000);
    }

    /**
     * One heartbeat sends an empty request and then reschedules itself. It runs again five minutes
     * after a successful reply, through keepAlive, or thirty seconds after a NoConnectError. Any
     * other error, or a rejected reply, schedules nothing, and the heartbeat then stays stopped
     * until keepAlive is called again.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            HashMap<String, String> params = new HashMap<>();
            Api.getLoginService()
                    .keepHeartbeat(params)
                    .compose(XApi.getApiTransformer())
                    .compose(XApi.getScheduler())
                    .subscribe(new ApiSubscriber<ResponseEntity>() {
                        @Override
                        protected void onFail(NetError error) {
                            if (error.getType() == NetError.NoConnectError) {
                                //异常，半分钟后开始下一次心跳
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 30 * 1000);
                            }
                        }

                        @Override
                        public void onNext(ResponseEntity entity) {
                            if (entity.isSuccess()) {
                                //5分钟后开始下一次心跳
                                keepAlive();
                            }
                        }
                    });
        }
    };

    //停止心跳
    public void stopKeepAlive() {
        // Only a run that has not started yet is removed. A heartbeat request already sent can
        // still call keepAlive when its successful reply arrives.
        handler.removeCallbacks(runnable);
    }

    //退出登录
    public void logout(final String type) {
        // Errors are ignored here. On failure the BaseSettings login state and the cache stay as
        // they were, and no LOGOUT_COMPLETE is posted.
        Api.getLoginService()
                .logout(new HashMap<String, String>())
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {

                    @Override
                    protected void onFail(NetError error) {

                    }

                    @Override
                    public void onNext(ResponseEntity entity) {
                        if (entity.isSuccess()) {
                            //关闭自动登录，并保存到登录缓存
                            LoginResponse loginResponse = BaseSettings.getInstance().getLoginResponse();
                            // The cached account is kept, and the login screen prefills it, but it
                            // is saved with autoLogin turned off.
                            if (loginResponse != null) {
                                LoginEntity loginEntity = loginResponse.getLoginEntity();
                                loginEntity.setAutoLogin(false);
                                LoginCacheUtil.setLoginCache(loginEntity);
                            }
                            BaseSettings.getInstance().setLoginResponse(null);
                            //广播注销成功
                            RxBusImpl.get().post(new MessageEvent(LocalMessage.LOGOUT_COMPLETE, type));
                        }
                    }
                });
    }

    // 登录，选择租户时，有新版本，广播新版本信息
    private void dealNewVersion(Object data) {
        JSONObject object = (JSONObject) data;
        // A null payload posts nothing. If the payload cannot be converted to Version, the empty
        // catch drops it and no update event is posted.
        if (object != null) {
            try {
                Version newVersion = object.toJavaObject(Version.class);
                RxBusImpl.get().post(new MessageEvent(LocalMessage.NEED_UPDATE_APP, newVersion));
            } catch (Exception e) {

            }
        }
    }

}
