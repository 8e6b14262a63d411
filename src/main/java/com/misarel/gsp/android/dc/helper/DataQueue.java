package com.misarel.gsp.android.dc.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * The events waiting for upload, in the order they were added. Each entry gets the next index, so
 * delSendData(index) removes a sent batch and everything before it.
 */
public class DataQueue {

    public static class Entry {
        public final long index;
        public final String data;

        Entry(long index, String data) {
            this.index = index;
            this.data = data;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private long nextIndex = 1;

    public synchronized void addData(String data) {
        entries.add(new Entry(nextIndex++, data));
    }

    public synchronized List<Entry> getSendData() {
        return new ArrayList<>(entries);
    }

    public synchronized void delSendData(long index) {
        entries.removeIf(entry -> entry.index <= index);
    }
}
