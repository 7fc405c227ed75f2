/*
 * Shows the third help page by inflating its layout; HelpPagerAdapter creates it for position 2 of
 * the pager.
 */
package com.norvator.tools.notificationlauncher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HelpPage3Fragment extends android.support.v4.app.Fragment {
	public HelpPage3Fragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_help_page3, container, false);
		
		return rootView;
	}
}
