/*
 * Asks the platform service for the latest app version and reports the outcome on the RxBus. It
 * posts NEED_UPDATE_APP with a Version, or UN_NEED_UPDATE_APP when the request fails or the server
 * reports no success. Before posting, it makes a relative download URL absolute against
 * BaseSettings' base URL. It also turns an optional update into a forced one when the installed
 * version is below the server's minimum.
 */
package com.bellevik.resframework;

import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.bellevik.resframework.entity.msg.LocalMessage;
import com.bellevik.resframework.module.Version;
import com.bellevik.resframework.net.Api;
import com.bellevik.resframework.net.ResponseEntity;
import com.jalvivik.acore.event.MessageEvent;
import com.jalvivik.acore.event.RxBusImpl;
import com.jalvivik.acore.net.http.ApiSubscriber;
import com.jalvivik.acore.net.http.NetError;
import com.jalvivik.acore.net.http.XApi;
import com.jalvivik.acore.utils.Kits;

import java.util.HashMap;

public class CommonViewModel extends ViewModel {
    public void checkVersion(String tag, final Context context) {
        // The request sends an empty parameter map and goes through the API and scheduler
        // transformers before subscribing.
        Api.getPlatformService().checkVersion(new HashMap<>())
                .compose(XApi.<ResponseEntity>getApiTransformer())
                .compose(XApi.<ResponseEntity>getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {
                    @Override
                    protected void onFail(NetError error) {
                        // A network or parse failure is treated the same as "no update needed".
                        RxBusImpl.get().post(new MessageEvent(LocalMessage.UN_NEED_UPDATE_APP));
                    }

                    @Override
                    public void onNext(ResponseEntity responseEntity) {
                        if (responseEntity.isSuccess()) {
                            Version version = responseEntity.pareToObject(Version.class);
                            if (!version.getUrl().startsWith("http://") && !version.getUrl().startsWith("https://")) {
                                version.setUrl(BaseSettings.getInstance().getBaseUrl() + version.getUrl());
                            }
                            // A server-forced update stays forced. Otherwise the update is forced
                            // only when the installed version is below the minimum version.
                            if (!version.isForce()) {
                                boolean isEnable = isValidVersion(Kits.Package.getVersionName(context),
                                        version.getMinimumVersion());
                                if (!isEnable) {
                                    version.setForce(true);
                                }
                            }
                            RxBusImpl.get().post(new MessageEvent(LocalMessage.NEED_UPDATE_APP, version));
                        } else {
                            RxBusImpl.get().post(new MessageEvent(LocalMessage.UN_NEED_UPDATE_APP));
                        }
                    }
                });
    }

    // 对比两个版本号大小，如果前不小于后，返回true；含非数字部分无法比较时也返回true，不强制更新
    private boolean isValidVersion(String nVer, String oVer) {
        // Parts are compared as integers, so 1.10.0 against 1.9.0 is true, as is 1.2.10 against
        // 1.2.9. 1.1.5 against 1.2.0 is false. If either string does not have exactly three
        // dot-separated parts, no branch runs and false is returned, which forces the update.
        boolean flag = false;
        try {
            String[] nVers = nVer.split("\\.");
            String[] oVers = oVer.split("\\.");
            if (nVers.length == 3 && oVers.length == 3) {
                if (Integer.valueOf(nVers[0]) > Integer.valueOf(oVers[0])) {
                    flag = true;
                } else if (Integer.valueOf(nVers[0]) < Integer.valueOf(oVers[0])) {
                    flag = false;
                } else if (Integer.valueOf(nVers[1]) > Integer.valueOf(oVers[1])) {
                    flag = true;
                } else if (Integer.valueOf(nVers[1]) < Integer.valueOf(oVers[1])) {
                    flag = false;
                } else if (Integer.valueOf(nVers[2]) > Integer.valueOf(oVers[2])) {
                    flag = true;
                } else if (Integer.valueOf(nVers[2]) >= Integer.valueOf(oVers[2])) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, such as a non-numeric part or a null version name, lands here and
            // yields true.
            flag = true;
        }
        return flag;
    }
}
