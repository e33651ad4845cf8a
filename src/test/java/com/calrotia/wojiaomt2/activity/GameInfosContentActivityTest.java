/*
 * Opens a guide page with the extras a list would send. It checks the title and web view, the
 * comments button, and that collecting twice stores one favourite. The favourites list must then
 * show that guide and reopen it with identical extras.
 */
package com.calrotia.wojiaomt2.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotia.wojiaomt2.model.MyConfig;
import com.calrotia.wojiaomt2.utils.MD5;

import firegames.wqafb.minecraftmod.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameInfosContentActivityTest {

	private static final String URL = "http://app.wiki.example/wiki_apps/page.php?serial=6";

	@Test
	public void showsGuideOpensCommentsAndCollectsIntoFavourites() {
		Intent guide = new Intent().putExtra("id", "6").putExtra("type", "guide").putExtra("title", "Gold farming made easy")
				.putExtra("imgpath", "http://app.wiki.example/uploads/thumb_6.png").putExtra("url", URL);
		GameInfosContentActivity a = Robolectric.buildActivity(GameInfosContentActivity.class, guide).setup().get();
		assertEquals("Gold farming made easy", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		// The web view loads the "url" extra as given.
		assertEquals(URL, shadowOf((WebView) a.findViewById(R.id.wv)).getLastLoadedUrl());

		a.findViewById(R.id.btnComment).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(GuideCommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("6", comments.getStringExtra("id"));

		a.findViewById(R.id.btnCollect).performClick();
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btnCollect).performClick();
		// The second collect only reports that the guide is already stored.
		assertEquals("Already in favourites", ShadowToast.getTextOfLatestToast());
		// The favourites folder is named by the MD5 of "collect" and holds one file, so the
		// repeated collect added nothing.
		assertEquals(1, new File(MyConfig.cachePath, MD5.getMD5("collect")).list().length);

		GuideCollectListActivity list = Robolectric.buildActivity(GuideCollectListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		assertEquals(1, lv.getCount());
		assertNotNull(shadowOf(lv).findItemContainingText("Gold farming made easy"));
		shadowOf(lv).performItemClick(0);
		Intent again = shadowOf(list).getNextStartedActivity();
		assertEquals(GameInfosContentActivity.class.getName(), again.getComponent().getClassName());
		// Every extra must match the first intent, so a favourite reopens the guide exactly as it
		// was first opened.
		for (String extra : new String[] { "id", "type", "title", "imgpath", "url" }) {
			assertEquals(guide.getStringExtra(extra), again.getStringExtra(extra));
		}
	}
}
