package com.solrolix.crosspromotion.util.net;

public interface SimpleHttpObserver {
    /**
     * Called on the UI thread; data is empty unless succeed is true.
     */
    void onAsyncHttpComplete(boolean succeed, byte[] data);
}
