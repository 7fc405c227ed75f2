/*
 * Handles message 1 from StartBillingListener on the given looper by creating the ad banner
 * manager, under the activity's lock.
 */
package com.norvator.tools.notificationlauncher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.ads.AdView;
import com.norvator.billing.AdViewManager;

class StartHandler extends Handler {
	final StartActivity activity;
	StartHandler(StartActivity startActivity, Looper looper) {
		super(looper);
		this.activity = startActivity;
	}
	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
        synchronized(this.activity.lock) {
	        switch(what) {
	        	case(1):
	        		// No premium: create an AdViewManager,
	        		// which takes care of the banner
	        		this.activity.adView = new AdViewManager((AdView)this.activity.findViewById(R.id.adView));

	        		// The banner is started only while the activity is resumed.
	        		if (this.activity.resumed) {
	        			this.activity.adView.initWithActivity(this.activity, 2356);
	        		}
	                break;
	        }
        }
	}
}
