/*
 * Binds an alias to the socket session and keeps retrying until the server accepts it. Each
 * failure result schedules another attempt 30 seconds later.
 */
package com.jalvivik.amsg.msg;

import android.os.Handler;
import android.util.Log;

public class AntMsgUtil {
    static final String TAG = "AntMsgUtil";

    public static void setAlias(String alias){
        setAlias(alias, true);
    }
    /**
     * The callback gets 0 on success. Any other code, including the -1 sent when the socket is not
     * open, leads to a retry.
     */
    public static void setAlias(final String alias,final boolean isNeedSendCacheMessage) {
        WebSocketClientManager.AliasCallback aliasCallback = new WebSocketClientManager.AliasCallback() {

            @Override
            public void gotResult(int resultCode, final String alias) {
                if (resultCode != 0){
                    Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 30s.");
                    // The Handler is created inside gotResult, so the retry is posted to the
                    // looper of whichever thread delivered the result.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The retry reuses the alias passed back in the callback, which
                            // shadows the outer parameter.
                            setAlias(alias, isNeedSendCacheMessage);
                        }
                    },30000);
                    return;
                }
                Log.i(TAG, "Set tag and alias success");
            }
        };
        WebSocketClientManager.getInstance().setAlias(alias, isNeedSendCacheMessage, aliasCallback);
    }
}
