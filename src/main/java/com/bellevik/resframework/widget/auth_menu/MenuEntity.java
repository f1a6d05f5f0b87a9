package com.bellevik.resframework.widget.auth_menu;

/**
 * One menu entry granted to the user, as the server lists it (cached by MenuUtil). code groups the
 * entries (LEFT_MENU is the drawer), urlTarget says what a tap does ("pwd", "logout", "web",
 * "local_web", ...), and version is the lowest app version that supports the entry.
 */
public class MenuEntity {
    /**
     * The code of the drawer's entries.
     */
    public static final String LEFT_MENU = "LEFT_MENU";

    private String code;
    private String name;
    private String subName;
    /**
     * A drawable name; MenuUtil falls back to a default icon when there is none of that name.
     */
    private String icon;
    private String url;
    private String urlTarget;
    private String version;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlTarget() {
        return urlTarget;
    }

    public void setUrlTarget(String urlTarget) {
        this.urlTarget = urlTarget;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
