/*
 * Robolectric tests that build StartActivity through its whole lifecycle, then check what it left:
 * preferences, the icon preview, dialogs, menu actions and started service intents. Robolectric
 * only queues service intents, so tests that need the notification to change pass them to
 * MyIntentService with TestSupport.deliverServiceIntents. peekNextStartedService reads the head of
 * that queue without taking it.
 */
package com.norvator.tools.notificationlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Runs before the activity is built, so no pool, billing or logger state from an earlier
		// test leaks into this one.
		TestSupport.resetStatics();
		TestSupport.registerOwnIcon();
		prefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.app());
	}

	private StartActivity start() {
		// setup() runs create, start and resume. Idling the main looper then runs the work the
		// activity posted, such as its dialogs and preview.
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static ViewGroup preview(StartActivity activity) {
		// Its child count follows the per-page number, not the number of installed apps: 6 by
		// default, 3 after the picker change.
		return (ViewGroup) activity.findViewById(R.id.startactivity_notificationiconlayout);
	}

	@Test
	public void firstStartRecordsItselfShowsPreviewAndFirstRunDialogWhoseButtonRedraws() {
		// Only Mail and the app itself are known, yet the preview below still holds 6 children.
		TestSupport.installApp("com.example.mail", "Mail");
		StartActivity activity = start();

		assertTrue(prefs.getBoolean("NotificationLauncher.alreadyshown", false));
		assertTrue(ApplicationRepository.getKnownPackages(activity).contains(activity.getPackageName()));
		assertEquals(6, ((NumberPicker) activity.findViewById(R.id.numperpagepicker)).getValue());
		assertEquals(6, preview(activity).getChildCount());

		AlertDialog welcome = null;
		// Several dialogs can be up after start, so the welcome one is picked by its title. If
		// none matches, welcome stays null and the click below throws.
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (activity.getString(R.string.firsttimeshowndialogtitle).equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
				welcome = (AlertDialog) dialog;
			}
		}
		// Kept so the later assertNotSame shows by identity that the click rebuilt the preview.
		View before = preview(activity).getChildAt(0);
		welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(before, preview(activity).getChildAt(0));
		assertEquals(6, preview(activity).getChildCount());
	}

	@Test
	public void switchSavesStateAndAsksServiceToEnableOrDisable() {
		StartActivity activity = start();
		TestSupport.deliverServiceIntents();
		assertTrue(TestSupport.notification() != null);

		Switch onOff = (Switch) activity.findViewById(R.id.switchOnOff);
		// setChecked fires the listener at once, so the preference and the queued intent are
		// checked without idling the looper.
		onOff.setChecked(false);
		assertFalse(prefs.getBoolean("NotificationLauncher.enabled", true));
		assertEquals("com.norvator.tools.notificationlauncher.action.DISABLE", shadowOf(TestSupport.app()).peekNextStartedService().getAction());
		TestSupport.deliverServiceIntents();
		assertEquals(null, TestSupport.notification());

		onOff.setChecked(true);
		assertTrue(prefs.getBoolean("NotificationLauncher.enabled", false));
		assertEquals("com.norvator.tools.notificationlauncher.action.ENABLE", shadowOf(TestSupport.app()).peekNextStartedService().getAction());
		TestSupport.deliverServiceIntents();
		assertTrue(TestSupport.notification() != null);
	}

	@Test
	public void pickerSavesPerPageForcesUpdateAndRedrawsPreview() {
		StartActivity activity = start();
		TestSupport.deliverServiceIntents();
		NumberPicker picker = (NumberPicker) activity.findViewById(R.id.numperpagepicker);
		assertEquals(2, picker.getMinValue());
		assertEquals(9, picker.getMaxValue());

		// Calls the listener directly with old value 6 and new value 3, as a scroll would.
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 6, 3);

		assertEquals(3, prefs.getInt("NotificationLauncher.Currentperpage", 6));
		assertEquals(3, preview(activity).getChildCount());
		assertEquals("com.norvator.tools.notificationlauncher.acion.FORCENOTIFICATIONUPDATE", shadowOf(TestSupport.app()).peekNextStartedService().getAction());
	}

	@Test
	public void optionsMenuOpensAboutPrivacyPolicyAndHelp() {
		StartActivity activity = start();

		shadowOf(activity).clickMenuItem(R.id.action_notificationlauncherabout);
		assertEquals(activity.getString(R.string.aboutdialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		shadowOf(activity).clickMenuItem(R.id.action_notificationlauncherprivacypolicy);
		// getNextStartedActivity takes the intent off the queue, so the help check below sees only
		// its own intent.
		assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Robolectric does not launch started activities, so the policy screen is built by hand to
		// read the URL it loaded.
		PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
		assertEquals("http://apps.example/privacypolicy.htm", shadowOf((WebView) policy.findViewById(R.id.privacypolicywebView)).getLastLoadedUrl());

		shadowOf(activity).clickMenuItem(R.id.action_help);
		assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void debugActionsAreHiddenStoreFirstDayAndConfigurationAndShowThem() {
		StartActivity activity = start();
		View debug = activity.findViewById(R.id.buttondebug);
		assertEquals(View.GONE, debug.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.textviewdebug).getVisibility());

		prefs.edit().putLong("com.norvator.tools.notificationlauncher.configuration", 77).apply();
		debug.performClick();
		// Days since the epoch in UTC: 1,000,000,000,000 ms divided by 86,400,000 gives day 11574.
		// The debug button stores today minus 10 as the first day and resets the configuration
		// from 77 to 0.
		long today = System.currentTimeMillis() / 86400000L;
		assertEquals(today - 10, prefs.getLong("NotificationLauncher.FirstTimeDayChecked", 0));
		assertEquals(0, prefs.getLong("com.norvator.tools.notificationlauncher.configuration", 77));

		activity.findViewById(R.id.buttondebug2).performClick();
		// With today at day 20000, the text reads Value1: 19990, then Value2: 0 on a new line.
		assertEquals("Value1: " + (today - 10) + "\nValue2: 0", ((TextView) activity.findViewById(R.id.textviewdebug)).getText().toString());
	}

	@Test
	public void addAppsScreenOpens() {
		// onCreateOptionsMenu is handed null and must return false, so this screen offers no
		// options menu.
		AddAppsActivity activity = Robolectric.buildActivity(AddAppsActivity.class).setup().get();
		assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		assertFalse(activity.onCreateOptionsMenu(null));
	}
}
