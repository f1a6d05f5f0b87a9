/*
 * Saves the login entity as a JSON string in shared preferences under "loginEntityStr" and parses
 * it back into a LoginEntity on read.
 */
package com.bellevik.resframework.utils;

import com.alibaba.fastjson.JSON;
import com.bellevik.resframework.entity.LoginEntity;
import com.jalvivik.acore.base.ABaseApplication;
import com.jalvivik.acore.cache.SharedPref;
import com.jalvivik.acore.utils.StringUtil;

public class LoginCacheUtil {
    private static String CONFIG = "config";

    public static void setLoginCache(LoginEntity loginEntity){
        SharedPref.getInstance(ABaseApplication.instance().getBaseContext()).
                putString("loginEntityStr", JSON.toJSONString(loginEntity));
    }

    public static LoginEntity getLoginCache(){
        String loginEntitySrt = SharedPref.getInstance(ABaseApplication.instance().getBaseContext()).
                getString("loginEntityStr", "");
        // An empty or absent entry returns null without parsing, so callers must handle having no
        // cached login.
        LoginEntity loginEntity = StringUtil.IsEmptyOrNullString(loginEntitySrt)?null:JSON.parseObject(loginEntitySrt,LoginEntity.class);
        return loginEntity;
    }
}
