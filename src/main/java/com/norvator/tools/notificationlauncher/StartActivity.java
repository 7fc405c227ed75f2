/*
 * Main settings screen: an on/off switch, a picker for icons per page and a preview of the
 * notification's icon row. loadAppList fills exactly nine entries: the ranked launchable apps
 * first, then launchable installed packages, then this app repeated as padding.
 * updateNotificationView draws the first currentperpage of them. The package-visible billing and
 * handler fields can be reached by the listener and handler objects that are built with this
 * activity, and lock guards appList together with the lifecycle steps.
 */
package com.norvator.tools.notificationlauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.norvator.billing.AdViewManager;
import com.norvator.billing.BillingCallback;
import com.norvator.billing.InAppBillingManager;
import com.norvator.util.DialogHelper;
import com.norvator.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StartActivity extends Activity {

	private Switch enableSwitch;
	private NumberPicker perPagePicker;
	private Button debugButton;
	private TextView debugTextView;
	private RelativeLayout notificationLayout;
	private LinearLayout notificationIconLayout;
	private InAppBillingManager purchaseManager;
	private DialogHelper dialogHelper;
	private float density;
	Handler uiHandler;
	/**
	 * Re-entered by nested calls such as onCreate calling loadAppList, which the reentrant monitor
	 * allows.
	 */
	Object lock = new Object();
	/**
	 * Null until loadAppList runs; after that it always holds nine entries.
	 */
	private List appList = null;
	AdViewManager adView = null;
	boolean billingSupported = false;
	boolean premiumPurchased = false;
	boolean resumed = false;

	/**
	 * Created when the activity is constructed and handed to InAppBillingManager in onCreate.
	 */
	private BillingCallback purchaseListener = new StartBillingListener(this);
	
	protected void showPrivacyPolicy() {
		Intent intent = new Intent(this,PrivacyPolicyActivity.class);
		startActivity(intent);
	}

	protected void showAboutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.aboutdialog_message)
				.setTitle(R.string.aboutdialog_title);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void loadAppList() {
		// Fetched before taking lock.
		List tempList = ApplicationRepository.getSortedApps(this, false);
		synchronized (lock){
			this.appList = new ArrayList();
			// Maximum of 9 icons in the notification list, first take current
			// most popular apps
			for (Iterator iterator = tempList.iterator(); iterator.hasNext()
					&& appList.size() < 9;) {
				ApplicationData appData = (ApplicationData) iterator.next();
				if (appData.isLaunchable(this))
					appList.add(appData);
			}
			// Maximum of 9 icons in the notification list, next add any other
			// apps
			PackageManager packageManager = getPackageManager();
			if (packageManager != null) {
				Logger.log("StartActivity",
						"Starting retrieving list of packages");
				List packageinfolist = packageManager
						.getInstalledPackages(0);
				if (packageinfolist != null) {
					for (Iterator iterator = packageinfolist.iterator(); iterator
							.hasNext() && appList.size() < 9;) {
						PackageInfo packageInfo = (PackageInfo) iterator.next();
						if (packageInfo.packageName != null) {
							ApplicationData appData = ApplicationData
									.getInstance(this, packageInfo.packageName);
							if (appData.isLaunchable(this))
								appList.add(appData);
						}
					}
				}
			}
			// Final fill up with the current app, so you don't get an empty spot in the notifications
			while (appList.size() < 9) {
				// Every padding slot is for this app's own package; on the same thread,
				// getInstance returns the same pooled instance each time.
				appList.add(ApplicationData.getInstance(this, getPackageName()));
			}
		}
	}

	public void callDebugAction(View view) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		// Sets the first-day value to ten days before today and zeroes the configuration key;
		// callDebugAction2 displays both values. The debug controls are hidden in onCreate.
		editor.putLong("NotificationLauncher.FirstTimeDayChecked",
				(System.currentTimeMillis() / 86400000L) - 10);
		editor.putLong(
				"com.norvator.tools.notificationlauncher.configuration", 0);
		editor.apply();
	}

	public void callDebugAction2(View view) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		String text = "Value1: "
				+ preferences.getLong(
						"NotificationLauncher.FirstTimeDayChecked", 0)
				+ "\nValue2: "
				+ preferences.getLong(
						"com.norvator.tools.notificationlauncher.configuration",
						0);
		debugTextView.setText(text);
	}

	public void callExcludeActivity(View view) {
		Intent intent = new Intent(this, ExcludeActivity.class);
		// True when billing is unsupported or premium has been bought.
		intent.putExtra("com.norvator.tools.notificationlauncher.excludevalue",
				!billingSupported || premiumPurchased);
		startActivity(intent);
	}

	public void callHelp(View view) {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}

	protected void updateNotificationView() {
		Logger.log("StartActivity", "updateNotificationView started");
		synchronized (lock) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			int currentperpage = preferences.getInt(
					"NotificationLauncher.Currentperpage",
					6);
			// Draws nothing unless appList has at least currentperpage entries. Example: with the
			// default 6, indices 0 to 5 are shown, and non-launchable entries are skipped, leaving
			// fewer icons.
			if (appList != null && appList.size() >= currentperpage) {
				final int startIndex = 0;
				final int endIndex = startIndex + currentperpage - 1;
				notificationIconLayout.removeAllViews();
				for (int index = startIndex; index <= endIndex; index++) {
					final ApplicationData app = (ApplicationData) appList
							.get(index);
					if (app.isLaunchable(this)) {
						ImageView iconImageview = new ImageView(this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						// Equal weights share the row's width evenly among the icons.
						params.weight = 1;
						iconImageview
								.setImageBitmap(app.getIconBitmap(this));
						// 3 scaled pixels of horizontal padding on each side.
						iconImageview.setPadding((int) (3.0f * density), 0,
								(int) (3.0f * density), 0);
						notificationIconLayout.addView(iconImageview, params);
					}
				}
			}
		}
		Logger.log("StartActivity", "updateNotificationView finished");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log("StartActivity", "onActivityResult(" + requestCode + ","
				+ resultCode + "," + data);
		// The billing manager gets the first chance at every result; when purchaseManager is null,
		// nothing is forwarded.
		if (purchaseManager != null)
			if (!purchaseManager.handleActivityResult(requestCode,
					resultCode, data)) {
				// 2356 is the request code that onResume gives adView.initWithActivity, so those
				// results go back to the ad view.
				if (requestCode == 2356) {
					if (adView != null)
						adView.onActivityResult(requestCode,
								resultCode, data);
				} else
					super.onActivityResult(requestCode, resultCode, data);
			} else {
				Logger.log("StartActivity",
						"onActivityResult handled by IABUtil.");
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.initLogger(false, Constants.LOG_FILE_NAME);
		setContentView(R.layout.activity_start);
		dialogHelper = new DialogHelper();
		synchronized (lock) {
			// Builds the app list before the views are looked up; all field setup happens inside
			// lock.
			loadAppList();
			notificationLayout = (RelativeLayout) findViewById(R.id.startactivity_notificationlayout);
			notificationIconLayout = (LinearLayout) findViewById(R.id.startactivity_notificationiconlayout);
			this.density = getResources().getDisplayMetrics().scaledDensity;
			uiHandler = new StartHandler(this, Looper.getMainLooper());
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			enableSwitch = (Switch) findViewById(R.id.switchOnOff);
			enableSwitch
					.setOnCheckedChangeListener(new NotificationToggleListener(
							this));
			perPagePicker = (NumberPicker) findViewById(R.id.numperpagepicker);
			// A maximum of 9 matches the nine entries in appList, and a default of 6 matches
			// updateNotificationView.
			perPagePicker.setMaxValue(9);
			perPagePicker.setMinValue(2);
			perPagePicker.setValue(preferences.getInt(
					"NotificationLauncher.Currentperpage",
					6));
			perPagePicker
					.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			perPagePicker
					.setOnValueChangedListener(new PerPageChangeListener(this));
			debugButton = (Button) findViewById(R.id.buttondebug);
			debugTextView = (TextView) findViewById(R.id.textviewdebug);
			Logger.log("StartActivity", "Starting purchase manager");
			purchaseManager = new InAppBillingManager(this,
					LaunchActivity.getPublicKey(), purchaseListener);
			findViewById(R.id.buttondebug).setVisibility(View.GONE);
			findViewById(R.id.buttondebug2).setVisibility(View.GONE);
			findViewById(R.id.linedebug).setVisibility(View.GONE);
			findViewById(R.id.textviewdebug).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		synchronized (lock) {
			// The ad view and the billing manager are released before super.onDestroy.
			if (this.adView != null)
				this.adView.destroy();
			if (this.purchaseManager != null)
				this.purchaseManager.dispose(this);
			super.onDestroy();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean methodCalled = true;
		switch (item.getItemId()) {
		case R.id.action_notificationlauncherabout:
			showAboutDialog();
			break;
		case R.id.action_notificationlauncherprivacypolicy:
			showPrivacyPolicy();
			break;
		case R.id.action_help:
			callHelp(null);
			break;
		default:
			methodCalled = super.onOptionsItemSelected(item);
		}
		return methodCalled;
	}

	@Override
	public void onPause() {
		synchronized (lock) {
			resumed = false;
			// Ads are paused only when billing is supported and premium was not bought, the same
			// case in which onResume initializes them.
			if (!premiumPurchased) {
				if (billingSupported) {
					if (this.adView != null)
						this.adView.pause();
				}
			}
			dialogHelper.dismissDialog();
			super.onPause();
		}
	}

	@Override
	public void onResume() {
		synchronized (lock) {
			resumed = true;
			super.onResume();
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			boolean enabled = preferences.getBoolean(
					"NotificationLauncher.enabled", true);
			enableSwitch.setChecked(enabled);
			if (billingSupported) {
				// Premium hides the ad view; otherwise the ad view is set up again on each resume.
				if (premiumPurchased)
					findViewById(R.id.adView).setVisibility(View.GONE);
				else if (this.adView != null) {
					this.adView.initWithActivity(this,
							2356);
				}
			}
			boolean shownBefore = preferences.getBoolean(
					"NotificationLauncher.alreadyshown", false);
			// appList was built in onCreate, before this first usage record is stored.
			if (!shownBefore) {
				// Register current app as known, so icons are
				// displayed straight away
				ApplicationRepository.recordAppUsage(this, this.getPackageName());
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("NotificationLauncher.alreadyshown", true);
				editor.apply();
				dialogHelper
						.showDialog(
								this,
								getResources()
										.getString(
												R.string.firsttimeshowndialogtitle), 
								getResources()
										.getString(
												R.string.firsttimeshowndialogmessage), 
								getResources()
										.getString(
												R.string.firsttimeshowndialogposbutton), 
								new RefreshClickListener(this),
								null, null, null, null, true);

			}
			// Redraws the preview from the current appList on every resume.
			updateNotificationView();
		}
	}

}
