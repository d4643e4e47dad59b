/*
 * Tests AutoRemind's daily reminder. init saves its settings and arms a repeating RTC_WAKEUP alarm
 * aimed at NotifyReceive. Firing that alarm posts notification 100 unless this app's SDKLauncher
 * is the top task. Unlock, boot and restart broadcasts start BusiService, and running that service
 * re-arms the alarm from the saved settings. Closing or cancelling removes the alarm. Every check
 * reads the shadow alarm manager's next scheduled alarm and the intent saved in its PendingIntent.
 */
package lyn.com.sdklib.notify;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.solvimex.sdkkit.framework.channel.plugins.SDKLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import lyn.com.sdklib.service.BusiService;

import static host.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoRemindTest {
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, the repeat interval every armed alarm is expected to
	 * have.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	/**
	 * Null when no alarm is scheduled, which the tests read as "disarmed".
	 */
	private ScheduledAlarm alarm() {
		return shadowOf(alarms).peekNextScheduledAlarm();
	}

	@Test
	public void initArmsADailyAlarmForNotifyReceiveAndSavesTheSettings() {
		// "10:00" is expected to give a trigger time at hour 10, minute 0 in the default time
		// zone.
		AutoRemind.init(true, app, "10:00", "Gift", "Come back");
		assertEquals(AlarmManager.RTC_WAKEUP, alarm().type);
		assertEquals(DAY, alarm().interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm().triggerAtTime);
		assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		Intent intent = shadowOf(alarm().operation).getSavedIntent();
		assertEquals(NotifyReceive.class.getName(), intent.getComponent().getClassName());
		// The saved settings come back as strings, with the on/off state as "true" or "false".
		Map<String, String> saved = AutoRemind.takeRemindContent(app);
		assertEquals("true", saved.get("REMIND_STATE"));
		assertEquals("10:00", saved.get("REMIND_TIME"));
		assertEquals("Gift", saved.get("REMIND_TITLE"));
		assertEquals("Come back", saved.get("REMIND_CONTENT"));
		// Re-initialising with a new title replaces the pending alarm, so the next alarm's intent
		// carries "New gift" under the title extra.
		AutoRemind.init(true, app, "10:00", "New gift", "Come back");
		assertEquals("New gift", shadowOf(alarm().operation).getSavedIntent().getStringExtra("lyn.com.sdklib_NOTIFICATION_TITLE"));
	}

	@Test
	public void aTimeNotInHhMmArmsAndSavesNothing() {
		// "9:00" has a one-digit hour, so nothing is armed and no time is saved.
		AutoRemind.init(true, app, "9:00", "Gift", "Come back");
		assertNull(alarm());
		assertNull(AutoRemind.takeRemindContent(app).get("REMIND_TIME"));
	}

	@Test
	public void theAlarmPostsNotification100ThatOpensTheMainActivityUnlessThisAppIsOnTop() throws Exception {
		AutoRemind.init(true, app, "10:00", "Gift", "Come back");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app.getPackageName(), SDKLauncher.class.getName());
		// The one running task has this package's SDKLauncher on top, which counts as the game
		// being in front.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		alarm().operation.send();
		// The alarm's broadcast is delivered on the main looper, so idle() is needed before
		// checking for the notification.
		idle();
		assertNull(shadowOf(nm).getNotification(100));

		// The shadow was given a list holding this same task object, so changing its top activity
		// makes another app appear in front.
		task.topActivity = new ComponentName("other.app", "other.app.Main");
		alarm().operation.send();
		idle();
		Notification notification = shadowOf(nm).getNotification(100);
		assertEquals("Gift", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// Tapping the notification opens this app's SDKLauncher.
		assertEquals(new ComponentName(app, SDKLauncher.class), tap.getComponent());
	}

	@Test
	public void unlockBootAndRestartStartBusiServiceWhichReArmsTheSavedReminder() {
		AutoRemind.init(true, app, "10:00", "Gift", "Come back");
		// The settings stay saved after cancelRemind, but no alarm remains.
		AutoRemind.cancelRemind(app);
		Intent service = null;
		for (String action : new String[]{Intent.ACTION_USER_PRESENT, Intent.ACTION_BOOT_COMPLETED,
				"lyn.com.sdklib.notify.action.restart.service"}) {
			app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
			idle();
			service = shadowOf(app).getNextStartedService();
			assertEquals(BusiService.class.getName(), service.getComponent().getClassName());
		}
		// The broadcasts themselves arm nothing. Re-arming happens only once BusiService runs.
		assertNull(alarm());
		// Runs the service with the last started intent (the restart one). Its start command arms
		// the alarm again with the saved title.
		Robolectric.buildService(BusiService.class, service).create().startCommand(0, 1);
		assertEquals("Gift", shadowOf(alarm().operation).getSavedIntent().getStringExtra("lyn.com.sdklib_NOTIFICATION_TITLE"));
	}

	@Test
	public void closingOrCancellingRemovesTheAlarm() {
		AutoRemind.init(true, app, "10:00", "Gift", "Come back");
		// init with false removes the alarm and saves the state as "false".
		AutoRemind.init(false, app, "10:00", "Gift", "Come back");
		assertNull(alarm());
		assertEquals("false", AutoRemind.takeRemindContent(app).get("REMIND_STATE"));
		AutoRemind.init(true, app, "10:00", "Gift", "Come back");
		AutoRemind.cancelRemind(app);
		assertNull(alarm());
	}

	@Test
	public void remindBelowTenArmsADailyAlarmAndTenOrMoreCancelsIt() {
		Calendar time = Calendar.getInstance();
		AutoRemind.remind(9, app, time, "Gift", "Come back");
		// Below 10 the alarm fires exactly at the given time and repeats daily.
		assertEquals(time.getTimeInMillis(), alarm().triggerAtTime);
		assertEquals(DAY, alarm().interval);
		// At 10 the alarm is cancelled, and a null time is accepted on that path.
		AutoRemind.remind(10, app, null, "Gift", "Come back");
		assertNull(alarm());
	}
}
