/*
 * Opens HelpActivity, checks that its pager has three pages, and moves to the last one. It then
 * collects every piece of text in the pager's view tree and looks for the third page's help text
 * and two fixed titles.
 */
package com.norvator.tools.notificationlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	/**
	 * Walks the tree depth first, taking the text of every TextView, buttons included, and going
	 * into the children of any other ViewGroup. Views of other kinds add nothing.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	@Test
	public void helpShowsThreeTitledPages() {
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());

		// Idling after the page change lets the pager attach the third page's views. Pages kept
		// next to the current one are attached too, so their texts can appear in the list as well.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<>();
		collectTexts(pager, texts);
		assertTrue(texts.toString(), texts.contains(activity.getString(R.string.text_help_page3)));
		assertTrue(texts.toString(), texts.contains("PREMIUM"));
		assertTrue(texts.toString(), texts.contains("APPS SHOWN"));
	}
}
