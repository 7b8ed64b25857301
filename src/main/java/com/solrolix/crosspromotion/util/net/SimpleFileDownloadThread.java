/*
 * A single background thread downloads queued URLs into memory, checks each body's MD5 against the
 * expected hex digest, and reports the outcome to that task's observer through UIThreadExecutor.
 * Callers queue work with downloadFileToMemoryAsync from any thread, and init starts the thread;
 * tasks queued earlier just wait in the queue. Tasks run one at a time in queue order, each with
 * its own HTTP client that is shut down afterwards. The loop ends once a task flagged
 * stopThreadWhenFinished has been reported, and any later tasks are never taken.
 */
package com.solrolix.crosspromotion.util.net;

import android.util.Log;

import com.solrolix.crosspromotion.util.IOUtil;
import com.solrolix.crosspromotion.util.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SimpleFileDownloadThread extends Thread {
    public static final String LOG_TAG = "SimpleFileDownloadThread";
    public static final int BYTES_BLOCK = 1024;

    /**
     * No capacity is set, so put never waits for space; run drains it with take.
     */
    private LinkedBlockingQueue<FileDownloadTask> tasksQueue = new LinkedBlockingQueue<FileDownloadTask>();

    /**
     * Observer callbacks are posted through this, not called on the download thread.
     */
    private UIThreadExecutor uiThreadExecutor = new UIThreadExecutor();

    /**
     * @param url
     * @param md5Digest 文件期望得到字节串的md5 digest
     * @param observer
     * @param stopThreadWhenFinished 本次请求是否是最后一个请求，后面不再有请求进来。如果是true，
     *                               在这次请求处理完之后该下载线程会主动停止
     */
    public void downloadFileToMemoryAsync(String url, String md5Digest, SimpleFileDownloadObserver observer, boolean stopThreadWhenFinished) {
        FileDownloadTask task = new FileDownloadTask();
        task.setUrl(url);
        task.setMd5Digest(md5Digest);
        task.setObserver(observer);
        task.setStopThreadWhenFinished(stopThreadWhenFinished);
        try {
            // If the calling thread is interrupted while putting, the task is dropped and its
            // observer is never called.
            tasksQueue.put(task);
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "put download file task failed");
        }
    }

    /**
     * 初始化下载线程
     */
    public void init() {
        // As a daemon the thread does not keep the process alive; a second init call makes start
        // throw IllegalThreadStateException.
        setDaemon(true);
        start();
    }


    public void run() {
        while (true) {
            // Declared before the try so that finally can close the stream and shut the client
            // down, and catch can report the task that was taken.
            InputStream contentStream = null;
            FileDownloadTask currentTask = null;
            DefaultHttpClient httpClient = null;
            try {
                // Blocks until a task arrives.
                final FileDownloadTask task = tasksQueue.take();
                currentTask = task;
                HttpParams httpParams = new BasicHttpParams();
                // The same 10 second limit applies to connecting and to each socket read.
                int TIMEOUT_MILLISEC = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
                httpClient = new DefaultHttpClient(httpParams);
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                Log.i(LOG_TAG, "start to download " + task.getUrl());
                HttpGet request = new HttpGet(task.getUrl());
                HttpResponse response = httpClient.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                boolean isValidFile = false;
                // For any other status the body is not read, so the observer gets an empty array
                // and false.
                if (statusCode == HttpStatus.SC_OK) {
                    byte[] bytes = new byte[BYTES_BLOCK];
                    HttpEntity entity = response.getEntity();
                    contentStream = entity.getContent();
                    int count = 0;
                    while ((count = contentStream.read(bytes, 0, BYTES_BLOCK)) > 0) {
                        os.write(bytes, 0, count);
                        // Every block goes to both the buffer and the digest, so the hash covers
                        // exactly the bytes delivered.
                        messageDigest.update(bytes, 0, count);
                    }
                    String md5Digest = MD5Util.getHexDigest(messageDigest.digest());
                    // The compare is case-sensitive against lowercase hex, so an expected value
                    // written in uppercase never matches, and a null expected digest always fails.
                    if (task.getMd5Digest() != null && task.getMd5Digest().equals(md5Digest)) {
                        isValidFile = true;
                    } else {
                        Log.e(LOG_TAG, "SimpleFileDownloadManager invalid file content " + request.getURI());
                    }
                } else {
                    Log.i(LOG_TAG, "SimpleFileDownloadManager" + " get download file  " + request.getURI() + "failed with status code " + statusCode);
                }

                // The callback reports success only when the status is 200 and the digest matched,
                // but data still carries the body after a mismatch.
                final boolean finalSucceed = (statusCode == HttpStatus.SC_OK);
                final boolean finalIsValidFile = isValidFile;
                final byte[] data = os.toByteArray();


                uiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        task.getObserver().onAsyncFileDownloadComplete(finalSucceed&&finalIsValidFile, task.getUrl(), data);
                    }
                });
                // This is checked after posting, so the last task's callback is still queued
                // before the loop ends.
                if (task.isStopThreadWhenFinished()) {
                    break;
                }

            } catch (Throwable e) {
                // Any failure before the post reports this task to its observer as failed, with an
                // empty array, and still honours its stop request.
                Log.w(LOG_TAG, "download file task failed", e);
                // currentTask is still null when take itself throws, for example on interrupt;
                // nothing is reported and the loop goes on.
                if (currentTask != null) {
                    final FileDownloadTask failedTask = currentTask;
                    uiThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            failedTask.getObserver().onAsyncFileDownloadComplete(false, failedTask.getUrl(), new byte[0]);
                        }
                    });
                    if (failedTask.isStopThreadWhenFinished()) {
                        break;
                    }
                }
            } finally {
                // This runs on every pass, including the one that breaks out.
                IOUtil.closeQuiet(contentStream);
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
    }
}
