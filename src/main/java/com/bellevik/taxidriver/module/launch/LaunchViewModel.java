/*
 * Holds the launch screen's two pieces of asynchronous state as LiveData: the system options and
 * the auto-login result. loadOptions requests four named system properties, stores three of them
 * in the settings singletons, and publishes the data object, or null on failure. autoLogin reads
 * the cached login entity and, if it allows auto-login, logs in and then selects the tenant with
 * the same entity. It publishes a LoginResponse on success and null on every other outcome except
 * an upgrade error, where nothing is published. Both request chains use the same API transformer
 * and scheduler, and LaunchFragment calls autoLogin only after options have been published.
 */
package com.bellevik.taxidriver.module.launch;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bellevik.resframework.BaseSettings;
import com.bellevik.resframework.entity.LoginEntity;
import com.bellevik.resframework.entity.LoginResponse;
import com.bellevik.resframework.entity.msg.LocalMessage;
import com.bellevik.resframework.module.Version;
import com.bellevik.resframework.net.Api;
import com.bellevik.resframework.net.ResponseEntity;
import com.bellevik.resframework.utils.LoginCacheUtil;
import com.bellevik.taxidriver.DriverSettings;
import com.jalvivik.acore.event.MessageEvent;
import com.jalvivik.acore.event.RxBusImpl;
import com.jalvivik.acore.net.http.ApiSubscriber;
import com.jalvivik.acore.net.http.NetError;
import com.jalvivik.acore.net.http.XApi;

import java.util.HashMap;

public class LaunchViewModel extends ViewModel {
    /**
     * A null value means the options could not be loaded; the fragment still goes on to auto-login
     * when it sees null.
     */
    private MutableLiveData<JSONObject> options = new MutableLiveData<>();
    /**
     * Non-null only after both login and tenant selection succeed; null covers no auto-login and
     * each failure other than an upgrade error.
     */
    private MutableLiveData<LoginResponse> loginResponse = new MutableLiveData<>();

    public MutableLiveData<JSONObject> getOptions() {
        return options;
    }

    public MutableLiveData<LoginResponse> getLoginResponse() {
        return loginResponse;
    }

    public void loadOptions() {
        HashMap<String, String> params = new HashMap<>();
        // A comma-separated key list; onNext reads three of these keys back from the returned data
        // as strings.
        params.put("keys", "startPageAd,webAppModuleName,accountRegisterUrl,driver_shift_authority_option");
        Api.getPlatformService().findSystemPropertyByKeys(params)
                .compose(XApi.<ResponseEntity>getApiTransformer())
                .compose(XApi.<ResponseEntity>getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {

                    @Override
                    public void onNext(ResponseEntity json) {
                        if (json.isSuccess()) {
                            // The cast assumes the payload of a successful response is a JSON
                            // object.
                            JSONObject data = (JSONObject) json.getData();

                            BaseSettings.getInstance().addModule(data.getString("webAppModuleName"));
                            DriverSettings.getInstance().setRegisterUrl(data.getString("accountRegisterUrl"));
                            DriverSettings.getInstance().setDriverShiftAuthorityOption(data.getString("driver_shift_authority_option"));
                            // Published after the settings are stored, so the fragment's observer,
                            // and the autoLogin it triggers, run with the module and URLs already
                            // set.
                            getOptions().setValue(data);
                        } else {
                            // Null tells LaunchFragment that there are no options. A failed
                            // request (onFail) publishes null too.
                            getOptions().setValue(null);
                        }
                    }

                    @Override
                    protected void onFail(NetError error) {
                        getOptions().setValue(null);
                    }
                });
    }

    /**
     * 自动登录到后台并且返回登录实体
     */
    public void autoLogin() {
        final LoginEntity loginEntity = LoginCacheUtil.getLoginCache();
        // Auto-login is switched off in the cache by ChangePwdFragment after a password change; in
        // that case, or with no cache, null is published at once and no request is made.
        if (loginEntity == null || !loginEntity.isAutoLogin()) {
            getLoginResponse().setValue(null);

            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // The whole cached entity is sent as one JSON string under a single form key.
        params.put("loginEntity", JSON.toJSONString(loginEntity));
        Api.getLoginService().login(params)
                .compose(XApi.<ResponseEntity>getApiTransformer())
                .compose(XApi.<ResponseEntity>getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {

                    @Override
                    public void onNext(ResponseEntity json) {
                        if (json.isSuccess()) {
                            //登录到平台的。所以需要去选择租户
                            HashMap<String, String> params = new HashMap<>();
                            params.put("loginEntity", JSON.toJSONString(loginEntity));
                            Api.getLoginService().selectTenant(params)
                                    .compose(XApi.<ResponseEntity>getApiTransformer())
                                    .compose(XApi.<ResponseEntity>getScheduler())
                                    .subscribe(new ApiSubscriber<ResponseEntity>() {
                                        @Override
                                        protected void onFail(NetError error) {
                                            // On an upgrade error no login value is published, so
                                            // the launch screen does not move on; only the update
                                            // event may be posted.
                                            if (error.getErrCode() == ResponseEntity.ERROR_NEED_UPGRADE) {
                                                //新版通知
                                                dealNewVersion(error.getErrorData());
                                            } else {
                                                getLoginResponse().setValue(null);
                                            }
                                        }

                                        @Override
                                        public void onNext(ResponseEntity json) {
                                            if (json.isSuccess()) {
                                                // The response body is mapped to LoginResponse, then
                                                // given the cached entity and marked successful
                                                // before anything is stored.
                                                LoginResponse tenantLoginResponse = json.pareToObject(LoginResponse.class);
                                                tenantLoginResponse.setLoginEntity(loginEntity);
                                                tenantLoginResponse.setSuccess(true);

                                                // The entity is cached again and the response and
                                                // tenant id are stored before publishing, so the
                                                // fragment's move to HomeFragment finds them already
                                                // set.
                                                LoginCacheUtil.setLoginCache(loginEntity);
                                                BaseSettings.getInstance().setLoginResponse(tenantLoginResponse);
                                                BaseSettings.getInstance().setTenantId(loginEntity.getTenantId());

                                                getLoginResponse().setValue(tenantLoginResponse);
                                                // The bus events carry "loginSuccess" or
                                                // "loginFailed"; they are posted only from tenant
                                                // selection's onNext, not from either onFail or from
                                                // a rejected first login.
                                                RxBusImpl.get().post(new MessageEvent(LocalMessage.LOGIN_COMPLETE, "loginSuccess"));
                                            } else {
                                                getLoginResponse().setValue(null);
                                                RxBusImpl.get().post(new MessageEvent(LocalMessage.LOGIN_COMPLETE, "loginFailed"));
                                            }
                                        }
                                    });
                        } else {
                            getLoginResponse().setValue(null);
                        }
                    }

                    @Override
                    protected void onFail(NetError error) {
                        if (error.getErrCode() == ResponseEntity.ERROR_NEED_UPGRADE) {
                            //新版通知
                            dealNewVersion(error.getErrorData());
                        } else {
                            getLoginResponse().setValue(null);
                        }
                    }
                });
    }

    /**
     * Converts the error data to Version and posts NEED_UPDATE_APP on the bus. Null data posts
     * nothing, and an exception from the conversion or the post is swallowed, so nothing is posted
     * then either.
     */
    private void dealNewVersion(Object errorData) {
        JSONObject versionJson = (JSONObject) errorData;
        if (null != versionJson) {
            try {
                Version version = versionJson.toJavaObject(Version.class);
                RxBusImpl.get().post(new MessageEvent(LocalMessage.NEED_UPDATE_APP, version));
            } catch (Exception e) {

            }
        }
    }
}
