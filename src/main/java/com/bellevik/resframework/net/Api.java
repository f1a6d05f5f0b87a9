/*
 * Lazily creates one shared instance each of the platform, login and auth service interfaces, each
 * bound to a base URL built from BaseSettings. The getters use double-checked locking on volatile
 * fields under the common Api.class lock. Because of that, settings are read only on the first
 * call, and later changes to BaseSettings do not reach a service that already exists.
 */
package com.bellevik.resframework.net;

import com.bellevik.resframework.BaseSettings;
import com.jalvivik.acore.net.http.XApi;

public class Api {
    private static volatile PlatformService platformService;
    private static volatile LoginService loginService;
    private static volatile AuthService authService;

    public static PlatformService getPlatformService(){
        if(platformService == null){
            synchronized (Api.class){
                // The second null check stops a thread that waited on the lock from building
                // another instance after a different thread already assigned one.
                if(platformService==null)
                    platformService = XApi.getInstance().getRetrofit(createResUrl(),true).create(PlatformService.class);
            }
        }
        return platformService;
    }

    public static LoginService getLoginService(){
        if(loginService == null){
            synchronized (Api.class){
                if(loginService==null)
                    loginService = XApi.getInstance().getRetrofit(createResUrl(),true).create(LoginService.class);
            }
        }
        return loginService;
    }

    public static AuthService getAuthService(){
        if(authService == null){
            synchronized (Api.class){
                // Unlike the other two getters, this one is bound to the auth module URL rather
                // than the base resource URL.
                if(authService==null)
                    authService = XApi.getInstance().getRetrofit(createAuthUrl(),true).create(AuthService.class);
            }
        }
        return authService;
    }


    // 网络相关环境路径
    public static String createResUrl(){
        return BaseSettings.getInstance().getBaseUrl()+"/";
    }

    /**
     * Joins the domain with the module value stored under key "auth" and adds a trailing slash;
     * domain D and module M give D+M+"/". The pay and shop builders differ only in the key.
     */
    public static String createAuthUrl(){
        return BaseSettings.getInstance().getDomainUrl()+BaseSettings.getInstance().getModuleByKey("auth")+"/";
    }

    public static String createPayUrl(){
        return BaseSettings.getInstance().getDomainUrl()+BaseSettings.getInstance().getModuleByKey("pay")+"/";
    }

    public static String createShopUrl(){
        return BaseSettings.getInstance().getDomainUrl()+BaseSettings.getInstance().getModuleByKey("shop")+"/";
    }
}
