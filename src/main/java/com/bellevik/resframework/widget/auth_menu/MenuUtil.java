/*
 * Fetches the user's menus from the auth service, keeps the returned data as one JSON string in
 * shared preferences, and answers lookups by parsing that string back into MenuEntity lists on
 * every call. queryMenus writes the cache on a successful response, while loadMenus and the code
 * and sub-name lookups built on it only read it, so they see the last stored response, or nothing
 * before the first one. getResource maps an icon name to a drawable id for the menu adapter.
 */
package com.bellevik.resframework.widget.auth_menu;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.bellevik.resframework.R;
import com.bellevik.resframework.net.Api;
import com.bellevik.resframework.net.ResponseEntity;
import com.jalvivik.acore.base.ABaseApplication;
import com.jalvivik.acore.cache.SharedPref;
import com.jalvivik.acore.net.http.ApiSubscriber;
import com.jalvivik.acore.net.http.NetError;
import com.jalvivik.acore.net.http.XApi;
import com.jalvivik.acore.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MenuUtil {

    private static final int DEFAULT_ICON = R.drawable.menu_default;
    /**
     * Shared-preferences key under which the menu JSON string is kept.
     */
    private static String APP_MENUS = "app_menus";

    public static void queryMenus(Context context, String clientCode, String version, LoadMenusFinishedInterface listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("clientCode", clientCode);
        params.put("version", version);
        // The request carries the client code and version, both passed straight through; the
        // result arrives in the subscriber below.
        Api.getAuthService().findUserMenus(params).compose(XApi.<ResponseEntity>getApiTransformer()).compose(XApi.<ResponseEntity>getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {
                    @Override
                    public void onNext(ResponseEntity entity) {
                        if (entity.isSuccess()) {
                            // Overwrites the whole cached string with the response data; nothing
                            // is merged with earlier menus.
                            writeMenuToCache(context, entity.getData().toString());
                        }
                        // The listener runs even when the response is not a success, and then
                        // reads whatever was cached before; onFail does the same.
                        if (listener != null) {
                            listener.loadMenusFinished();
                        }
                    }

                    @Override
                    protected void onFail(NetError error) {
                        if (listener != null) {
                            listener.loadMenusFinished();
                        }
                    }
                });
    }

    public static void writeMenuToCache(Context context, String menus) {
        SharedPref.getInstance(context).putString(APP_MENUS, menus);
    }

    public static String readMenuByCache(Context context) {
        return SharedPref.getInstance(context).getString(APP_MENUS, "");
    }

    public static List<MenuEntity> loadMenus(Context context) {
        String menuJson = readMenuByCache(context);
        List<MenuEntity> menuList = null;
        // An empty or missing cache and a parse that yields null both end in an empty list, so
        // this method does not return null.
        if (!StringUtil.IsEmptyOrNullString(menuJson)) {
            menuList = JSON.parseArray(menuJson, MenuEntity.class);
        }
        if (menuList == null) {
            menuList = new ArrayList<>();
        }
        return menuList;
    }

    public static List<MenuEntity> getMenusByCode(Context context, String code) {
        List<MenuEntity> list = new ArrayList<>();
        List<MenuEntity> all = loadMenus(context);
        for (MenuEntity menuEntity : all) {
            // Keeps every entry whose code equals this one exactly, in cache order; the result is
            // empty when none match.
            if (menuEntity.getCode().equals(code)) {
                list.add(menuEntity);
            }
        }
        return list;
    }

    public static List<MenuEntity> getMenusByCodes(Context context, String codes) {
        List<MenuEntity> list = new ArrayList<>();
        List<MenuEntity> all = loadMenus(context);
        for (MenuEntity menuEntity : all) {
            // Each code of the comma list is matched whole: with codes "A10,B2", an entry coded
            // "A1" or "B" does not match.
            if (Arrays.asList(codes.split(",")).contains(menuEntity.getCode())) {
                list.add(menuEntity);
            }
        }
        return list;
    }


    public static MenuEntity getMenuBySubName(String subName) {
        // Reads through the application context rather than a passed one, and returns the first
        // entry whose sub-name equals subName, or null if none does.
        List<MenuEntity> all = loadMenus(ABaseApplication.instance().getBaseContext());
        for (MenuEntity menuEntity : all) {
            if (menuEntity.getSubName().equals(subName)) {
                return menuEntity;
            }
        }
        return null;
    }

    public static int getResource(String iconId) {
        // getIdentifier returns 0 when the app's package has no drawable of that name; for
        // example, an icon named menu_unknown with no such drawable yields DEFAULT_ICON.
        int identifier = ABaseApplication.instance().getBaseContext().getResources().getIdentifier(iconId, "drawable", ABaseApplication.instance().getBaseContext().getPackageName());
        if (identifier == 0) {
            identifier = DEFAULT_ICON;
        }
        return identifier;
    }

    public interface LoadMenusFinishedInterface {
        /**
         * Called once queryMenus has ended, on success or failure, with no result passed, so the
         * menus must then be read from the cache, for instance with loadMenus.
         */
        void loadMenusFinished();
    }

}
