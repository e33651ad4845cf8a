/*
 * Checks that the search screen refuses an empty query with a toast and starts nothing, and that a
 * query opens the result screen with a search_guides.php path as its path extra.
 */
package com.calrotia.wojiaomt2.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import firegames.wqafb.minecraftmod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void queryOpensResultsEmptyToasts() {
		SearchActivity act = Robolectric.buildActivity(SearchActivity.class).setup().get();
		act.findViewById(R.id.btnSearch).performClick();
		assertEquals("Too few words~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
		((EditText) act.findViewById(R.id.editText1)).setText("gold farming");
		act.findViewById(R.id.btnSearch).performClick();
		Intent res = shadowOf(act).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), res.getComponent().getClassName());
		// The keyword is form-encoded, so its space becomes "+", and the page starts at 1.
		assertEquals("http://guides.example/gonglue_xilie/search_guides.php?game=wojiaomt2&keyword=gold+farming&page=1&version=1.0",
				res.getStringExtra("path"));
	}
}
