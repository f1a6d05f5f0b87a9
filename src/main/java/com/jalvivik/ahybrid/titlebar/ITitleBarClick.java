/*
 * Callbacks for the back, close and menu actions of a hybrid top bar.
 */
package com.jalvivik.ahybrid.titlebar;

public interface ITitleBarClick {
    void onBackClick();

    void onCloseClick();

    void onMenuClick(TitleBarMenuItem item);
}
