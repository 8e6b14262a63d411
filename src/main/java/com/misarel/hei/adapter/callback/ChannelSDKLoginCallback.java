package com.misarel.hei.adapter.callback;

/**
 * The game's login callback: the channel's token, its user id and extra JSON on success, or a
 * code and a tip on failure.
 */
public interface ChannelSDKLoginCallback {

    void onLogin(String token, String uid, String extraInfo);

    void onFailed(int code, String msg);
}
