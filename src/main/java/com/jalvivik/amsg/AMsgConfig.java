/*
 * Holds the global DEV switch that WebSocketClientManager checks before printing listener
 * exceptions.
 */
package com.jalvivik.amsg;

public class AMsgConfig {
    /**
     * 开发模式，开启此选项将在控制台打印错误日志
     */
    public static boolean DEV = true;

    public static void devMode(boolean dev) {
        DEV = dev;
    }
}
