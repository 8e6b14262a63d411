package com.misarel.hei.adapter;

import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.utils.HeLog;

/**
 * One channel's adapters. The account adapter is the class com.misarel.hei.account.AccountAdapter
 * followed by the channel name in upper case (AccountAdapterYYB for "yyb"); a channel without one
 * has none.
 */
public class ChannelAdapterBase {

    private final AccountAdapterBase accountAdapter;

    public ChannelAdapterBase(String channelName) {
        AccountAdapterBase adapter = null;
        try {
            adapter = (AccountAdapterBase) Class.forName("com.misarel.hei.account.AccountAdapter" + channelName.toUpperCase())
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            HeLog.e("[ChannelAdapter] no account adapter for " + channelName + ": " + e);
        }
        accountAdapter = adapter;
    }

    public AccountAdapterBase getAccountAdapter() {
        return accountAdapter;
    }
}
