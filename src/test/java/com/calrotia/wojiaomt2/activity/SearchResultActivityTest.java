/*
 * Opens the result screen on a given path extra against the backend and checks its list, the guide
 * page a tap opens, and that an empty or failed answer leaves the no-data label and a toast.
 */
package com.calrotia.wojiaomt2.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calrotia.wojiaomt2.AppTestSupport;

import firegames.wqafb.minecraftmod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

	private SearchResultActivity search(String keyword) {
		return open("http://app.wiki.example/wiki_apps/search.php?app_id=firegames.wqafb.minecraftmod&keyword="
				+ keyword + "&version=1.0&page=1");
	}

	private SearchResultActivity open(String path) {
		AppTestSupport.server();
		Intent i = new Intent().putExtra("path", path);
		SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, i).setup().get();
		// The wheel going to GONE marks the end of loading; idling the main looper afterwards runs
		// any work still queued, so toasts and list rows are in place for the checks.
		AppTestSupport.waitFor(() -> a.findViewById(R.id.progress_wheel_sreach).getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void listsResultsUnderHeaderAndOpensGuidePage() {
		SearchResultActivity a = search("frost");
		ListView lv = (ListView) a.findViewById(R.id.listView2);
		// The header is one of the adapter's three rows, so two guides matched, and position 1
		// tapped below is the first guide.
		assertEquals(1, lv.getHeaderViewsCount());
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.tv_nodata).getVisibility());
		assertNotNull(shadowOf(lv).findItemContainingText("Video: Frost Cave full clear"));
		shadowOf(lv).performItemClick(1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(GameInfosContentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("search", i.getStringExtra("type"));
		assertEquals("Version 2.4 patch notes", i.getStringExtra("title"));
		assertEquals("3", i.getStringExtra("id"));
		assertEquals("http://app.wiki.example/wiki_apps/page.php?serial=3", i.getStringExtra("url"));
	}

	@Test
	public void noMatchToasts() {
		search("nothinglikethis");
		assertEquals("No search to content", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void errorAnswerOrUnreadableAnswerStopsTheWheelAndToasts() {
		// The first path is unknown to the backend, which answers 404 with a status-0 body; the
		// second gives a guide's HTML page, not JSON. Toasts are reset on each pass so the check
		// sees that pass's toast.
		for (String path : new String[] { "http://app.wiki.example/wiki_apps/no_such_page.php",
				"http://app.wiki.example/wiki_apps/page.php?serial=1" }) {
			ShadowToast.reset();
			SearchResultActivity a = open(path);
			assertEquals("No search to content", ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, a.findViewById(R.id.tv_nodata).getVisibility());
		}
	}
}
