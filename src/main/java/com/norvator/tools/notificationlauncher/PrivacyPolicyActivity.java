/*
 * Shows the privacy policy by loading a fixed web page into the layout's WebView;
 * onCreateOptionsMenu returns false, so this screen has no options menu.
 */
package com.norvator.tools.notificationlauncher;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

public class PrivacyPolicyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		WebView wv = (WebView) findViewById(R.id.privacypolicywebView);
		wv.loadUrl("http://apps.example/privacypolicy.htm");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

}
