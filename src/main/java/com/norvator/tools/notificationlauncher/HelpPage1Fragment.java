/*
 * Shows the first help page by inflating its layout; HelpPagerAdapter creates it for position 0 of
 * the pager.
 */
package com.norvator.tools.notificationlauncher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HelpPage1Fragment extends android.support.v4.app.Fragment {
	public HelpPage1Fragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_help_page1, container, false);
		return rootView;
	}
}
