/*
 * Turns three broadcasts into MyIntentService requests: the alarm set by scheduleBackgroundCheck
 * becomes a background check, device boot goes to the boot handler, and replacement of this app's
 * package goes to the update handler. Other actions are ignored.
 */
package com.norvator.tools.notificationlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvator.util.Logger;

/**
 * Only for WAKEUP purposes. Any wake up that needs to do something is implemented as a IntentService.
 */
public class MyReceiver extends BroadcastReceiver {
	public MyReceiver() {
		Logger.initLogger(false, Constants.LOG_FILE_NAME);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Must match the action in scheduleBackgroundCheck's PendingIntent, including its
		// capitalisation.
		if (action.equals("com.norvator.tools.NotificationLauncher.ACTION_BACKGROUNDCHECK")) {
			Logger.log("NotificationLauncher", "Background check application overview");
			MyIntentService.requestBackgroundCheck(context);
		} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			Logger.log("NotificationLauncher", "Action boot Completed");
			MyIntentService.requestBootCompleted(context);
		} else if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
			Logger.log("NotificationLauncher", "Action Package Replaced");
			MyIntentService.requestPackageUpdated(context);
		}
	}
}
