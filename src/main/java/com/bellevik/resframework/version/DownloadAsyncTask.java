package com.bellevik.resframework.version;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file in the background and reports to a DownloadCallback: onDownloadPreare before
 * the download, onChangeProgress with the percentage (0-100) as it goes, and onCompleted at the
 * end. Executed with two strings: the URL and the path to write to.
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, String> {
    private static final int TIMEOUT = 15 * 1000;

    private final DownloadCallback callback;
    /**
     * Set in the background when the callback asked to stop, so that no completion is reported.
     */
    private volatile boolean stopped = false;

    public DownloadAsyncTask(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onDownloadPreare();
    }

    /**
     * Returns null on success, else the reason of the failure. The partly written file is deleted
     * when the download fails or is stopped.
     */
    @Override
    protected String doInBackground(String... params) {
        String url = params[0];
        File target = new File(params[1]);
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        HttpURLConnection connection = null;
        boolean complete = false;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "下载失败(" + connection.getResponseCode() + ")";
            }
            long total = connection.getContentLength();
            long done = 0;
            int lastPercent = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (callback.onCancel()) {
                        stopped = true;
                        return null;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // Without a known length no percentage can be given until the end.
                    if (total > 0) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            publishProgress(percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (lastPercent != 100) {
                publishProgress(100);
            }
            complete = true;
            return null;
        } catch (Exception e) {
            return "下载失败:" + e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (!complete) {
                target.delete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onChangeProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String error) {
        // Cancelled while downloading, or after the last byte but before this runs: no report.
        if (stopped || callback.onCancel()) {
            return;
        }
        if (error == null) {
            callback.onCompleted(true, "下载完成");
        } else {
            callback.onCompleted(false, error);
        }
    }
}
