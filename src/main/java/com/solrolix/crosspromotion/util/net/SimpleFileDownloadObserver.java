package com.solrolix.crosspromotion.util.net;

public interface SimpleFileDownloadObserver {
    /**
     * Called on the UI thread; succeed needs status 200 and a matching MD5.
     */
    void onAsyncFileDownloadComplete(boolean succeed, String url, byte[] fileData);
}
