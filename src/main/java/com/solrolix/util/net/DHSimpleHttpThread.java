/*
 * Runs form-encoded HTTP POSTs one at a time on a daemon worker thread. Callers queue requests
 * with postAsyncRequest after init has started the thread. run takes tasks in FIFO order and sends
 * each with a fresh client. It passes the outcome to httpComplete, which posts the observer call
 * through DHUIThreadExecutor.
 */
package com.solrolix.util.net;

import android.util.Log;

import com.solrolix.pay.util.Purchase;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DHSimpleHttpThread extends Thread {
	public static final String LOG_TAG = "DHSimpleHttpThread";

	private LinkedBlockingQueue<DHHttpTask> tasksQueue = new LinkedBlockingQueue<DHHttpTask>();

	private DHUIThreadExecutor uiThreadExecutor = new DHUIThreadExecutor();

	public void httpComplete(final DHHttpTask task,
			final boolean succeed, final String result) {
		uiThreadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// With a null observer the result is simply dropped.
				if (task.getObserver() != null) {
					task.getObserver().onAsyncHttpComplete(task.getUrl(), succeed, result, task.getPurchase());
				}
			}
		});
		
	}

	public void init() {
		setDaemon(true);
		start();
	}

	public void postAsyncRequest(final String url,List<BasicNameValuePair> value,
			Purchase purchase, DHSimpleHttpObserver observer) {
		DHHttpTask task = new DHHttpTask();
		task.setUrl(url);
		task.setPurchase(purchase);
		
		try {
			// If encoding fails, the task is still queued with no entity, so the POST goes out
			// without a body.
			task.setEntity(new UrlEncodedFormEntity(value,"utf-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(LOG_TAG, "UnsupportedEncodingException");
		}
		task.setObserver(observer);
		try {
			tasksQueue.put(task);
		} catch (InterruptedException e) {
			Log.e(LOG_TAG, "put http post task failed");
		}
	}

	@Override
	public void run() {
		while (true) {
			String result = "";
			DHHttpTask task = null;
			HttpClient client = null;
			try {
				task = tasksQueue.take();
				
				client = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(task.getUrl());
				httppost.setEntity(task.getEntity());
				HttpResponse response = client.execute(httppost);
				int responseCode = response.getStatusLine().getStatusCode();
				boolean succeed = false;
				// Only status 200 counts as success; any other code, even 201 or 204, is reported
				// as failure with an empty result.
				if (responseCode == 200) {
					succeed = true;
				}
				if (!succeed) {
					Log.e(LOG_TAG, "http post failed with status code "
							+ responseCode);
				} else {
					result = EntityUtils.toString(response.getEntity(),"utf-8");
				}
	
				httpComplete(task, succeed, result);
			} catch (Throwable e) {
				// Any exception, including a failed body read, is reported as failure with an
				// empty string, and the loop moves on to the next task.
				Log.e(LOG_TAG, "http post task failed");
				httpComplete(task,  false,"");
			} finally {
				if (client != null) {
					// Each task has its own client, shut down here so its connections are released
					// on every path.
					client.getConnectionManager().shutdown();
				}
			}
		}
	}
}
