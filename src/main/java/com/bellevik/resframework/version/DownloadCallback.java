/*
 * Hooks a download task reports to: preparation, progress, cancel polling and completion.
 */
package com.bellevik.resframework.version;

public interface DownloadCallback {
    public boolean onCancel();

    public void onChangeProgress(int cur);

    public void onCompleted(boolean success, String msg);

    public void onDownloadPreare();
}
