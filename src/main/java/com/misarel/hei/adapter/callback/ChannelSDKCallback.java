package com.misarel.hei.adapter.callback;

/**
 * Result of a channel call that gives no account, such as logout: the action, its result code and
 * a message.
 */
public interface ChannelSDKCallback {

    void onResult(int action, int code, String msg);
}
