/*
 * Stream helpers: closeQuiet closes a Closeable while ignoring null and IOException, and saveFile
 * writes a whole byte array to a file path.
 */
package com.solrolix.crosspromotion.util;

import android.util.Log;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;

public class IOUtil {
    private final static String TAG = "IOUtil";

    public static void closeQuiet(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public static void saveFile(byte[] data, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
        } catch (IOException e) {
            // A failed write is only logged, so the caller is not told.
            Log.e(TAG, "saveFile failed, path = " + path, e);
        } finally {
            // This runs even when opening the file failed, which works because closeQuiet skips
            // null.
            closeQuiet(out);
        }
    }
}
