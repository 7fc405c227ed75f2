/*
 * Stands between a notification icon and the app it names. It offers two buttons in random order,
 * one to launch that app and one to buy premium, with an ad banner below. It finishes at once if
 * the intent names no launchable package. Premium state is a week-derived number in default
 * preferences: saveConfiguration writes the current week's value and asks the service to redraw,
 * and isConfigurationCurrent accepts the value for the current week and the four before it.
 * Billing and ad results come back through onActivityResult, and the activity finishes itself
 * whenever it pauses outside a purchase.
 */
package com.norvator.tools.notificationlauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.Button;

import com.google.android.gms.ads.AdView;
import com.norvator.billing.AdViewManager;
import com.norvator.billing.BillingCallback;
import com.norvator.billing.InAppBillingManager;
import com.norvator.util.Logger;

import java.util.Random;

public class LaunchActivity extends Activity {

	Handler handler;
	Object lock = new Object();
	ApplicationData selectedApp = null;
	// true if the first button is app launching. False if it is purchase redirection
	private boolean appButtonFirst = false;
	boolean purchaseStarted = false;
	// set to true when onResume method has been called
	private boolean resumed = false;
	boolean billingSupported = false;

	private AdViewManager adView = null;
	private InAppBillingManager billingHelper;
	private BillingCallback purchaseListener = new LaunchBillingListener(LaunchActivity.this);

	/**
	 * Maps a week number to the stored configuration value. The same week always gives the same
	 * result, which lets isConfigurationCurrent match what saveConfiguration wrote.
	 */
	private static long weeklyKey(long currentWeek) {
		return (currentWeek * currentWeek * currentWeek * currentWeek + 1159829326l) * 2l / 3l + 1073741823l;
	}

	/** Base64 encoded public key */
	public static String getPublicKey() {
		return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	}

	public static boolean isConfigurationCurrent(Context aContext) {
		// Counts whole weeks since the epoch: milliseconds divided by 86400000 per day, then by 7.
		long currentWeek = System.currentTimeMillis() / 86400000L / 7;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(aContext);
		// The conf is current if it can find it within 4 weeks from the current one.
		long config = pref.getLong("com.norvator.tools.notificationlauncher.configuration", 0l);
		boolean found = false;
		// Five passes test the current week and the four before it. A value saved in week w is
		// still accepted in week w+4, but not in w+5.
		for (int i = 0; i < 5; i++) {
			if (config == weeklyKey(currentWeek)) {
				found = true;
				break;
			}
			currentWeek--;
		}
		return found;
	}

	final void purchasePremium() {
		synchronized (lock) {
			// Set before the flow starts so that onPause, which runs while the purchase screen is
			// in front, leaves this activity alive to receive the result.
			purchaseStarted = true;
			billingHelper.launchPurchaseFlow(this, "com.norvator.tools.notificationlauncher.premium", 20002, "");
		}
	}

	public static void saveConfiguration(Context aContext) {
		long currentWeek = System.currentTimeMillis() / 86400000L / 7;
		long configuration = weeklyKey(currentWeek);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(aContext);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong("com.norvator.tools.notificationlauncher.configuration", configuration);
		edit.apply();

		// The redraw lets the notification re-read the new value through isConfigurationCurrent.
		MyIntentService.requestForceUpdate(aContext);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		synchronized (lock) {
			Logger.log("LaunchActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
			if (billingHelper != null) {
				// Results the billing manager does not claim are routed by request code. 2345
				// matches the code handed to the ad manager in onResume, and anything else goes to
				// the superclass. With no billing manager, nothing is forwarded.
				if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
					// not handled by the billing helper
					if (requestCode == 2345) {
						if (adView != null)
							adView.onActivityResult(requestCode, resultCode, data);
					} else {
						super.onActivityResult(requestCode, resultCode, data);
					}
				} else {
					Logger.log("LaunchActivity", "onActivityResult handled by IABUtil.");
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.initLogging(false);
		Logger.log("LaunchActivity", "OnCreate started");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		synchronized (lock) {
			handler = new LaunchHandler(this, Looper.getMainLooper());

			String packageName = getIntent().getStringExtra("com.norvator.tools.notificationlauncher.packagename");

			Logger.log("LaunchActivity", "Package name: " + packageName);
			boolean finishNow = true;
			if (packageName != null) {
				// With no package extra, or when the app cannot be launched, finishNow stays true
				// and the activity closes below.
				selectedApp = ApplicationData.getInstance(this, packageName);
				if (selectedApp.isLaunchable(this)) {
					Button button1 = (Button) findViewById(R.id.launchbutton1);
					Button button2 = (Button) findViewById(R.id.launchbutton2);
					// A 0 puts the app on the first button and the purchase on the second, and a 1
					// swaps them; appButtonFirst records which layout was chosen.
					int i = new Random().nextInt(2);
					Button appButton, purchaseButton;
					if (i == 0) {
						appButtonFirst = true;
						appButton = button1;
						purchaseButton = button2;
					} else {
						appButtonFirst = false;
						appButton = button2;
						purchaseButton = button1;
					}
					appButton.setText(selectedApp.getLabel(this));
					appButton.setCompoundDrawablesWithIntrinsicBounds(selectedApp.getIcon(this), null, null, null);
					appButton.setOnClickListener(new LaunchClickListener(this));
					purchaseButton.setText(R.string.text_buy_premium);
					purchaseButton.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.ic_launcher), null, null, null);
					purchaseButton.setOnClickListener(new PurchaseClickListener(this));
					finishNow = false;
				}
			}
			if (!finishNow) {
				Logger.log("LaunchActivity", "Checking inventory");
				// Billing and ads are only set up when the buttons are shown, so onDestroy,
				// onPause, onResume and onActivityResult all null-check them.
				billingHelper = new InAppBillingManager(this, getPublicKey(), purchaseListener);
				adView = new AdViewManager((AdView) findViewById(R.id.adViewLaunch));
			} else {
				Logger.log("LaunchActivity", "Finishing");
				finish();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onDestroy() {
		synchronized (lock) {
			if (adView != null)
				adView.destroy();
			if (billingHelper != null)
				billingHelper.dispose(this);
			super.onDestroy();
		}
	}

	@Override
	public void onPause() {
		synchronized (lock) {
			resumed = false;
			if (adView != null)
				adView.pause();
			super.onPause();
			// Leaving for any reason other than a purchase ends the activity, so it does not stay
			// behind once the user moves away.
			if (!purchaseStarted)
				finish();
		}
	}

	@Override
	public void onResume() {
		synchronized (lock) {
			super.onResume();
			resumed = true;
			if (adView != null)
				adView.initWithActivity(this, 2345);
		}
	}
}
