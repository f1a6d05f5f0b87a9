package com.jalvivik.acore.net.http.cookie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept in memory for the life of the process. A cookie replaces the one with the same
 * name, domain and path; an expired one only removes it.
 */
public class MemoryCookieStore {
    private final List<Cookie> cookies = new ArrayList<>();

    /**
     * Keeps the cookies that the response from this URL set.
     */
    public synchronized void add(HttpUrl uri, List<Cookie> cookies) {
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies) {
            Iterator<Cookie> it = this.cookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name())
                        && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            if (cookie.expiresAt() > now) {
                this.cookies.add(cookie);
            }
        }
    }

    /**
     * The unexpired cookies to send to this URL (domain, path and https rules of each cookie).
     */
    public synchronized List<Cookie> get(HttpUrl uri) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = cookies.iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() <= now) {
                it.remove();
            } else if (cookie.matches(uri)) {
                result.add(cookie);
            }
        }
        return result;
    }

    /**
     * Every unexpired cookie, oldest first.
     */
    public synchronized List<Cookie> getCookies() {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies) {
            if (cookie.expiresAt() > now) {
                result.add(cookie);
            }
        }
        return result;
    }

    /**
     * Returns true when there were cookies to remove.
     */
    public synchronized boolean removeAll() {
        boolean hadCookies = !cookies.isEmpty();
        cookies.clear();
        return hadCookies;
    }
}
