package com.bellevik.resframework.module;

/**
 * A newer app version offered by the server: its number, release notes, APK address, the lowest
 * version still allowed to run, and whether the update is forced.
 */
public class Version {
    private String version;
    private String message;
    /**
     * Absolute, or relative to the base URL (CommonViewModel prefixes it then).
     */
    private String url;
    /**
     * Below this version the update is forced even when force is false.
     */
    private String minimumVersion;
    private boolean force;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public void setMinimumVersion(String minimumVersion) {
        this.minimumVersion = minimumVersion;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
