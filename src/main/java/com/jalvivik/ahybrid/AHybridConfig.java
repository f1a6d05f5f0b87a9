/*
 * Holds process-wide static settings for the hybrid web layer. The cache-directory and user-agent
 * setters ignore blank input and keep the current value, while devMode assigns whatever it is
 * given.
 */
package com.jalvivik.ahybrid;

import com.jalvivik.acore.utils.StringUtil;

public class AHybridConfig {

  public static boolean DEV = true;

  public static String TAKE_POHOTO_TEMP = "hybrid_take_photo_temp";

  public static String AMC_USER_AGENT = "";

  public static String CACHE_DISK_DIR = "hybrid_cache";

  public static void configCache(String cacheDiskDir) {
    if (!StringUtil.isBlank(cacheDiskDir)) {
      CACHE_DISK_DIR = cacheDiskDir;
    }
  }

  public static void configAmcUserAgent(String ua) {
    if (!StringUtil.isBlank(ua)) {
      AMC_USER_AGENT = ua;
    }
  }

  public static void devMode(boolean isDev) {
    DEV = isDev;
  }
}
