/*
 * Shows PlanetFragment for one guide category in a bare FragmentActivity, waits for its load to
 * end, taps the first row and returns the started intent. The tests check that an ordinary
 * category opens the guide page with its extras, and that the video category opens a Webview whose
 * header buttons each close it.
 */
package com.calrotia.wojiaomt2.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotia.wojiaomt2.AppTestSupport;
import com.calrotia.wojiaomt2.activity.GameInfosContentActivity;
import com.calrotia.wojiaomt2.activity.Webview;

import firegames.wqafb.minecraftmod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlanetFragmentTest {

	/** Shows the category in a host activity, waits for "bargone", taps the first row. */
	private Intent tapFirst(String catId, int rows, String firstTitle) {
		AppTestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		PlanetFragment f = new PlanetFragment(host, catId, "firegames.wqafb.minecraftmod", "1.0");
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// The end of loading is seen as a bargone broadcast among the intents the application's
		// shadow has recorded as sent.
		AppTestSupport.waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "bargone".equals(i.getAction())));
		ListView lv = (ListView) f.getView().findViewById(R.id.listView1);
		assertEquals(rows, lv.getAdapter().getCount());
		// findItemContainingText matches text anywhere in the row, so the title is read from
		// tvTitle to check that exact view.
		TextView title = (TextView) shadowOf(lv).findItemContainingText(firstTitle).findViewById(R.id.tvTitle);
		assertEquals(firstTitle, title.getText().toString());
		shadowOf(lv).performItemClick(0);
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void listsCategoryGuidesAndOpensGuidePage() {
		Intent i = tapFirst("guide", 3, "Beginner's guide: the first week");
		assertEquals(GameInfosContentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("5", i.getStringExtra("id"));
		assertEquals("guide", i.getStringExtra("type"));
		assertEquals("Beginner's guide: the first week", i.getStringExtra("title"));
		// The backend builds both URLs from the guide's serial, here 5: /uploads/thumb_5.png and
		// page.php?serial=5.
		assertEquals("http://app.wiki.example/uploads/thumb_5.png", i.getStringExtra("imgpath"));
		assertEquals("http://app.wiki.example/wiki_apps/page.php?serial=5", i.getStringExtra("url"));
	}

	@Test
	public void videoGuideOpensWebviewWhoseButtonsCloseIt() {
		Intent i = tapFirst("video", 2, "Video: Frost Cave full clear");
		assertEquals(Webview.class.getName(), i.getComponent().getClassName());
		assertEquals("http://app.wiki.example/wiki_apps/page.php?serial=22", i.getStringExtra("url"));
		// Each button gets a fresh Webview built from the same intent, since the first click
		// already finishes the one it is on.
		for (int id : new int[] { R.id.header_left_wv, R.id.header_right_wv }) {
			Webview wv = Robolectric.buildActivity(Webview.class, i).setup().get();
			assertEquals(i.getStringExtra("url"), shadowOf((WebView) wv.findViewById(R.id.wv)).getLastLoadedUrl());
			wv.findViewById(id).performClick();
			assertTrue(wv.isFinishing());
		}
	}
}
