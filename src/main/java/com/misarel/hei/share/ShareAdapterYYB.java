package com.misarel.hei.share;

/**
 * The YYB share in flight: goShare is set while a share waits for its outcome, and resultCallback
 * is the game's callback for that share.
 */
public class ShareAdapterYYB {

    public interface ResultCallback {
        void onResult(int code, String msg);
    }

    public static boolean goShare;

    public static ResultCallback resultCallback;
}
