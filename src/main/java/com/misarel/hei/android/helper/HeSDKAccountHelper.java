package com.misarel.hei.android.helper;

import android.app.Activity;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.utils.HeLog;

/**
 * Logs the user out when a channel says that the session has ended (kick-out, user logout notice).
 * Channels call it by reflection.
 */
public class HeSDKAccountHelper {

    private static final String TAG = "[HeSDKAccountHelper] ";

    private final ChannelSDKCallback logoutCallback = new ChannelSDKCallback() {
        @Override
        public void onResult(int action, int code, String msg) {
            HeLog.i(TAG + "logout result " + action + " " + code + " " + msg);
        }
    };

    public HeSDKAccountHelper() {
    }

    /**
     * Logs out of one channel.
     */
    public void logout(Activity activity, String channel) {
        logoutChannel(activity, ChannelAdapterFactory.getInstance().getChannelAdapter(channel));
    }

    /**
     * Logs out of every channel that the factory holds.
     */
    public void logout(Activity activity) {
        for (ChannelAdapterBase adapter : ChannelAdapterFactory.getInstance().getChannelAdapters().values()) {
            logoutChannel(activity, adapter);
        }
    }

    private void logoutChannel(Activity activity, ChannelAdapterBase adapter) {
        AccountAdapterBase accountAdapter = adapter.getAccountAdapter();
        if (accountAdapter != null) {
            accountAdapter.logout(activity, logoutCallback);
        }
    }
}
