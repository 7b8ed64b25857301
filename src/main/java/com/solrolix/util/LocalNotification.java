package com.solrolix.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.List;

public class LocalNotification {

	private static final String TAG = "LocalNotification";
	private static Activity _context;
	private static GLSurfaceView _glSurfaceView;
	/**
	 * Calls with an Activity resolve to the more specific public init below, not to this native
	 * overload.
	 */
	private native static void init(Context c, GLSurfaceView glSurfaceView);

	static int id = 0;
	// 提醒间隔时间毫秒
	private static final int INTERVAL = 15000;

	/**
	 * Keeps the activity and view in static fields; each call replaces the previous values.
	 */
	public static void init(Activity c, GLSurfaceView glSurfaceView) {
		_context = c;
		_glSurfaceView = glSurfaceView;
		Log.d(TAG, "init");
	}

	public static void addLocalNotification(String date, String text, int interval) {
    }

	public static class NotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}

		@SuppressLint("NewApi")
		public void shownotification(Context context,String s) {
		}

		/**
		 * True only when the package of the top task's activity equals this app's package; an
		 * empty task list gives false.
		 */
		protected boolean isTopActivity(Context context) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			int flag = 0;
			String packageName = context.getPackageName();
			// Asks for at most one task, the most recent one.
			List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
			if (list.size() > 0) {
				Log.d("test", "---------------\ufffd\ufffd\ufffd\ufffd-----------"+ 
						list.get(0).topActivity.getPackageName());
				if (packageName.equals(list.get(0).topActivity.getPackageName())) {
					flag = 1;
				}
			}
			return flag != 0;
		}
	}
	
}
