/*
 * Keeps app usage and ranking in the default SharedPreferences: a set of known packages, a set of
 * excluded packages, a priority long and serialized UsageScoreTracker details per package, and day
 * bookkeeping. recordForegroundApp first rolls stored scores over when the day changes, then finds
 * the foreground package and passes it to recordAppUsage, which updates that package's tracker and
 * priority. getSortedApps reads the priorities back to return known, non-excluded apps in
 * descending order. The static lock serializes reads and read-modify-write sequences on these
 * keys.
 */
package com.norvator.tools.notificationlauncher;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.norvator.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplicationRepository {

	/**
	 * recordAppUsage holds this lock while isLaunchable calls removeKnownApp, which locks it
	 * again; Java monitors are reentrant, so the same thread does not block itself.
	 */
	private static Object lock = new Object();

	public static List getSortedApps(Context context, boolean onlyLaunchable) {
		List appList = new ArrayList();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Set knownPackages = null;
		Set excludedPackages = null;
		synchronized (lock) {
			knownPackages = preferences.getStringSet(
					"NotificationLauncher.KnownApps", null);
			excludedPackages = preferences.getStringSet(
					"NotificationLauncher.ExcludedApps", null);
		}
		// Sets returned by getStringSet must not be modified, so both are copied before use.
		if (knownPackages != null) {
			knownPackages = new HashSet(knownPackages);
			if (excludedPackages == null)
				excludedPackages = new HashSet();
			else
				excludedPackages = new HashSet(excludedPackages);
			Map appPriorities = new HashMap();
			for (Iterator iterator = knownPackages.iterator(); iterator
					.hasNext();) {
				String packageName = (String) iterator.next();
				if (packageName != null && !excludedPackages.contains(packageName)) {
					// A package with no stored priority ranks as 0.
					long priority = preferences.getLong("NotificationLauncher.KnownAppPriority"
							+ packageName, 0);
					int index = 0;
					// Insertion sort: skips entries with a strictly higher priority. Example: the
					// list holds priorities [5,3]; a 4 goes in at index 1, giving [5,4,3]; another
					// 5 stops at index 0, so on a tie the later package goes first.
					while (index < appList.size()
							&& priority < (Long) appPriorities
									.get(((ApplicationData) appList.get(index))
											.getPackageName()))
						index++;
					boolean show = true;
					ApplicationData appData = ApplicationData.getInstance(context, packageName);
					if (onlyLaunchable) {
						// isLaunchable may remove the package from the stored known set as a side
						// effect; iteration runs over the local copy, so the loop is unaffected.
						if (!appData.isLaunchable(context))
							show = false;
					}
					if (show) {
						appList.add(index, appData);
						appPriorities.put(packageName, priority);
					}
				}
			}
		}
		return appList;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void recordForegroundApp(Context context) {
		updateDailyStats(context);
		// Only record usage if the screen is turned on
		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		if (powerManager == null || !powerManager.isScreenOn())
			return;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			// Up to API 20, getRunningTasks is used, and only its first task's base activity is
			// recorded.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
				List recentTasks = activityManager
						.getRunningTasks(Integer.MAX_VALUE);
				if (recentTasks != null) {
					for (Iterator iterator = recentTasks.iterator(); iterator
							.hasNext();) {
						ActivityManager.RunningTaskInfo runningTask = (ActivityManager.RunningTaskInfo) iterator
								.next();
						if (runningTask != null) {
							ComponentName componentName = runningTask.baseActivity;
							if (componentName != null) {
								String packageName = componentName
										.getPackageName();
								if (packageName != null) {
									recordAppUsage(context, packageName);
								}
							}
						}
						// Only consider the most recent app
						break;
					}
				}
			} else {
				// From API 21, the first process with foreground importance is used.
				List processList = activityManager.getRunningAppProcesses();
				if (processList != null) {
					for (Iterator it = processList.iterator(); it.hasNext();) {
						ActivityManager.RunningAppProcessInfo task = (ActivityManager.RunningAppProcessInfo) it
								.next();
						// Only consider the most recent app running in
						// foreground
						if (task != null
								&& task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

							String pkgName[] = task.pkgList;
							if (pkgName != null) {
								// Only the first package of that process's pkgList is recorded.
								recordAppUsage(context, pkgName[0]);
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Only launchable apps are recorded. The flag passed to recordUsage is true only when this
	 * package differs from the last recorded one, and the tracker's weighted total becomes the new
	 * stored priority.
	 */
	public static void recordAppUsage(Context context, String packageName) {
		Logger.log("ApplicationData", "Started processing package " + packageName);
		synchronized (lock) {
			ApplicationData appData = ApplicationData.getInstance(context, packageName);
			if (appData.isLaunchable(context)) {
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = preferences.edit();

				Set knownPackages = preferences.getStringSet(
						"NotificationLauncher.KnownApps", null);
				if (knownPackages == null)
					knownPackages = new HashSet();
				else
					knownPackages = new HashSet(knownPackages);
				if (!knownPackages.contains(packageName))
					knownPackages.add(packageName);

				String appDetails = preferences.getString(
						"NotificationLauncher.KnownAppDetails" + packageName,
						null);
				// No app details yet: take the app off the excluded list
				if (appDetails == null) {
					Set excludedPackages = preferences.getStringSet(
							"NotificationLauncher.ExcludedApps",
							null);
					if (excludedPackages != null) {
						excludedPackages = new HashSet(excludedPackages);
						// The excluded set is written back only when the package was actually in
						// it.
						if (excludedPackages.remove(packageName))
							editor.putStringSet(
								"NotificationLauncher.ExcludedApps",
								excludedPackages);
					}
				}
				UsageScoreTracker tracker = new UsageScoreTracker(appDetails);
				String lastTickedApp = preferences.getString(
						"NotificationLauncher.LastTickedApp", "");
				if (lastTickedApp.equals(packageName))
					tracker.recordUsage(false);
				else
					tracker.recordUsage(true);
				long priority = tracker.getWeightedTotal();
				editor.putString("NotificationLauncher.LastTickedApp",
						packageName);
				editor.putLong("NotificationLauncher.KnownAppPriority"
						+ packageName, priority);
				editor.putString(
						"NotificationLauncher.KnownAppDetails" + packageName,
						tracker.toString());
				editor.putStringSet("NotificationLauncher.KnownApps",
						knownPackages);
				// All keys edited above are written in a single apply.
				editor.apply();
			}
		}
		Logger.log("ApplicationData", "Finished processing package " + packageName);
	}
	//If the application is no longer launchable (e.g. uninstalled), remove it immediately
	public static void removeKnownApp(Context context, String packageName, boolean isLaunchable) {
		// Does nothing for a null package or a launchable app; otherwise removes the package from
		// the known set and writes the set back only if it was present.
		if (packageName!=null && !isLaunchable) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			synchronized (lock) {
				Set knownPackages = preferences.getStringSet(
						"NotificationLauncher.KnownApps", null);
				if (knownPackages != null) {
					knownPackages = new HashSet(knownPackages);
					if (knownPackages.remove(packageName)) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putStringSet(
								"NotificationLauncher.KnownApps",
								knownPackages);
						editor.apply();
					}
				}
			}
		}
	}

	/**
	 * Replaces the whole excluded set with the package names of the given apps; null or empty
	 * input clears every exclusion.
	 */
	public static void setExcludedApps(Context context, Set excludedApps) {
		
		Set excludedAppsPackages = new HashSet();
		if (excludedApps != null) {
			for (Iterator iterator = excludedApps.iterator(); iterator
					.hasNext();) {
				ApplicationData appData = (ApplicationData) iterator.next();
				if (appData!=null)
					excludedAppsPackages.add(appData.getPackageName());
			}
		}
		synchronized (lock) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putStringSet("NotificationLauncher.ExcludedApps",
					excludedAppsPackages);
			editor.apply();
		}
	}

	/**
	 * Always returns a modifiable copy, empty when nothing is stored.
	 */
	public static Set getKnownPackages(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Set knownPackages = null;
		synchronized (lock) {
			knownPackages = preferences.getStringSet(
					"NotificationLauncher.KnownApps", null);
		}
		if (knownPackages != null)
			return new HashSet(knownPackages);
		else
			return new HashSet();
	}

	/**
	 * With onlyLaunchable, non-launchable excluded apps are left out, and isLaunchable also
	 * removes them from the known set.
	 */
	public static Set getExcludedApps(Context context, boolean onlyLaunchable) {
		Set result = new HashSet();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Set excludedApps = null;
		synchronized (lock) {
			excludedApps = preferences.getStringSet(
					"NotificationLauncher.ExcludedApps", null);
		}
		if (excludedApps != null) {
			excludedApps = new HashSet(excludedApps);
			for (Iterator iterator = excludedApps.iterator(); iterator
					.hasNext();) {
				String packageName = (String) iterator.next();
				if (packageName != null) {
					ApplicationData appData = ApplicationData.getInstance(context, packageName);
					boolean add = true;
					if (onlyLaunchable) {
						if (!appData.isLaunchable(context))
							add = false;
					}
					if (add) {
						result.add(appData);
					}
				}
			}
		}
		return result;
	}

	public static void addKnownApp(Context context, String packageName) {
		synchronized (lock) {
			// getKnownPackages takes the lock again, which the reentrant monitor allows.
			Set knownAppPackages = getKnownPackages(context);
			ApplicationData appData = ApplicationData.getInstance(context, packageName);
			if (appData.isLaunchable(context)) {
				// Writes only when the app is launchable and was not already known.
				if (knownAppPackages.add(packageName)) {
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putStringSet("NotificationLauncher.KnownApps",
							knownAppPackages);
					editor.apply();
				}
			}
		}
	}

	private static void updateDailyStats(Context context) {
		synchronized (lock) {
			// Whole days since the epoch in UTC: for example, 1,728,000,005,000 ms / 86,400,000
			// gives day 20000.
			long currentDay = System.currentTimeMillis()
					/ 86400000L;
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			// First check on a new day
			if (currentDay != preferences.getLong(
					"NotificationLauncher.CurrentDay", 0)) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong("NotificationLauncher.CurrentDay", currentDay);
				// Get a list of the known apps
				Set knownAppPackages = preferences.getStringSet(
						"NotificationLauncher.KnownApps", null);
				// Iterate through the apps and update the scoring system for all of them
				if (knownAppPackages != null) {
					for (Iterator iterator = knownAppPackages.iterator(); iterator
							.hasNext();) {
						String packageName = (String) iterator.next();
						String appDetails = preferences.getString(
								"NotificationLauncher.KnownAppDetails"
										+ packageName, null);
						// If we have an entry in the score table
						if (appDetails != null) {
							// Update the score
							UsageScoreTracker tracker = new UsageScoreTracker(
									appDetails);
							editor.putLong("NotificationLauncher.KnownAppPriority"
									+ packageName, tracker.getWeightedTotal());
							editor.putString(
									"NotificationLauncher.KnownAppDetails"
											+ packageName, tracker.toString());
						}
					}
				}
				// If no earlier first day is stored, set it to the current day
				final long initialfirstTimeDayChecked = preferences
						.getLong(
								"NotificationLauncher.FirstTimeDayChecked",
								currentDay);
				// The default equals currentDay, so on first use the day is stored and the counter
				// reset to 0; a stored earlier day (for example 19990 when today is 20000) is
				// kept.
				if (initialfirstTimeDayChecked >= currentDay) {
					editor.putLong(
							"NotificationLauncher.FirstTimeDayChecked",
							currentDay);
					editor.putInt(
							"NotificationLauncher.TimeToShowLaunchAds",
							0);
				}
				// Apply all updates in one go
				editor.apply();
			}
		}
	}
}
