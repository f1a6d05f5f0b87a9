/*
 * Process-wide registry, created eagerly, that maps a request code (as a string) to the task
 * waiting for that activity result.
 */
package com.bellevik.taxidriver.hybrid.ex;

import java.util.HashMap;
import java.util.Map;

public class JsBridgeMixer {

    private static JsBridgeMixer ourInstance = new JsBridgeMixer();

    private Map<String, BaseEx> map = new HashMap();

    public static JsBridgeMixer getInstance() {
        return ourInstance;
    }

    private JsBridgeMixer() {

    }


    /**
     * The first task stored under a key is kept; later ones with the same key are ignored until
     * removeBaseEx frees it.
     */
    public void addBaseEx(String key ,BaseEx baseEx){
        if(!map.containsKey(key)){
            map.put(key,baseEx);
        }
    }

    public boolean containsKey(String key){
        return map.containsKey(key);
    }

    public BaseEx removeBaseEx(String key){
       return map.remove(key);
    }

    public BaseEx getBaseEx(String key){
        return map.get(key);
    }
}
