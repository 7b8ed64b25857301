/*
 * Schedules text reminders through AlarmManager and shows them as system notifications when an
 * alarm fires while the app is not in front. init must run first, because addLocalNotification
 * reads the stored Activity to build its intent and get the alarm service. Each alarm carries its
 * text and a sequence id as extras. NotificationReceiver reads them back, checks the top task, and
 * posts a notification that reopens the app's launch activity.
 */
package com.solrolix.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LocalNotification {

	private static final String TAG = "LocalNotification";
	private static Activity _context;
	private static GLSurfaceView _glSurfaceView;
	private native static void init(Context c, GLSurfaceView glSurfaceView);

	/**
	 * Used as both the PendingIntent request code and the notification id; each scheduled alarm
	 * takes the next value, so separate alarms don't overwrite each other's PendingIntent.
	 */
	static int id = 0;
	// 提醒间隔时间毫秒
	private static final int INTERVAL = 15000;

	public static void init(Activity c, GLSurfaceView glSurfaceView) {
		_context = c;
		_glSurfaceView = glSurfaceView;
		Log.d(TAG, "init");
	}

	/**
	 * date must match yyyy-MM-dd HH:mm:ss in the default time zone. interval is in seconds, so 60
	 * repeats every 60000 ms, while zero or a negative value sets a single alarm. A date that
	 * can't be parsed is logged and nothing is scheduled.
	 */
	public static void addLocalNotification(String date, String text, int interval) {
		Date when;
		try {
			when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		} catch (ParseException e) {
			Log.e(TAG, "addLocalNotification: cannot parse date " + date);
			return;
		}
		Intent intent = new Intent(_context, NotificationReceiver.class);
		intent.putExtra("text", text);
		intent.putExtra("id", id);
		PendingIntent operation = PendingIntent.getBroadcast(_context, id++, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		if (interval > 0) {
			// The 1000L multiplier makes the product a long, so a large number of seconds cannot
			// overflow int.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, when.getTime(), interval * 1000L, operation);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTime(), operation);
		}
		Log.d(TAG, "addLocalNotification at " + date + ", interval " + interval);
    }

	public static class NotificationReceiver extends BroadcastReceiver {
		private int notificationId;

		@Override
		public void onReceive(Context context, Intent intent) {
			notificationId = intent.getIntExtra("id", 0);
			// Skipped when this app's package owns the top task, so nothing is posted while the
			// user is already in the app.
			if (!isTopActivity(context)) {
				shownotification(context, intent.getStringExtra("text"));
			}
		}

		@SuppressLint("NewApi")
		public void shownotification(Context context,String s) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			ApplicationInfo info = context.getApplicationInfo();
			CharSequence appName = context.getPackageManager().getApplicationLabel(info);
			notificationManager.createNotificationChannel(new NotificationChannel(TAG, appName, NotificationManager.IMPORTANCE_DEFAULT));
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Notification notification = new Notification.Builder(context, TAG)
					.setSmallIcon(info.icon)
					.setContentTitle(appName)
					.setContentText(s)
					.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
					.setAutoCancel(true)
					.build();
			// Reusing the alarm's id means each firing of a repeating alarm replaces its earlier
			// notification instead of adding another.
			notificationManager.notify(notificationId, notification);
		}

		/**
		 * True only when the first entry from getRunningTasks(1) has its top activity in this
		 * package; an empty list gives false.
		 */
		protected boolean isTopActivity(Context context) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			int flag = 0;
			String packageName = context.getPackageName();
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
