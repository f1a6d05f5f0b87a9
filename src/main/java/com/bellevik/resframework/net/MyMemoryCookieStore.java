/*
 * Keeps cookies in the inherited memory store and also copies each one into CookieHelper under the
 * request URL. Clearing the store clears CookieHelper's cookies too.
 */
package com.bellevik.resframework.net;

import com.jalvivik.acore.base.ABaseApplication;
import com.jalvivik.acore.net.http.cookie.MemoryCookieStore;
import com.jalvivik.acore.utils.CookieHelper;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MyMemoryCookieStore extends MemoryCookieStore {
    @Override
    public void add(HttpUrl uri, List<Cookie> cookies) {
        super.add(uri, cookies);
        for (Cookie cookie : cookies) {
            // Each cookie syncs inside its own try, so a failure on one is printed and the
            // remaining cookies still sync.
            try {
                String url = uri.toString();
                // Builds a Set-Cookie style line from the cookie's string, then appends its path
                // and the HttpOnly flag.
                String setCookie = cookie.toString()+"; path="+cookie.path()+"; HttpOnly";
                if(setCookie.length() > 0) {
                    CookieHelper.synCookies(ABaseApplication.instance().getBaseContext(),url, setCookie);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean removeAll() {
        // Clears the synced copies first, then the memory store, whose result is returned.
        CookieHelper.removeCookie(ABaseApplication.instance().getBaseContext());
        return super.removeAll();
    }
}
