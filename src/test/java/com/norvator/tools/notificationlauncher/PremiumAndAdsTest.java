/*
 * Covers LaunchActivity, StartActivity and ExcludeActivity with and without the premium purchase.
 * BillingClient.setOwnedSkus decides ownership, and TestSupport decides whether Play services are
 * installed. LaunchActivity is built with the package name extra, and the main looper is idled so
 * billing and ad work can answer. The tests check which buttons and messages appear, what is
 * started and when the screen finishes. They also check whether a banner gets a request and
 * whether its state follows the activity's pause, resume and destroy.
 */
package com.norvator.tools.notificationlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.norvator.common.billing.iab.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PremiumAndAdsTest {

	private static final String PREMIUM = "com.norvator.tools.notificationlauncher.premium";

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		TestSupport.registerOwnIcon();
		TestSupport.installApp("com.example.mail", "Mail");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ActivityController<LaunchActivity> launch(String packageName) {
		// An intent without this extra, or with an unknown package, makes the screen finish at
		// once.
		Intent intent = new Intent(TestSupport.app(), LaunchActivity.class).putExtra("com.norvator.tools.notificationlauncher.packagename", packageName);
		ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
		idle();
		return controller;
	}

	private static Button button(Activity activity, String text) {
		Button first = (Button) activity.findViewById(R.id.launchbutton1);
		// The two buttons are not in a fixed order. If the first does not have the wanted text,
		// the second is returned without checking its text.
		return text.equals(first.getText().toString()) ? first : (Button) activity.findViewById(R.id.launchbutton2);
	}

	@Test
	public void launchScreenWithoutPremiumOffersAppAndPurchaseWhichFails() {
		ActivityController<LaunchActivity> controller = launch("com.example.mail");
		LaunchActivity activity = controller.get();
		Button app = button(activity, "Mail");
		Button premium = button(activity, activity.getString(R.string.text_buy_premium));
		assertEquals("Mail", app.getText().toString());
		assertEquals(activity.getString(R.string.text_buy_premium), premium.getText().toString());
		assertEquals(activity.getString(R.string.text_launch_nopremiumlicensefound),
				((TextView) activity.findViewById(R.id.launchcheckingpremiumlicensetextview)).getText().toString());
		assertFalse(LaunchActivity.isConfigurationCurrent(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// While the purchase is running, pausing does not finish the screen. Idling then delivers
		// the failed purchase and clears the flag, and nothing is started.
		premium.performClick();
		assertTrue(activity.purchaseStarted);
		controller.pause();
		assertFalse(activity.isFinishing());
		idle();
		assertFalse(activity.purchaseStarted);
		assertNull(shadowOf(activity).getNextStartedActivity());

		app.performClick();
		assertEquals("com.example.mail", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		// Once the app has been started and no purchase is running, the next pause finishes the
		// screen.
		controller.resume().pause();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void launchScreenFinishesAtOnceWithoutLaunchablePackage() {
		assertTrue(Robolectric.buildActivity(LaunchActivity.class).setup().get().isFinishing());
		assertTrue(launch("com.example.unknown").get().isFinishing());
	}

	@Test
	public void premiumSavesConfigurationLaunchesAppAndRemovesAds() {
		// Owning the premium SKU makes the launch screen save its configuration and start the app
		// at once, without buttons being clicked.
		BillingClient.setOwnedSkus(PREMIUM);
		LaunchActivity launchActivity = launch("com.example.mail").get();
		assertTrue(LaunchActivity.isConfigurationCurrent(launchActivity));
		assertEquals("com.example.mail", shadowOf(launchActivity).getNextStartedActivity().getComponent().getPackageName());

		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		idle();
		// Billing answers after the first resume: the banner goes on the next one
		start.pause().resume();
		// The banner is hidden and never given a request.
		assertEquals(android.view.View.GONE, start.get().findViewById(R.id.adView).getVisibility());
		assertNull(((AdView) start.get().findViewById(R.id.adView)).getRequest());
		start.get().callExcludeActivity(null);
		// With premium, the exclude screen is opened with the extra set true.
		assertTrue(shadowOf(start.get()).getNextStartedActivity().getBooleanExtra("com.norvator.tools.notificationlauncher.excludevalue", false));
	}

	@Test
	public void withoutPremiumEachScreenLoadsItsBannerAndFollowsTheLifecycle() {
		TestSupport.installPlayServices();
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		idle();
		AdView banner = (AdView) start.get().findViewById(R.id.adView);
		// Without premium and with Play services installed, the banner's request includes the
		// emulator device id among its 11 entries.
		assertTrue(banner.getRequest().contains(com.google.android.gms.ads.AdRequest.DEVICE_ID_EMULATOR));
		assertEquals(11, banner.getRequest().size());
		// The banner's state follows StartActivity's resume, pause and destroy.
		assertEquals("resumed", banner.getState());
		start.pause();
		assertEquals("paused", banner.getState());
		start.destroy();
		assertEquals("destroyed", banner.getState());

		start = Robolectric.buildActivity(StartActivity.class).setup();
		idle();
		start.get().callExcludeActivity(null);
		Intent exclude = shadowOf(start.get()).getNextStartedActivity();
		// Without premium the extra is false; the default passed is true, so a missing extra would
		// fail.
		assertFalse(exclude.getBooleanExtra("com.norvator.tools.notificationlauncher.excludevalue", true));
		ActivityController<ExcludeActivity> excludeScreen = Robolectric.buildActivity(ExcludeActivity.class, exclude).setup();
		assertEquals("resumed", ((AdView) excludeScreen.get().findViewById(R.id.adViewExclude)).getState());

		ActivityController<LaunchActivity> launch = launch("com.example.mail");
		AdView launchBanner = (AdView) launch.get().findViewById(R.id.adViewLaunch);
		assertEquals("resumed", launchBanner.getState());
		launch.pause().destroy();
		assertEquals("destroyed", launchBanner.getState());
	}

	@Test
	public void missingPlayServicesShowsErrorDialogAndTheActivityResultLoadsTheAd() {
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		idle();
		AdView banner = (AdView) start.get().findViewById(R.id.adView);
		// Without Play services, no ad is requested and an error dialog titled "Google Play
		// services" is shown.
		assertNull(banner.getRequest());
		assertEquals("Google Play services", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		TestSupport.installPlayServices();
		// The result for request code 2356, after Play services are installed, loads the banner in
		// the resumed state.
		start.get().onActivityResult(2356, Activity.RESULT_OK, null);
		assertEquals("resumed", banner.getState());
	}
}
