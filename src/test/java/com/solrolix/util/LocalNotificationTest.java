/*
 * Tests LocalNotification against Robolectric's AlarmManager and NotificationManager. A date in
 * "yyyy-MM-dd HH:mm:ss" form schedules an alarm with the given text and a repeat interval in
 * seconds. Firing each alarm must post its text as a notification.
 */
package com.solrolix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.solrolix.cd2.Game;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void notificationsAreScheduledAndEachIsPostedWhenItFires() throws Exception {
		Game.start();
		// The time is one hour ahead, with a 60-second repeat. The second notification is a day
		// ahead and does not repeat.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600000));
		LocalNotification.addLocalNotification(date, "Your crystals are ready", 60);
		LocalNotification.addLocalNotification(
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000)), "Daily gift waits", 0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(2, scheduled.size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The format keeps whole seconds only, so the expected trigger time is parsed back from
		// the same string rather than taken from now plus 3600000. 60 seconds gives 60000 ms.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime(), alarm.getTriggerAtMs());
		assertEquals(60000, alarm.getIntervalMs());
		for (ShadowAlarmManager.ScheduledAlarm each : scheduled) {
			// Firing each alarm and running the looper delivers the broadcasts that post
			// notifications. The texts are compared as a set because the order is not fixed.
			each.operation.send();
		}
		shadowOf(Looper.getMainLooper()).idle();
		Set<String> texts = new HashSet<>();
		for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications()) {
			texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
		}
		assertEquals(new HashSet<>(Arrays.asList("Your crystals are ready", "Daily gift waits")), texts);
	}

	@Test
	public void unparsableDateSchedulesNothing() {
		Game.start();
		// "tomorrow" does not parse, so no alarm may be scheduled.
		LocalNotification.addLocalNotification("tomorrow", "text", 0);
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}
}
