/*
 * Callback told, through one boolean, that a version check flow has ended.
 */
package com.bellevik.resframework.version;

public interface VersionListener {
    public void onVersionCheckOver(boolean ifVersionNew);
}
