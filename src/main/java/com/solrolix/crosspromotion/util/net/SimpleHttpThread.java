/*
 * Runs HTTP POSTs on one daemon worker thread fed by a blocking queue. postAsyncRequest queues a
 * task from any thread, and run takes tasks in FIFO order, posts each body as UTF-8, and passes
 * the outcome to the task's observer on the main thread through UIThreadExecutor. init must be
 * called once to start the worker; tasks queued before that wait in the queue. A task marked
 * stopThreadWhenFinished ends the loop after its callback is scheduled, so any tasks queued behind
 * it are left unrun.
 */
package com.solrolix.crosspromotion.util.net;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * A single worker that posts queued bodies one at a time, in the order they were posted.
 */
public class SimpleHttpThread extends Thread {
    public static final String LOG_TAG = "SimpleHttpThread";

    private static class HttpTask {
        String url;
        String body;
        SimpleHttpObserver observer;
        boolean stopThreadWhenFinished;
    }

    /**
     * The queue has no set bound, so put does not block callers in practice.
     */
    private LinkedBlockingQueue<HttpTask> tasksQueue = new LinkedBlockingQueue<HttpTask>();

    private UIThreadExecutor uiThreadExecutor = new UIThreadExecutor();

    public void postAsyncRequest(String url, String body, SimpleHttpObserver observer, boolean stopThreadWhenFinished) {
        HttpTask task = new HttpTask();
        task.url = url;
        task.body = body;
        task.observer = observer;
        task.stopThreadWhenFinished = stopThreadWhenFinished;
        try {
            tasksQueue.put(task);
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "put http post task failed");
        }
    }

    public void init() {
        // As a daemon, this thread does not keep the process alive, since the loop itself never
        // ends on its own.
        setDaemon(true);
        start();
    }

    public void run() {
        while (true) {
            HttpTask task = null;
            // These are reset on every loop, so a failed or non-200 post reports succeed false
            // with an empty array, never null.
            byte[] data = new byte[0];
            boolean succeed = false;
            DefaultHttpClient client = null;
            try {
                task = tasksQueue.take();
                HttpParams httpParams = new BasicHttpParams();
                // The 10 s connect and 10 s read timeouts limit how long one unresponsive request
                // holds up the tasks behind it.
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                HttpPost request = new HttpPost(task.url);
                request.setEntity(new StringEntity(task.body, "UTF-8"));
                client = new DefaultHttpClient(httpParams);
                HttpResponse response = client.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    data = EntityUtils.toByteArray(response.getEntity());
                    succeed = true;
                } else {
                    Log.i(LOG_TAG, "post " + task.url + " failed with status code " + statusCode);
                }
            } catch (Throwable e) {
                Log.w(LOG_TAG, "http post task failed", e);
            } finally {
                if (client != null) {
                    // Each task gets its own client, which is shut down here to release its
                    // connections.
                    client.getConnectionManager().shutdown();
                }
            }
            // task is still null only when take() itself failed, so there is nothing to report and
            // the loop waits again.
            if (task == null) {
                continue;
            }
            // These final copies are captured by the runnable that runs later on the main thread.
            final HttpTask finalTask = task;
            final boolean finalSucceed = succeed;
            final byte[] finalData = data;
            uiThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (finalTask.observer != null) {
                        finalTask.observer.onAsyncHttpComplete(finalSucceed, finalData);
                    }
                }
            });
            // This is checked after the callback is scheduled, so the stopping task still reports
            // its result.
            if (task.stopThreadWhenFinished) {
                break;
            }
        }
    }
}
