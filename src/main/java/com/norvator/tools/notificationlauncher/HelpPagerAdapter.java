/*
 * Gives the help screen's pager three pages. Positions 0, 1 and 2 map to the three help fragments.
 * Each page's title comes from the activity's string resources.
 */
package com.norvator.tools.notificationlauncher;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Locale;

public class HelpPagerAdapter extends FragmentPagerAdapter {
	final HelpActivity activity;
	public HelpPagerAdapter(HelpActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public android.support.v4.app.Fragment getItem(int position) {
		android.support.v4.app.Fragment myFragment = null;
		// Only 0 to 2 are valid, matching getCount; any other position returns null.
		switch (position) {
		
			case 0:
				myFragment = new HelpPage1Fragment();
				break;
		
			case 1:
				myFragment = new HelpPage2Fragment();
				break;
		
			case 2:
				myFragment = new HelpPage3Fragment();
				break;
		}
		
		return myFragment;
	}

	@Override
	public int getCount() {
		// Help file: fixed 3 "slides"
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are upper-cased with the device's default locale.
		Locale l = Locale.getDefault();
		switch (position) {
		
			case 0:
			
				return this.activity.getString(R.string.title_helpsection1).toUpperCase(l);
			case 1:
			
				return this.activity.getString(R.string.title_helpsection2).toUpperCase(l);
			case 2:
			
				return this.activity.getString(R.string.title_helpsection3).toUpperCase(l);
		}
		return null;
	}
}
