/*
 * Creates one shared HTTP client proxy for each of the five service interfaces in this package,
 * and builds the base URLs that these proxies and other callers use. Each getter uses
 * double-checked locking: an unlocked null check gives a fast path, then a second check runs
 * inside a lock that all five getters share. Each proxy is built against createResUrl(), which is
 * read once at creation, so a later change to the base URL in BaseSettings does not reach a proxy
 * that is already cached.
 */
package com.bellevik.taxidriver.net;

import com.bellevik.resframework.BaseSettings;
import com.jalvivik.acore.net.http.XApi;

public class Api {
    /**
     * Volatile so that a thread passing the unlocked null check sees a fully published proxy;
     * without it, double-checked locking can expose a half-built object.
     */
    private static volatile DriverService driverService;
    private static volatile LocationService locationService;
    private static volatile DrivingRecordService drivingRecordService;
    private static volatile BillboardService billboardService;
    private static volatile TaskService taskService;


    public static LocationService getLocationService() {
        if (locationService == null) {
            // The lock is the Class object of com.bellevik.resframework.net.Api, so these getters also
            // serialize with any other code that locks on that class.
            synchronized (com.bellevik.resframework.net.Api.class) {
                // Checked again under the lock because another thread may have created the proxy
                // while this one waited; without this check a second proxy would be built and
                // would overwrite the first.
                if (locationService == null) {
                    locationService = XApi.getInstance().getRetrofit(createResUrl(), true).create(LocationService.class);
                }
            }
        }
        return locationService;
    }

    public static DrivingRecordService getDrivingRecordService() {
        if (drivingRecordService == null) {
            synchronized (com.bellevik.resframework.net.Api.class) {
                if (drivingRecordService == null) {
                    drivingRecordService = XApi.getInstance().getRetrofit(createResUrl(), true).create(DrivingRecordService.class);
                }
            }
        }
        return drivingRecordService;
    }

    public static DriverService getDriverService() {
        if (driverService == null) {
            synchronized (com.bellevik.resframework.net.Api.class) {
                if (driverService == null) {
                    driverService = XApi.getInstance().getRetrofit(createResUrl(), true).create(DriverService.class);
                }
            }
        }
        return driverService;
    }

    public static BillboardService getBillboardService() {
        if (billboardService == null) {
            synchronized (com.bellevik.resframework.net.Api.class) {
                if (billboardService == null) {
                    billboardService = XApi.getInstance().getRetrofit(createResUrl(), true).create(BillboardService.class);
                }
            }
        }
        return billboardService;
    }

    public static TaskService getTaskService() {
        if (taskService == null) {
            synchronized (com.bellevik.resframework.net.Api.class) {
                if (taskService == null) {
                    taskService = XApi.getInstance().getRetrofit(createResUrl(), true).create(TaskService.class);
                }
            }
        }
        return taskService;
    }

    // 生成资源平台的请求地址
    public static String createResUrl() {
        // The trailing slash makes relative routes such as driverstat/... resolve under the base
        // path instead of replacing its last segment.
        return BaseSettings.getInstance().getBaseUrl() + "/";
    }

    // 生成授权平台的请求地址
    public static String createAuthUrl() {
        // Unlike createResUrl, this uses the domain URL plus a module looked up by the key
        // "auth/"; the pay and shop builders below follow the same pattern with their own keys.
        return BaseSettings.getInstance().getDomainUrl() + BaseSettings.getInstance().getModuleByKey("auth/");
    }

    // 生成支付平台的请求地址
    public static String createPayUrl() {
        return BaseSettings.getInstance().getDomainUrl() + BaseSettings.getInstance().getModuleByKey("pay/");
    }

    // 生成商城平台的请求地址
    public static String createShopUrl() {
        return BaseSettings.getInstance().getDomainUrl() + BaseSettings.getInstance().getModuleByKey("shop/");
    }
}
