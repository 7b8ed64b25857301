/*
 * Downloads files one at a time into memory on a daemon worker thread and checks each against an
 * expected MD5 hex digest. downloadFileToMemoryAsync queues a task. run takes it and fetches it
 * with a GET under 10-second connect and read timeouts. It hashes the bytes while buffering them,
 * then posts the observer callback through UIThreadExecutor. A task can ask the worker to exit
 * once it is done; tasks still queued after that are never processed.
 */
package com.solrolix.util.net;

import android.util.Log;

import com.solrolix.util.IOUtil;
import com.solrolix.util.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class SimpleFileDownloadThread extends Thread {
	public static final String LOG_TAG = "SimpleFileDownloadThread";
	/**
	 * Chunk size in bytes for both buffering and hashing.
	 */
	public static final int BYTES_BLOCK = 1024;

	private LinkedBlockingQueue<FileDownloadTask> tasksQueue = new LinkedBlockingQueue<FileDownloadTask>();

	private UIThreadExecutor uiThreadExecutor = new UIThreadExecutor();

	/**
	 * md5Digest must be lowercase hex to match, because getHexDigest formats with %02x; a null
	 * digest makes every download report failure.
	 */
	public void downloadFileToMemoryAsync(String url, String md5Digest,
			SimpleFileDownloadObserver observer, boolean stopThreadWhenFinished) {
		FileDownloadTask task = new FileDownloadTask();
		task.setUrl(url);
		task.setMd5Digest(md5Digest);
		task.setObserver(observer);
		task.setStopThreadWhenFinished(stopThreadWhenFinished);
		try {
			tasksQueue.put(task);
		} catch (InterruptedException e) {
			Log.e(LOG_TAG, "put download file task failed");
		}
	}

	public void init() {
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		while (true) {
			InputStream content = null;
			FileDownloadTask currentTask = null;
			DefaultHttpClient client = null;
			try {
				final FileDownloadTask task = tasksQueue.take();
				currentTask = task;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams
						.setConnectionTimeout(httpParameters, 10000);

				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				client = new DefaultHttpClient(httpParameters);
				MessageDigest digest = MessageDigest.getInstance("MD5");
				
				Log.i(LOG_TAG, "start to download " + task.getUrl());
				HttpGet request = new HttpGet(task.getUrl());
				HttpResponse response = client.execute(request);
				int responseCode = response.getStatusLine().getStatusCode();
				boolean succeed = false;
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte buffer[] = null;
				if (responseCode == 200) {
					succeed = true;
				}
				boolean isValidFile = false;
				if (succeed) {
					buffer = new byte[BYTES_BLOCK];
					content = response.getEntity().getContent();
					int nReaded = 0;
					// Each chunk goes into both the memory buffer and the digest, so the body is
					// read only once.
					while ((nReaded = content.read(buffer, 0, BYTES_BLOCK)) > 0) {
						result.write(buffer, 0, nReaded);
						digest.update(buffer, 0, nReaded);
					}

					byte md5Buffer[] = digest.digest();
					String resultStr = MD5Util.getHexDigest(md5Buffer);
					String expectedResult = task.getMd5Digest();
					// The comparison is case-sensitive, so an uppercase expected digest never
					// matches.
					isValidFile = (expectedResult != null && expectedResult
							.equals(resultStr));
					if (isValidFile == false) {
						Log.e(LOG_TAG, "SimpleFileDownloadManager invalid file content " + request.getURI());
					}
					
				} else {
					Log.i(LOG_TAG, "SimpleFileDownloadManager get download file  "
							+ request.getURI() + "failed with status code " + responseCode);
				}

				// Copied into final locals so the anonymous Runnable can capture them; after a
				// non-200 response the array is empty.
				final byte finalResult[] = result.toByteArray();
				final boolean finalSucceed = succeed;
				final boolean finalIsValidFile = isValidFile;
				uiThreadExecutor.execute(new Runnable() {

					@Override
					public void run() {
						// Success needs both a 200 status and a matching digest; the bytes are
						// still delivered when the digest check fails.
						task.getObserver().onAsyncFileDownloadComplete(
								finalSucceed && finalIsValidFile, task.getUrl(),
								finalResult);
					}
				});

				// The stop request ends the loop only after the callback has been queued.
				if (task.isStopThreadWhenFinished()) {
					break;
				}
			} catch (Throwable e) {
				Log.w(LOG_TAG, "download file task failed", e);
				// A task that fails before its callback is posted is reported as failed, with an
				// empty array, and its stop request still ends the loop.
				if (currentTask != null) {
					final FileDownloadTask failedTask = currentTask;
					uiThreadExecutor.execute(new Runnable() {

						@Override
						public void run() {
							failedTask.getObserver().onAsyncFileDownloadComplete(false,
									failedTask.getUrl(), new byte[0]);
						}
					});
					if (failedTask.isStopThreadWhenFinished()) {
						break;
					}
				}
			} finally {
				// The stream and client are released after every task, including the one whose
				// break ends the thread.
				IOUtil.closeQuiet(content);
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
		}
	}
}
