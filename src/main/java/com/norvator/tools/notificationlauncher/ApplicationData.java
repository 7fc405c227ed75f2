/*
 * Caches, per package name, an app's user-visible label, its launch intent and whether it can be
 * launched, all looked up lazily through PackageManager. Instances come from a static pool keyed
 * by package name, and a lookup from a thread other than the entry's creator replaces the pooled
 * entry with a fresh instance. The label and the intent count as loaded only when the lookup
 * returns non-null, so a failed lookup is tried again on the next call. The launchability verdict
 * is cached in state after its first evaluation, and every isLaunchable call reports back to
 * ApplicationRepository, which drops non-launchable packages from the persisted known set.
 */
package com.norvator.tools.notificationlauncher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.norvator.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class ApplicationData {
	/**
	 * Maps package name to its ApplicationData; all access goes through poolLock, not the instance
	 * monitors.
	 */
	private static final Map pool = new HashMap();
	private static final Object poolLock = new Object();

	private String packageName;
	private String label = null;
	/**
	 * 0 means not yet evaluated, 1 launchable, 2 not launchable; only isLaunchable changes it.
	 */
	private int state;
	private boolean labelLoaded;
	private Intent launchIntent = null;
	private boolean launchIntentLoaded;
	/**
	 * Compared against the calling thread in getInstance to decide whether this pooled instance
	 * can be reused.
	 */
	private Thread creatorThread;
	
	private ApplicationData(Context context, String packageName) {
		this.packageName = packageName;
		this.creatorThread = Thread.currentThread();
		this.state = 0;
		this.labelLoaded = false;
		this.label = null;
		this.launchIntentLoaded = false;
		this.launchIntent = null;
	}

	/**
	 * Example: thread A asks for "x" and a new entry is pooled; thread B asks for "x", gets a new
	 * instance, and that replaces A's in the pool; if A asks again, it also gets a fresh instance,
	 * with nothing cached.
	 */
	public static ApplicationData getInstance(Context context, String packageName) {
		synchronized (poolLock) {
			Logger.log("ApplicationData", "Fetching ApplicationData for package " + packageName);
			Logger.log("ApplicationData", "Pool size: " + pool.size());
			ApplicationData appData = (ApplicationData) pool.get(packageName);
			if (appData == null) {
				Logger.log("ApplicationData", "Was not in pool, creating new ApplicationData");
				appData = new ApplicationData(context, packageName);
				pool.put(packageName, appData);
			}
			else {
				if (appData.creatorThread.equals(Thread.currentThread()))
					Logger.log("ApplicationData", "Found ApplicationData for current thread.");
				else {
					Logger.log("ApplicationData", "Found ApplicationData but for different thread.");
					appData = new ApplicationData(context, packageName);
					pool.put(packageName, appData);
				}
			}
			Logger.log("ApplicationData", "New pool size: " + pool.size());
			return appData;
		}
	}

	
	private synchronized void loadLabel(Context context) {
		if (!labelLoaded) {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				// Any exception, such as a package that is not installed, is swallowed, leaving
				// label null and labelLoaded false so the next call retries.
				try {
					ApplicationInfo app = packageManager.getApplicationInfo(
							packageName, PackageManager.GET_META_DATA);
					this.label = packageManager
							.getApplicationLabel(app).toString();
				} catch (Exception e) {
				}
				if (label != null)
					labelLoaded = true;
			}
		}
	}

	private synchronized void loadLaunchIntent(Context context) {
		if (!launchIntentLoaded) {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				this.launchIntent = packageManager
						.getLaunchIntentForPackage(this.packageName);
				// A null intent (no launchable activity, or package missing) leaves
				// launchIntentLoaded false, so later calls query again.
				if (launchIntent != null)
					launchIntentLoaded = true;
			}
		}
	}

	public synchronized String getPackageName() {
		return packageName;
	}

	public synchronized String getLabel(Context context) {
		loadLabel(context);
		return label;
	}

	/**
	 * Not cached: each call asks PackageManager again, and a failed lookup gives null.
	 */
	public synchronized Drawable getIcon(Context context) {
		Drawable icon = null;
		PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			try {
				icon = packageManager.getApplicationIcon(packageName);
			} catch (Exception e) {
				icon = null;
			}
		}

		return icon;
	}

	public synchronized Bitmap getIconBitmap(Context context) {
		Bitmap icon = null;
		Drawable drawable = getIcon(context);
		if (drawable != null) {
			// Always a fixed 65 by 65 pixel bitmap; setBounds stretches the drawable to fill it
			// whatever its intrinsic size.
			icon = Bitmap.createBitmap(65, 65, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(icon);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return icon;
	}
	
	public synchronized Intent getLaunchIntent(Context context) {
		loadLaunchIntent(context);
		return launchIntent;
	}

	public synchronized boolean isLaunchable(Context context) {
		boolean isLaunchable = true;
		// Only the first evaluation queries PackageManager; later calls return the verdict stored
		// in state.
		switch (state) {
		case 1:
			isLaunchable = true;
			break;
		case 2:
			isLaunchable = false;
			break;
		default:
			loadLabel(context);
			loadLaunchIntent(context);
			// Launchable means the package name, the label and the launch intent are all non-null.
			isLaunchable = (packageName != null && label != null && launchIntent != null);
			if (isLaunchable)
				state = 1;
			else {
				state = 2;
				// The intent is discarded and marked unloaded, but the label is kept.
				launchIntent = null;
				launchIntentLoaded = false;
			}
		}
		// Called on every path, cached or not; removeKnownApp acts only when isLaunchable is
		// false.
		ApplicationRepository.removeKnownApp(context, packageName, isLaunchable);
		return isLaunchable;
	}

	/**
	 * Equality and hash use only packageName, so instances that different threads created for one
	 * package compare equal and collapse into one entry in a HashSet.
	 */
	@Override
	public synchronized boolean equals(Object other) {
		if (!(other instanceof ApplicationData))
			return false;
		else
			return (((ApplicationData) other).packageName.equals(packageName));
	}

	@Override
	public synchronized int hashCode() {
		return (packageName != null ? packageName.hashCode() : 0);
	}

}
