/*
 * Tests the notification service and alarm receiver by calling MyIntentService's request methods,
 * or MyReceiver directly, and then delivering the queued service intents. This runs the whole path
 * to the posted notification without a real system. Known apps, priorities, usage details, page
 * size and timestamps are seeded in the default shared preferences, and each test reads back what
 * the service wrote there. Results are read by clicking the notification's icons and arrows and
 * recording what they start. The same class also checks the usage score arithmetic, string
 * splitting, app sorting and log file output.
 */
package com.norvator.tools.notificationlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvator.util.Logger;
import com.norvator.util.StringSplitter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	/**
	 * This is the broadcast action that the alarm carries. The service that the broadcast starts
	 * uses a separately spelled action, which the enable test checks.
	 */
	private static final String CHECK = "com.norvator.tools.NotificationLauncher.ACTION_BACKGROUNDCHECK";
	/**
	 * Whole days since the epoch in UTC, for example 86400000 ms per day, taken once when the
	 * class loads. It is used to build usage detail strings that are relative to today.
	 */
	private static final long DAY = System.currentTimeMillis() / 86400000L;

	private Application context;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		context = TestSupport.app();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Installs app0..app(n-1) as known apps, app(i) with priority 10*(i+1). */
	private void knownApps(int count) {
		SharedPreferences.Editor edit = prefs.edit();
		HashSet<String> known = new HashSet<>();
		for (int i = 0; i < count; i++) {
			TestSupport.installApp("com.example.app" + i, "App " + i);
			known.add("com.example.app" + i);
			edit.putLong("NotificationLauncher.KnownAppPriority" + "com.example.app" + i, 10 * (i + 1));
		}
		// The set of known apps and all priorities are written in one apply, after the loop.
		edit.putStringSet("NotificationLauncher.KnownApps", known).apply();
	}

	/**
	 * Keeps the order of the numbers given, so apps(9, 8) expects app9 before app8.
	 */
	private static List<String> apps(int... numbers) {
		List<String> result = new ArrayList<>();
		for (int number : numbers) {
			result.add("com.example.app" + number);
		}
		return result;
	}

	/** Clicks every icon of the notification; an app icon gives its package, a LaunchActivity icon "launch:" + its package. */
	private List<String> clickIcons() {
		ViewGroup icons = TestSupport.notificationIcons(TestSupport.notification());
		List<String> opened = new ArrayList<>();
		for (int i = 0; i < icons.getChildCount(); i++) {
			icons.getChildAt(i).performClick();
			// Each click must have started exactly one activity; if none was started, the next
			// line fails with a NullPointerException.
			Intent started = shadowOf(context).getNextStartedActivity();
			// A LaunchActivity start is told apart by its component class name, and it carries the
			// target package as an extra.
			if (LaunchActivity.class.getName().equals(started.getComponent().getClassName())) {
				opened.add("launch:" + started.getStringExtra("com.norvator.tools.notificationlauncher.packagename"));
			} else {
				assertEquals(Intent.ACTION_MAIN, started.getAction());
				opened.add(started.getComponent().getPackageName());
			}
		}
		return opened;
	}

	private View arrow(int id) {
		// The notification's RemoteViews are applied to a fresh parent on each call, so the views
		// always match the last posted notification. Clicking one fires the pending intent set on
		// it.
		return TestSupport.notification().contentView.apply(context, new FrameLayout(context)).findViewById(id);
	}

	private void press(int id) {
		// The arrow must be visible before it is pressed, so a hidden arrow at the end of the list
		// cannot be pressed without notice.
		View arrow = arrow(id);
		assertEquals(View.VISIBLE, arrow.getVisibility());
		arrow.performClick();
		TestSupport.deliverServiceIntents();
	}

	private void forceUpdate() {
		MyIntentService.requestForceUpdate(context);
		TestSupport.deliverServiceIntents();
	}

	private void broadcast(String action) {
		// The receiver is called directly, and the service intents it starts are handled at once.
		new MyReceiver().onReceive(context, new Intent(action));
		TestSupport.deliverServiceIntents();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Removes every posted notification, so a later notification() check only sees what the next
	 * update posts.
	 */
	private void clearNotification() {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	@Test
	public void forceUpdateShowsBestPageAndArrowsPageThroughIt() {
		// Ten apps get priorities 10 to 100, so app9 ranks first and app0 last, and pages hold 4
		// icons.
		knownApps(10);
		prefs.edit().putInt("NotificationLauncher.Currentperpage", 4).apply();

		forceUpdate();
		assertEquals(apps(9, 8, 7, 6), clickIcons());
		assertEquals(View.INVISIBLE, arrow(R.id.notificationleftarrow).getVisibility());

		// Moving right from position 0 by a page of 4 gives position 4, which shows app5 to app2.
		press(R.id.notificationrightarrow);
		assertEquals(apps(5, 4, 3, 2), clickIcons());
		assertEquals(4, prefs.getInt("NotificationLauncher.Currentposition", -1));

		// A further 4 would reach 8, but the last full page starts at 10 - 4 = 6. The position
		// stops there, showing app3 to app0 and hiding the right arrow.
		press(R.id.notificationrightarrow);
		assertEquals(apps(3, 2, 1, 0), clickIcons());
		assertEquals(6, prefs.getInt("NotificationLauncher.Currentposition", -1));
		assertEquals(View.INVISIBLE, arrow(R.id.notificationrightarrow).getVisibility());

		// Left moves back by 4 from 6 to 2.
		press(R.id.notificationleftarrow);
		assertEquals(apps(7, 6, 5, 4), clickIcons());
		assertEquals(2, prefs.getInt("NotificationLauncher.Currentposition", -1));

		// A forced update keeps the current page as long as ShiftTime is not a minute in the past.
		forceUpdate();
		assertEquals(apps(7, 6, 5, 4), clickIcons());

		// With ShiftTime a minute ago, the next update returns to position 0 and the best page.
		prefs.edit().putLong("NotificationLauncher.ShiftTime", System.currentTimeMillis() - 60000).apply();
		forceUpdate();
		assertEquals(apps(9, 8, 7, 6), clickIcons());
		assertEquals(0, prefs.getInt("NotificationLauncher.Currentposition", -1));
	}

	@Test
	public void backgroundCheckAlarmRecordsForegroundAppWhileScreenIsOnAndRollsDayOnce() {
		knownApps(2);
		// Two uses yesterday, with nothing recorded today.
		String details = (DAY - 1) + " 2 ";
		prefs.edit().putString("NotificationLauncher.KnownAppDetailscom.example.app0", details).apply();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("app1", 1, new String[] {"com.example.app1"});
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
		PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		// With the screen off, the check still rolls the day. app0's two uses from yesterday now
		// score 29 * 2 = 58, app1 keeps its seeded 20, and a notification is posted.
		shadowOf(power).setIsInteractive(false);
		shadowOf(power).setIsScreenOn(false);
		broadcast(CHECK);
		assertEquals(DAY, prefs.getLong("NotificationLauncher.CurrentDay", 0));
		assertEquals(29 * 2, prefs.getLong("NotificationLauncher.KnownAppPrioritycom.example.app0", 0));
		assertEquals(20, prefs.getLong("NotificationLauncher.KnownAppPrioritycom.example.app1", 0));
		assertNotNull(TestSupport.notification());

		// The priority is set to 7 by hand to show that a second check on the same day does not
		// recompute app0.
		prefs.edit().putLong("NotificationLauncher.KnownAppPrioritycom.example.app0", 7).apply();
		shadowOf(power).setIsInteractive(true);
		shadowOf(power).setIsScreenOn(true);
		broadcast(CHECK);
		assertEquals(7, prefs.getLong("NotificationLauncher.KnownAppPrioritycom.example.app0", 0));
		// With the screen on, the foreground app1 is recorded once today, giving 30 * 5 = 150, and
		// it becomes the last ticked app.
		assertEquals(30 * 5, prefs.getLong("NotificationLauncher.KnownAppPrioritycom.example.app1", 0));
		assertEquals("com.example.app1", prefs.getString("NotificationLauncher.LastTickedApp", null));
	}

	@Test
	public void backgroundCheckRefreshesEverySizeOverPerPageMinutesCappedAtThreeOrAlwaysOnOnePage() {
		knownApps(10);
		shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		// {per page, minutes to wait}: 10/4 = 2, 10/2 = 5 capped at 3, 10 fit one page so 0
		int[][] cases = {{4, 2}, {2, 3}, {10, 0}};
		for (int[] perPageAndDelay : cases) {
			// Each case first checks one second before its wait has passed, expecting no
			// notification, and then checks exactly at the wait, expecting one.
			long delay = perPageAndDelay[1] * 60000L;
			prefs.edit().putInt("NotificationLauncher.Currentperpage", perPageAndDelay[0]).apply();
			// With a wait of 0, any time qualifies, so the too-early step is skipped.
			if (delay > 0) {
				clearNotification();
				prefs.edit().putLong("NotificationLauncher.LastTimeNotifUpdated", System.currentTimeMillis() - delay + 1000).apply();
				MyIntentService.requestBackgroundCheck(context);
				TestSupport.deliverServiceIntents();
				assertNull("per page " + perPageAndDelay[0], TestSupport.notification());
			}
			clearNotification();
			prefs.edit().putLong("NotificationLauncher.LastTimeNotifUpdated", System.currentTimeMillis() - delay).apply();
			MyIntentService.requestBackgroundCheck(context);
			TestSupport.deliverServiceIntents();
			assertNotNull("per page " + perPageAndDelay[0], TestSupport.notification());
		}
	}

	@Test
	public void bootAndPackageReplacedRearmAlarmAndUpdateOnlyWhenEnabled() {
		// Both actions must behave the same. The notification is cleared at the end of each pass,
		// so the next pass starts without one.
		for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
			prefs.edit().putBoolean("NotificationLauncher.enabled", false).apply();
			broadcast(action);
			// On the second pass this also means the alarm armed by the first pass is no longer
			// scheduled.
			assertTrue(alarms().getScheduledAlarms().isEmpty());
			assertNull(TestSupport.notification());

			prefs.edit().putBoolean("NotificationLauncher.enabled", true).apply();
			long before = System.currentTimeMillis();
			broadcast(action);
			ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
			assertEquals(AlarmManager.RTC, alarm.type);
			assertEquals(60000L, alarm.interval);
			// The first trigger must be a minute after the broadcast. It is bracketed between the
			// time before the broadcast and now, both plus 60 seconds, because the exact time is
			// not known.
			assertTrue(alarm.triggerAtTime >= before + 60000L && alarm.triggerAtTime <= System.currentTimeMillis() + 60000L);
			assertEquals(CHECK, shadowOf(alarm.operation).getSavedIntent().getAction());
			assertNotNull(TestSupport.notification());
			clearNotification();
		}
	}

	@Test
	public void enableArmsAlarmThatReachesReceiverAndPostsNotificationDisableCancelsBoth() {
		MyIntentService.requestEnable(context);
		TestSupport.deliverServiceIntents();
		assertNotNull(TestSupport.notification());
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		// Enabling arms exactly one alarm.
		assertEquals(1, scheduled.size());

		// Robolectric does not route broadcasts to manifest receivers, so the alarm's broadcast is handed to MyReceiver as the system would
		assertTrue(shadowOf(scheduled.get(0).operation).isBroadcast());
		new MyReceiver().onReceive(context, shadowOf(scheduled.get(0).operation).getSavedIntent());
		// The receiver turns the alarm's broadcast into a service start with the background check
		// action.
		assertEquals("com.norvator.tools.notificationlauncher.action.BACKGROUNDCHECK", shadowOf(context).getNextStartedService().getAction());

		MyIntentService.requestDisable(context);
		TestSupport.deliverServiceIntents();
		assertNull(TestSupport.notification());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void withoutConfigurationAfterAWeekIconsAlternateBetweenLaunchActivityAndApp() {
		knownApps(2);
		// The first check was eight days ago, so more than a week has passed.
		prefs.edit().putLong("NotificationLauncher.FirstTimeDayChecked", DAY - 8).apply();

		forceUpdate();
		// Updates alternate between LaunchActivity icons and direct app icons. app1, with priority
		// 20, comes before app0, with priority 10, each time.
		assertEquals(Arrays.asList("launch:com.example.app1", "launch:com.example.app0"), clickIcons());
		forceUpdate();
		assertEquals(apps(1, 0), clickIcons());
		forceUpdate();
		assertEquals(Arrays.asList("launch:com.example.app1", "launch:com.example.app0"), clickIcons());

		// Saving the configuration starts a service, and once that is handled the icons open the
		// apps directly on every later update.
		LaunchActivity.saveConfiguration(context);
		TestSupport.deliverServiceIntents();
		assertEquals(apps(1, 0), clickIcons());
		forceUpdate();
		assertEquals(apps(1, 0), clickIcons());
	}

	@Test
	public void loggerWritesToLogcatAndToTimestampedFile() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "KCOLogTool");
		// mkdirs returns true only if the folder did not exist, so the single file found later
		// must have come from this logger.
		assertTrue(folder.mkdirs());
		TestSupport.resetStatics();
		// The file name has a precision of one second, so the name built from either time before
		// or after init is accepted if the second changes in between.
		Calendar before = Calendar.getInstance();
		Logger.initLogger(true, "name");
		Calendar after = Calendar.getInstance();
		Logger.log("ServiceTest", "hello file");

		assertEquals("hello file", ShadowLog.getLogsForTag("ServiceTest").get(0).msg);
		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName(), Arrays.asList(logName(before), logName(after)).contains(files[0].getName()));
		// Only the end of the line is checked: the tag and message separated by tabs, then a
		// newline. What comes before them is not compared.
		assertTrue(new String(Files.readAllBytes(files[0].toPath())).endsWith("\tServiceTest\thello file\n"));
	}

	private static String logName(Calendar c) {
		// Calendar.MONTH starts at 0, so 1 is added, and no field is zero padded. For example,
		// March becomes 3 and a 9 o'clock hour stays "9".
		return "name" + c.get(Calendar.YEAR) + "_" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.DAY_OF_MONTH) + "_"
				+ c.get(Calendar.HOUR_OF_DAY) + "_" + c.get(Calendar.MINUTE) + "_" + c.get(Calendar.SECOND) + ".txt";
	}

	@Test
	public void scoresSplittingAndSortingRules() {
		UsageScoreTracker tracker = new UsageScoreTracker(null);
		// A usage recorded with true adds 5 to today's count and one with false adds 1. Today
		// weighs 30, so the totals are 150 and then 180.
		tracker.recordUsage(true);
		assertEquals(30 * 5, tracker.getWeightedTotal());
		tracker.recordUsage(false);
		assertEquals(30 * 6, tracker.getWeightedTotal());
		// Weights fall by one per day, from 30 today to 1 for the day 29 days back, so 60 + 29 + 4
		// = 93. The 9 uses 30 days back are dropped.
		assertEquals(30 * 2 + 29 * 1 + 1 * 4, new UsageScoreTracker(DAY + " 2 " + (DAY - 1) + " 1 " + (DAY - 29) + " 4 " + (DAY - 30) + " 9").getWeightedTotal());
		UsageScoreTracker older = new UsageScoreTracker((DAY - 3) + " 4");
		assertEquals(27 * 4, older.getWeightedTotal());
		// Days without usage are written as 0 from today backwards, and the text parses back to
		// the same text.
		assertTrue(older.toString().startsWith(DAY + " 0 " + (DAY - 1) + " 0 " + (DAY - 2) + " 0 " + (DAY - 3) + " 4 " + (DAY - 4) + " 0 "));
		assertEquals(older.toString(), new UsageScoreTracker(older.toString()).toString());

		// Empty pieces are dropped, a null string gives an empty list, and null separators keep
		// the whole string as one piece.
		assertEquals(Arrays.asList("a", "b"), new StringSplitter(",,a,,b,").split(new char[] {','}));
		assertEquals(Arrays.asList(), new StringSplitter(null).split(new char[] {','}));
		assertEquals(Arrays.asList("a,b"), new StringSplitter("a,b").split(null));

		knownApps(4);
		// app0 is raised to 35 and ranks between app3 (40) and app1 (20). app2 (30) is excluded.
		// app7 is known but was never installed.
		prefs.edit().putLong("NotificationLauncher.KnownAppPrioritycom.example.app0", 35)
				.putStringSet("NotificationLauncher.ExcludedApps", new HashSet<>(apps(2)))
				.putStringSet("NotificationLauncher.KnownApps", new HashSet<>(apps(0, 1, 2, 3, 7))).apply();
		// With false, the uninstalled app7 comes last and app2 is missing. With true, app7 is left
		// out as well.
		assertEquals(apps(3, 0, 1, 7), packages(ApplicationRepository.getSortedApps(context, false)));
		assertEquals(apps(3, 0, 1), packages(ApplicationRepository.getSortedApps(context, true)));
	}

	private static List<String> packages(List<?> sorted) {
		List<String> result = new ArrayList<>();
		for (Object app : sorted) {
			result.add(((ApplicationData) app).getPackageName());
		}
		return result;
	}
}
