/*
 * Derives the HTTP base URL, the bare domain URL and the WebSocket URL from
 * config/baseConfig.properties, and keeps the module map, tenant id and login response for the
 * app. The eager singleton builds these URLs in its constructor through initConfig. initConfig
 * reads ABaseApplication.instance() at that moment. networkTask can later swap the host name in
 * the URLs for its resolved IP address. The create* helpers share basePort, baseWebAppName and
 * msgPort, so those fields must be set before any URL is built.
 */
package com.bellevik.resframework;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bellevik.resframework.entity.LoginResponse;
import com.jalvivik.acore.base.ABaseApplication;
import com.jalvivik.acore.utils.PropUtil;
import com.jalvivik.acore.utils.StringUtil;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class BaseSettings {
    /**
     * Created when the class loads. The constructor is public, so other instances can exist, and
     * each one reloads the properties on its own.
     */
    private static BaseSettings ourInstance = new BaseSettings();
    private String tenantId;
    /**
     * volatile so that URL rewrites, including those made by networkTask, are seen by threads
     * reading them without locking.
     */
    private volatile String baseUrl = "";
    private volatile String domainUrl = "";
    private volatile String msgServerUrl = "";
    private LoginResponse loginResponse = null;
    private String baseUrlFormat = "http://%s/%s";
    private String domainUrlFormat = "http://%s";
    private String baseUrlFormatWithPort = "http://%s:%s/%s";
    private String domainUrlFormatWithPort = "http://%s:%s";
    private String msgServerUrlFormat = "ws://%s:%s/websocket";
    private String baseDomain = null;
    /**
     * An empty port makes the create* helpers choose the formats without a port.
     */
    private String basePort = "";
    private String baseWebAppName = null;
    private String msgDomain = null;
    private String msgPort = null;
    /**
     * Stays true unless developMode is "rel".
     */
    private boolean devModel = true;

    // 存储模块信息
    private Map<String, String> moduleMap = new HashMap<>();

    public static BaseSettings getInstance() {
        return ourInstance;
    }

    public BaseSettings() {
        initConfig();
    }

    public boolean isDevModel() {
        return devModel;
    }

    /**
     * 加载配置文件 ———— 重设置服务器地址
     */
    public Properties initConfig() {
        Properties properties = PropUtil.loadConfig(ABaseApplication.instance().getBaseContext(), "config/baseConfig.properties");
        if (properties != null) {
            String developModel = properties.getProperty("developMode");
            // 外部成品发布
            if (developModel.equals("rel")) {
                devModel = false;
                String[] appNames = ABaseApplication.instance().getPackageName().split("\\.");
                if (appNames.length > 2) {
                    // 切换到不同的baseDomain，baseport、webapp路径信息
                    baseDomain = properties.getProperty("baseDomain_" + appNames[1]);
                    basePort = properties.getProperty("basePort_" + appNames[1]);
                    baseWebAppName = properties.getProperty("baseWebAppName_" + appNames[1]);
                    msgDomain = properties.getProperty("msgDomain_" + appNames[1]);
                    msgPort = properties.getProperty("msgPort_" + appNames[1]);
                }
            }
            // 开发环境
            if (developModel.equals("dev")) {
                baseDomain = properties.getProperty("baseDomain");
                basePort = properties.getProperty("basePort");
                baseWebAppName = properties.getProperty("baseWebAppName");
                msgDomain = properties.getProperty("msgDomain");
                msgPort = properties.getProperty("msgPort");
            }

            // The URLs are rebuilt after both branches. If no domain was set, String.format writes
            // the word null in its place.
            msgServerUrl = createMsgServerUrl(msgDomain);
            baseUrl = createBaseUrl(baseDomain);
            domainUrl = createDomainUrl(baseDomain);
        }
        return properties;
    }

    /**
     * InetAddress.getByName may do a DNS lookup, which Android forbids on the main thread, so this
     * must run on a background thread. If the lookup fails, ip stays empty and nothing changes.
     * Otherwise baseUrl uses the IP, and msgServerUrl does too only when both services share the
     * same host; domainUrl keeps the name.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // 根据域名获取IP...
            String ip = "";
            try {
                ip = InetAddress.getByName(baseDomain).getHostAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!StringUtil.isBlank(ip)) {
                baseUrl = createBaseUrl(ip);
                if (baseDomain.equals(msgDomain)) {
                    msgServerUrl = createMsgServerUrl(ip);
                }
            }
        }
    };

    /**
     * 加载模块
     */
    public void addModule(String moduleJson) {
        // Blank input is ignored, and existing modules are kept.
        if (StringUtil.isBlank(moduleJson)) {
            return;
        }
        // Each top-level entry is copied, and a key already present is overwritten. Every value
        // must be a JSON string, because each one is cast to String.
        JSONObject jsonObject = JSON.parseObject(moduleJson);
        for (Map.Entry entry : jsonObject.entrySet()) {
            moduleMap.put((String) entry.getKey(), (String) entry.getValue());
        }
    }

    /**
     * 根据channel获取地址
     */
    public String getModuleByKey(String channel) {
        // An unknown channel, or one mapped to a blank value, yields "" rather than null.
        String module = moduleMap.get(channel);
        module = StringUtil.isBlank(module) ? "" : module;
        return module;
    }


    /**
     * True once any entry has been stored, even one with a blank value.
     */
    public boolean validModule() {
        return !moduleMap.isEmpty();
    }

    public String getDomainUrl() {
        return domainUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getMsgServerUrl() {
        return msgServerUrl;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    /**
     * 构造baseUrl
     */
    private String createBaseUrl(String domain) {
        return StringUtil.isBlank(basePort) ? String.format(baseUrlFormat, domain, baseWebAppName) :
                String.format(baseUrlFormatWithPort, domain, basePort, baseWebAppName);
    }

    /**
     * 构造domainURl（用于直接填写完整域名的接口请求地址）
     */
    private String createDomainUrl(String domain) {
        return StringUtil.isBlank(basePort) ? String.format(domainUrlFormat, domain) :
                String.format(domainUrlFormatWithPort, domain, basePort);
    }

    /**
     * 构造webSocket url
     */
    private String createMsgServerUrl(String domain) {
        return String.format(msgServerUrlFormat, domain, msgPort);
    }
}
