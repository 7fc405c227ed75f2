/*
 * Drives ExcludeActivity over three installed apps, two of which are known with stored usage
 * priorities. It switches the list between its usage order and its label order and then leaves the
 * screen. Background sorting is made synchronous, so every check follows straight after the action
 * that caused it. The test covers the order of the shown packages, the checkbox states, the saved
 * spinner choice and excluded set, and the service started on pause.
 */
package com.norvator.tools.notificationlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ExcludeActivityTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		// The app's background tasks run at once, so each step can be checked when it returns
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		prefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.app());
		TestSupport.installApp("com.example.zeta", "Zeta");
		TestSupport.installApp("com.example.alpha", "alpha");
		TestSupport.installApp("com.example.mid", "Mid");
		// zeta, with priority 50, outranks mid, with priority 10. alpha is installed but not
		// known, so it has no priority of its own.
		prefs.edit().putStringSet("NotificationLauncher.KnownApps", new HashSet<>(Arrays.asList("com.example.zeta", "com.example.mid")))
				.putLong("NotificationLauncher.KnownAppPrioritycom.example.zeta", 50)
				.putLong("NotificationLauncher.KnownAppPrioritycom.example.mid", 10).apply();
	}

	/**
	 * Reads the adapter rather than the child views, so every entry is counted, including rows
	 * that are not laid out.
	 */
	private static List<String> shownPackages(ListView list) {
		List<String> packages = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			packages.add(((ApplicationData) list.getAdapter().getItem(i)).getPackageName());
		}
		return packages;
	}

	/**
	 * Only rows currently laid out are searched, matched by the package name text each row shows.
	 * A missing row fails the test with an AssertionError instead of returning null.
	 */
	private static CheckBox rowBox(ListView list, String packageName) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (packageName.equals(((TextView) row.findViewById(R.id.packnameexcludelist)).getText().toString())) {
				return (CheckBox) row.findViewById(R.id.checkboxexcludelist);
			}
		}
		throw new AssertionError(packageName + " has no row");
	}

	@Test
	public void excludeScreenListsAppsInBothOrdersAndSavesChangesOnPause() {
		// Spinner position 1 is the usage order checked first. The extra is set true for this
		// screen.
		prefs.edit().putInt("com.norvator.tools.notificationlauncher.spinnerselection", 1).apply();
		Intent intent = new Intent(TestSupport.app(), ExcludeActivity.class).putExtra("com.norvator.tools.notificationlauncher.excludevalue", true);
		ActivityController<ExcludeActivity> controller = Robolectric.buildActivity(ExcludeActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) controller.get().findViewById(R.id.excludelistview);

		// Most used: the known apps first, in score order, then the other installed apps
		List<String> shown = shownPackages(list);
		assertEquals(Arrays.asList("com.example.zeta", "com.example.mid"), shown.subList(0, 2));
		assertTrue(shown.contains("com.example.alpha"));
		// Known apps start checked and the unknown alpha starts unchecked. The later checks show
		// that unchecking an app adds it to the excluded set, and checking an unknown one adds it
		// to the known packages.
		CheckBox mid = rowBox(list, "com.example.mid");
		CheckBox alpha = rowBox(list, "com.example.alpha");
		assertTrue(mid.isChecked());
		assertFalse(alpha.isChecked());
		assertEquals("Mid", ((TextView) ((View) mid.getParent()).findViewById(R.id.appnameexcludelist)).getText().toString());

		mid.performClick();
		alpha.performClick();

		// By label: switching the order saves the edits and sorts in the background
		((Spinner) controller.get().findViewById(R.id.spinnerexcludeorder)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The default of 1 passed to getInt is the old value, so the test fails unless the new
		// selection 0 was written.
		assertEquals(0, prefs.getInt("com.norvator.tools.notificationlauncher.spinnerselection", 1));
		shown = shownPackages(list);
		// The labels "alpha", "Mid" and "Zeta" sort in that order, which shows that case is
		// ignored; a plain character order would put "alpha" last.
		assertTrue(shown.toString(), shown.indexOf("com.example.alpha") < shown.indexOf("com.example.mid"));
		assertTrue(shown.toString(), shown.indexOf("com.example.mid") < shown.indexOf("com.example.zeta"));
		// The wait message must be hidden again once the sort has finished.
		assertEquals(View.GONE, controller.get().findViewById(R.id.waitforsortingmessage).getVisibility());
		assertEquals(new HashSet<>(Arrays.asList("com.example.mid")), prefs.getStringSet("NotificationLauncher.ExcludedApps", null));
		assertTrue(ApplicationRepository.getKnownPackages(TestSupport.app()).contains("com.example.alpha"));

		// Re-checking the excluded app and leaving saves it and rebuilds the notification
		rowBox(list, "com.example.mid").performClick();
		// Services started earlier are cleared, so the next started service must be the one the
		// pause triggered.
		shadowOf(TestSupport.app()).clearStartedServices();
		controller.pause();
		// mid was checked again, so the saved excluded set is now empty rather than missing.
		assertEquals(new HashSet<>(), prefs.getStringSet("NotificationLauncher.ExcludedApps", null));
		assertEquals("com.norvator.tools.notificationlauncher.acion.FORCENOTIFICATIONUPDATE", shadowOf(TestSupport.app()).getNextStartedService().getAction());
	}
}
