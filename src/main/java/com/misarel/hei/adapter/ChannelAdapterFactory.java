/*
 * A process-wide registry that builds a channel's adapter on the first request for its name and
 * returns that same object afterwards. Both methods lock the instance, so two threads asking at
 * once still get one adapter. getChannelAdapters returns a copy in the order of first request.
 */
package com.misarel.hei.adapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one ChannelAdapterBase per channel name, made on first request and the same afterwards.
 */
public class ChannelAdapterFactory {

    private static final ChannelAdapterFactory INSTANCE = new ChannelAdapterFactory();
    private final Map<String, ChannelAdapterBase> adapters = new LinkedHashMap<>();

    public static ChannelAdapterFactory getInstance() {
        return INSTANCE;
    }

    public synchronized ChannelAdapterBase getChannelAdapter(String channelName) {
        ChannelAdapterBase adapter = adapters.get(channelName);
        if (adapter == null) {
            adapter = new ChannelAdapterBase(channelName);
            adapters.put(channelName, adapter);
        }
        return adapter;
    }

    public synchronized Map<String, ChannelAdapterBase> getChannelAdapters() {
        return new LinkedHashMap<>(adapters);
    }
}
