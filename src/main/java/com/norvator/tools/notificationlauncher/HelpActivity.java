/*
 * Shows help as swipeable pages. A ViewPager from the layout gets a HelpPagerAdapter built with
 * this activity and its support fragment manager, and returning false from onCreateOptionsMenu
 * shows no menu.
 */
package com.norvator.tools.notificationlauncher;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;

public class HelpActivity extends FragmentActivity {

	ViewPager pager;
	HelpPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		pagerAdapter = new HelpPagerAdapter(this, getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

}
