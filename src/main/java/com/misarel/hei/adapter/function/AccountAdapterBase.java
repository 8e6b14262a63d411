/*
 * ChannelAdapterBase finds each channel's subclass by its class name. login answers through a
 * ChannelSDKLoginCallback, and logout answers through a ChannelSDKCallback.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;

/**
 * 账号相关功能, one subclass per channel.
 */
public abstract class AccountAdapterBase {

    public abstract boolean login(Activity activity, boolean showLogin, String loginType, ChannelSDKLoginCallback callback);

    public abstract boolean logout(Activity activity, ChannelSDKCallback callback);

    public abstract String getChannelAppId();
}
