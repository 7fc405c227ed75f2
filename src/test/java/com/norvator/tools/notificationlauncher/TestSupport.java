/*
 * Helpers that play the device's part for the tests. They install packages with a launcher entry
 * and an icon into the shadow package manager, run queued service intents through MyIntentService
 * on the test thread, read and inflate notification 1, and clear the app's private static fields
 * by reflection. Call resetStatics before an activity is built, and deliverServiceIntents after
 * any step that starts the service.
 */
package com.norvator.tools.notificationlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvator.common.billing.iab.BillingClient;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** What the system does around the app under Robolectric, and the app's static state reset between tests. */
public class TestSupport {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs a launchable app with a label and a plain icon, as a device holds it. */
	public static void installApp(String packageName, String label) {
		ShadowPackageManager packages = shadowOf(app().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// loadLabel returns the non-localized label, so installApp("com.example.mail", "Mail")
		// shows as Mail.
		info.applicationInfo.nonLocalizedLabel = label;
		packages.installPackage(info);
		// For com.example.mail this registers the activity com.example.mail.Main with a
		// MAIN/LAUNCHER filter, so a launcher query finds the package.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, filter);
		packages.setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
	}

	/** Puts the Play services package on the device, which the availability check looks for. */
	public static void installPlayServices() {
		PackageInfo info = new PackageInfo();
		// Package info alone is enough, since the availability stub only asks getPackageInfo for
		// this name.
		info.packageName = "com.google.android.gms";
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/** The app's own icon, which the system knows from its manifest. */
	public static void registerOwnIcon() throws Exception {
		Context context = app();
		// The icon is loaded from the app's own ApplicationInfo and registered, so a lookup by
		// package name finds it.
		shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(),
				context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).loadIcon(context.getPackageManager()));
	}

	/** Hands every service intent the app started to MyIntentService, until none is left. */
	public static void deliverServiceIntents() {
		Intent intent;
		// getNextStartedService removes each intent it returns, and intents started during
		// handling join the queue, so they are handled in this same call.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			// A fresh service for each intent, created but not started. onHandleIntent runs on the
			// test thread, so its work ends before the looper is idled.
			MyIntentService service = Robolectric.buildService(MyIntentService.class, intent).create().get();
			service.onHandleIntent(intent);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static Notification notification() {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 is the notification the app posts. The result is null when nothing is posted or the
		// notification was removed.
		return shadowOf(manager).getNotification(1);
	}

	/** The app icons of the posted notification, on its inflated layout. */
	public static ViewGroup notificationIcons(Notification notification) {
		// Inflating against a FrameLayout parent lets the layout's params resolve as they would on
		// a device.
		View view = notification.contentView.apply(app(), new FrameLayout(app()));
		return (ViewGroup) view.findViewById(R.id.notificationlayout);
	}

	/**
	 * Finds only fields declared on that exact class, not inherited ones, and opens private ones
	 * for access.
	 */
	private static Field field(Class type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Static state lives on between tests in one Robolectric sandbox: start each test as a new process. */
	public static void resetStatics() throws Exception {
		((Map) field(ApplicationData.class, "pool").get(null)).clear();
		// Both flags go back to false, as in a new process.
		field(com.norvator.billing.BillingHelper.class, "checked").setBoolean(null, false);
		field(com.norvator.billing.BillingHelper.class, "available").setBoolean(null, false);
		field(com.norvator.util.Logger.class, "initialized").setBoolean(null, false);
		field(com.norvator.util.Logger.class, "enabled").setBoolean(null, false);
		field(com.norvator.util.Logger.class, "writer").set(null, null);
		// Called with no SKUs, so the billing stub owns nothing.
		BillingClient.setOwnedSkus();
	}
}
