/*
 * Remembers the most recent message ids so that redelivered Text messages can be recognised and
 * dropped.
 */
package com.jalvivik.amsg.msg;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageCache {
    private static MessageCache ourInstance = new MessageCache();
    private ArrayList<String> cacheList=new ArrayList<>();
    private HashMap<String, Long> cacheMap = new HashMap<>();

    public static MessageCache getInstance() {
        return ourInstance;
    }

    public void add(String msgId) {
        // Newest ids go to the front. Past 1000 entries the oldest, at the end, is dropped.
        cacheList.add(0, msgId);
        if (cacheList.size() > 1000) {
            cacheList.remove(cacheList.size() - 1);
        }
    }

    public boolean contains(String msgId) {
        // Linear scan of up to 1000 ids.
        return cacheList.contains(msgId);
    }
}
