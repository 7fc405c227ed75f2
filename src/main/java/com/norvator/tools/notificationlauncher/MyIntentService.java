/*
 * Builds and updates one launcher notification with id 1: a row of app icons with left and right
 * arrows for paging, drawn from the sorted app list and state kept in default preferences. Callers
 * start the service through the static request methods, and each sends one action string that
 * onHandleIntent maps to a private handler. A repeating one-minute alarm, received by MyReceiver,
 * drives periodic background checks. The handlers share the current position, page size, last
 * update time and last shift time through preferences. Every handler except enable and disable
 * does nothing while the enabled flag is false.
 */
package com.norvator.tools.notificationlauncher;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.List;

import com.norvator.util.Logger;

public class MyIntentService extends IntentService {

	private static boolean started = false;
	
	public MyIntentService() {
		super("MyIntentServiceNotificationLauncher");
		Logger.initLogger(false, Constants.LOG_FILE_NAME);
	}

	/**
	 * Reloads the actual notifications based on the actual state of the preferences.
	 */
	private void refreshNotificationFromPrefs() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// When absent, the enabled flag defaults to true and the page size to 6, the same defaults
		// used by every handler here.
		if (pref.getBoolean("NotificationLauncher.enabled", true)) {
			showPage(pref.getInt("NotificationLauncher.Currentperpage", 6), ApplicationRepository.getSortedApps(this, false));
		}
	}

	/**
	 * Fills the row from currentPosition onward with at most maxApps icons, pulling the window
	 * back so the last page is full. Example: with 10 apps, 6 per page and position 6, end 11 is
	 * cut to 9 and start becomes 4, so apps 4 to 9 are shown. With fewer apps than a page, start
	 * would go negative and is clamped to 0. A null or empty list still posts the notification,
	 * with no icons and no preference writes.
	 */
	private void showNotification(int aIcon, int aNotificationId, List<ApplicationData> appList, int maxApps, int currentPosition, boolean showButtons) {

		RemoteViews layout = new RemoteViews(getPackageName(), R.layout.notification_layout);
		// Clears the icon container before the new icons are added.
		layout.removeAllViews(R.id.notificationlayout);
		if (appList != null && appList.size() > 0) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor edit = pref.edit();

			int start = currentPosition;
			int end = start + maxApps - 1;

			int size = appList.size();
			if (end >= size) {
				end = size - 1;
				start = end - maxApps + 1;
			}
			if (start < 0) {
				start = 0;
			}

			// we calculate if we need to show the notifications as launcher ads or as regular apps
			boolean rotate = false;
			boolean configok = LaunchActivity.isConfigurationCurrent(this);

			// Without a current configuration, once the first-check day is more than 7 days back,
			// a stored counter alternates. A value of 0 or less sets rotate and stores 1; a value
			// of 1 stores 0. So every second update routes icon taps through LaunchActivity
			// instead of the app.
			if (!configok) {
				// if configuration is not ok, check
				long currentDay = System.currentTimeMillis() / 86400000L;
				long firsttimeday = pref.getLong("NotificationLauncher.FirstTimeDayChecked", currentDay);
				if (currentDay - firsttimeday > 7) {
					int timetorotate = pref.getInt("NotificationLauncher.TimeToShowLaunchAds", 0);
					if (timetorotate <= 0) {
						rotate = true;
						timetorotate = 1;
					} else {
						timetorotate--;
					}
					edit.putInt("NotificationLauncher.TimeToShowLaunchAds", timetorotate);
				}
			}

			// loads the initial part to show
			for (int i = start; i <= end; i++) {
				ApplicationData data = appList.get(i);
				// Apps that can no longer be launched are skipped, so a page may hold fewer than
				// maxApps icons.
				if (data.isLaunchable(this)) {
					RemoteViews appview = new RemoteViews(getPackageName(), R.layout.appicon_remoteview);
					appview.setImageViewBitmap(R.id.appiconimageview, data.getIconBitmap(this));
					PendingIntent intent;
					if (rotate) {
						Intent launchintent = new Intent(this, LaunchActivity.class);
						launchintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						launchintent.putExtra("com.norvator.tools.notificationlauncher.packagename", data.getPackageName());
						// Using the list index as the request code keeps each icon's PendingIntent
						// distinct. With a single shared code, FLAG_UPDATE_CURRENT would give
						// every icon the last package name.
						intent = PendingIntent.getActivity(this, i, launchintent, PendingIntent.FLAG_UPDATE_CURRENT);
					} else {
						intent = PendingIntent.getActivity(this, 0, data.getLaunchIntent(this), 0);
					}
					appview.setOnClickPendingIntent(R.id.appiconimageview, intent);
					layout.addView(R.id.notificationlayout, appview);
				}
			}

			// Each arrow is hidden at its end of the list; a visible arrow sends its action back
			// to this service.
			if (start == 0) {
				layout.setViewVisibility(R.id.notificationleftarrow, View.INVISIBLE);
			} else {
				layout.setViewVisibility(R.id.notificationleftarrow, View.VISIBLE);
				Intent intent = new Intent(this, MyIntentService.class);
				intent.setAction("com.norvator.tools.notificationlauncher.action.LEFTARROWPRESSED");
				layout.setOnClickPendingIntent(R.id.notificationleftarrow, PendingIntent.getService(this, 0, intent, 0));
			}

			if (end == size - 1) {
				layout.setViewVisibility(R.id.notificationrightarrow, View.INVISIBLE);
			} else {
				layout.setViewVisibility(R.id.notificationrightarrow, View.VISIBLE);
				Intent intent = new Intent(this, MyIntentService.class);
				intent.setAction("com.norvator.tools.notificationlauncher.action.RIGHTARROWPRESSED");
				layout.setOnClickPendingIntent(R.id.notificationrightarrow, PendingIntent.getService(this, 0, intent, 0));
			}
			// Saving the clamped start, not the requested position, keeps later paging in step
			// with what is on screen.
			edit.putInt("NotificationLauncher.Currentposition", start);
			edit.putLong("NotificationLauncher.LastTimeNotifUpdated", System.currentTimeMillis());
			// LastTimeNotifUpdated feeds the delay test in runBackgroundCheck.
			edit.apply();
		}

		// When buttons are shown, the notification is ongoing and cannot be swiped away; otherwise
		// it cancels itself when tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(aIcon).setContent(layout).setOngoing(showButtons).setAutoCancel(!showButtons);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(aNotificationId, builder.getNotification());

	}

	/**
	 * Shows a page, keeping the previous position if it was shifted less than a minute ago.
	 */
	private void showPage(int maxApps, List<ApplicationData> appList) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref.getBoolean("NotificationLauncher.enabled", true)) {
			long lastShiftTime = pref.getLong("NotificationLauncher.ShiftTime", 0l);
			long curTime = System.currentTimeMillis();
			// Counts whole minutes since the last arrow press. Under one minute (60000 ms) the
			// saved position is kept; otherwise the row resets to the first page.
			long shiftTime = (curTime - lastShiftTime) / 60000;
			int page = 0;
			// lets try to maintain the previous position
			if (shiftTime < 1) {
				page = pref.getInt("NotificationLauncher.Currentposition", 0);
			}
			showNotification(R.drawable.ic_launcher, 1, appList, maxApps, page, true);
		}
	}

	public static void requestBackgroundCheck(Context aContext) {
		Intent i = new Intent(aContext, MyIntentService.class);
		i.setAction("com.norvator.tools.notificationlauncher.action.BACKGROUNDCHECK");
		aContext.startService(i);
	}

	private synchronized boolean scheduleBackgroundCheck(boolean enabled) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Request code 54321 and this action identify the alarm, so cancel finds the one set
		// earlier. The action must also equal the one MyReceiver checks.
		PendingIntent pintent = PendingIntent.getBroadcast(this, 54321, new Intent("com.norvator.tools.NotificationLauncher.ACTION_BACKGROUNDCHECK"), PendingIntent.FLAG_UPDATE_CURRENT);

		if (enabled) {
			if (pintent != null) {
				// An RTC alarm that fires every 60 s, starting one minute from now, and does not
				// wake a sleeping device.
				alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60000L, 60000L, pintent);
				Logger.log("NotificationLauncher", "Background Task enabled");
			}
			return true;
		} else {
			if (pintent != null) {
				alarmManager.cancel(pintent);
				Logger.log("NotificationLauncher", "Background task disabled");
			}
			return false;
		}
	}

	/**
	 * Records the foreground app, then redraws only when enough minutes have passed since the last
	 * update. The wait is the number of full pages, capped at 3: 20 apps at 6 per page wait 3
	 * minutes, 8 apps wait 1, and 50 apps still wait 3. Lists no longer than one page are redrawn
	 * every time.
	 */
	private void runBackgroundCheck() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref.getBoolean("NotificationLauncher.enabled", true)) {
			ApplicationRepository.recordForegroundApp(this);
			boolean refresh = false;
			int maxApps = pref.getInt("NotificationLauncher.Currentperpage", 6);
			List<ApplicationData> sortedApps = ApplicationRepository.getSortedApps(this, false);
			int size = sortedApps.size();
			if (size > maxApps) {
				long lastTime = pref.getLong("NotificationLauncher.LastTimeNotifUpdated", 0l);
				int divisor = size / maxApps;
				int delay = 3;
				if (divisor <= 3) {
					delay = divisor;
				}
				long elapsed = (System.currentTimeMillis() - lastTime) / 60000;
				if (elapsed < delay)  {
					refresh = false;
				} else  {
					refresh = true;
				}
			} else  {
				refresh = true;
			}
			if (refresh) {
				showPage(maxApps, sortedApps);
			}
		}
	}

	public static void requestBootCompleted(Context aContext) {
		Intent i = new Intent(aContext, MyIntentService.class);
		i.setAction("com.norvator.tools.notificationlauncher.action.BOOTCOMPLETED");
		aContext.startService(i);
	}

	/**
	 * A reboot clears scheduled alarms, so the repeating check is scheduled again before a redraw
	 * is queued.
	 */
	private void handleBootCompleted() {
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("NotificationLauncher.enabled", true)) {
			scheduleBackgroundCheck(true);
			// launch the requestUpdate
			requestForceUpdate(this);
		}
	}

	public static void requestPackageUpdated(Context aContext) {
		Intent i = new Intent(aContext, MyIntentService.class);
		i.setAction("com.norvator.tools.notificationlauncher.action.UPDATED");
		aContext.startService(i);
	}

	/**
	 * Repeats the boot steps after this app's package has been replaced.
	 */
	private void handleUpdated() {
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("NotificationLauncher.enabled", true)) {
			scheduleBackgroundCheck(true);
			// launch the requestUpdate
			requestForceUpdate(this);
		}
	}

	public static void requestEnable(Context aContext) {
		Intent i = new Intent(aContext, MyIntentService.class);
		i.setAction("com.norvator.tools.notificationlauncher.action.ENABLE");
		aContext.startService(i);
	}

	private void enableNotifications() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("NotificationLauncher.enabled", true);
		edit.apply();
		// The flag is written before scheduling and before the queued redraw, which reads it and
		// would otherwise do nothing.
		scheduleBackgroundCheck(true);
		requestForceUpdate(this);
	}

	public static void requestDisable(Context aContext) {
		Intent i = new Intent(aContext, MyIntentService.class);
		i.setAction("com.norvator.tools.notificationlauncher.action.DISABLE");
		aContext.startService(i);
	}

	private void disableNotifications() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("NotificationLauncher.enabled", false);
		edit.apply();
		scheduleBackgroundCheck(false);
		// Removes the notification posted by showNotification under id 1.
		cancelNotification(1);
	}

	public static void requestForceUpdate(Context aContext) {
		Intent i = new Intent(aContext, MyIntentService.class);
		i.setAction("com.norvator.tools.notificationlauncher.acion.FORCENOTIFICATIONUPDATE");
		aContext.startService(i);
	}

	private void showPreviousPage() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref.getBoolean("NotificationLauncher.enabled", true)) {
			SharedPreferences.Editor edit = pref.edit();
			int currentPosition = pref.getInt("NotificationLauncher.Currentposition", 0);
			int maxApps = pref.getInt("NotificationLauncher.Currentperpage", 6);
			// Moves back one page and stops at 0. Example: position 4 with 6 per page goes to 0.
			int position = currentPosition - maxApps;
			if (position < 0)
				position = 0;
			// ShiftTime lets showPage keep this position for the next minute instead of resetting
			// to the first page.
			edit.putLong("NotificationLauncher.ShiftTime", System.currentTimeMillis());
			edit.apply();
			showNotification(R.drawable.ic_launcher, 1, ApplicationRepository.getSortedApps(this, false), maxApps, position, true);
		}
	}

	private void showNextPage() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref.getBoolean("NotificationLauncher.enabled", true)) {
			SharedPreferences.Editor edit = pref.edit();
			int position = pref.getInt("NotificationLauncher.Currentposition", 0);
			int maxApps = pref.getInt("NotificationLauncher.Currentperpage", 6);
			// No upper clamp here: showNotification pulls a position past the end back to the last
			// full page.
			int newposition = position + maxApps;
			edit.putLong("NotificationLauncher.ShiftTime", System.currentTimeMillis());
			edit.apply();
			showNotification(R.drawable.ic_launcher, 1, ApplicationRepository.getSortedApps(this, false), maxApps, newposition, true);
		}
	}

	/**
	 * Deletes the notification from the system.
	 */
	public void cancelNotification(int aId) {
		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(aId);
	}

	@Override
	protected synchronized void onHandleIntent(Intent intent) {
		Logger.log("NotificationLauncher", "Service starting to handle intent");
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.norvator.tools.notificationlauncher.action.BACKGROUNDCHECK".equals(action)) {
				runBackgroundCheck();
			} else if ("com.norvator.tools.notificationlauncher.action.BOOTCOMPLETED".equals(action)) {
				Logger.log("NotificationLauncher", "Service starting action boot completed.");
				handleBootCompleted();
			} else if ("com.norvator.tools.notificationlauncher.action.UPDATED".equals(action)) {
				handleUpdated();
			} else if ("com.norvator.tools.notificationlauncher.action.ENABLE".equals(action)) {
				enableNotifications();
			} else if ("com.norvator.tools.notificationlauncher.action.DISABLE".equals(action)) {
				disableNotifications();
			} else if ("com.norvator.tools.notificationlauncher.action.LEFTARROWPRESSED".equals(action)) {
				showPreviousPage();
			} else if ("com.norvator.tools.notificationlauncher.action.RIGHTARROWPRESSED".equals(action)) {
				showNextPage();
			} else if ("com.norvator.tools.notificationlauncher.acion.FORCENOTIFICATIONUPDATE".equals(action)) {
				refreshNotificationFromPrefs();
			}
		}
	}
}
