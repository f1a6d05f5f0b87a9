package com.jalvivik.ahybrid.titlebar;

/**
 * A title-bar menu entry asked for by a web page (a JSON list of them). The id comes back to the
 * page when the entry is tapped, and doubles as the popup menu's item id.
 */
public class TitleBarMenuItem {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
