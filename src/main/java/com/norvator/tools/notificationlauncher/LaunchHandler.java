/*
 * Runs on the given looper and holds the activity's lock. It handles only message 1, which
 * replaces the license-check text with the no-premium-license message.
 */
package com.norvator.tools.notificationlauncher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

class LaunchHandler extends Handler {
	final LaunchActivity activity;
	LaunchHandler(LaunchActivity launchActivity, Looper looper) {
		super(looper);
		this.activity = launchActivity;
	}
	@Override
	public void handleMessage(Message msg) {
        int what = msg.what;
        
        synchronized(this.activity.lock) {
	        switch(what) {
	        	case(1):
	        		((TextView)this.activity.findViewById(R.id.launchcheckingpremiumlicensetextview)).setText(R.string.text_launch_nopremiumlicensefound);
	                break;
	        }
        }
    }
}
