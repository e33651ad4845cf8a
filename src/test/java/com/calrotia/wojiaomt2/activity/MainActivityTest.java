/*
 * Tests the main screen with a stored user code and the test server running. It covers the opening
 * door and the drawer, the search view with its saved suggestions, and the options menu. It also
 * checks the dialogs shown from the server's ping answer. Every launched screen is kept so that it
 * can be destroyed after each test.
 */
package com.calrotia.wojiaomt2.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.calrotia.wojiaomt2.AppTestSupport;
import com.calrotia.wojiaomt2.dialog.MyCustomDialog;
import com.calrotia.wojiaomt2.dialog.UpdateDialog;
import com.calrotia.wojiaomt2.fragment.PlanetFragment;
import com.calrotia.wojiaomt2.model.MyConfig;
import com.calrotia.wojiaomt2.provider.MySuggestionProvider;
import com.google.gson.JsonObject;

import firegames.wqafb.minecraftmod.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Every controller built by open() is kept so close() can take each one through pause, stop
	 * and destroy after the test.
	 */
	private List<ActivityController<MainActivity>> started = new ArrayList<>();
	private MainActivity act;

	@Before
	public void launch() {
		AppTestSupport.server();
		// The code "u7" is stored before launch; the forum entry must pass it on as "ucode".
		RuntimeEnvironment.getApplication().getSharedPreferences("7fa3218dd", 0).edit().putString("c4cadcf22", "u7").commit();
		act = open();
	}

	private MainActivity open() {
		started.add(Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup());
		return started.get(started.size() - 1).get();
	}

	@After
	public void close() {
		for (ActivityController<MainActivity> c : started) c.pause().stop().destroy();
	}

	/**
	 * The gesture is a down, a move 400 ms later, and an up at 800 ms; the one-second idle lets
	 * the door settle.
	 */
	private void drag(View door, int fromY, int toY) {
		door.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		door.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_MOVE, 10, toY, 0));
		door.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_UP, 10, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * This consumes the next started intent, so each call reads the next activity started.
	 */
	private String started() {
		return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Building the menu through onCreatePanelMenu creates the action views, such as the search
	 * view, and the items clicked by id.
	 */
	private RoboMenu menu() {
		RoboMenu menu = new RoboMenu(act);
		act.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	@Test
	public void doorThenDrawerShowsTypeGuides() {
		View door = act.findViewById(R.id.door);
		int h = door.getHeight();
		assertTrue(h > 0);
		assertFalse(act.getSupportActionBar().isShowing());
		// Dragging waits for the "bargone" broadcast, sent while the door covers the screen with
		// the action bar hidden.
		AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.stream().anyMatch(i -> "bargone".equals(i.getAction())));
		// A 19-pixel drag is too short, so the door stays and scrolls back to 0; a drag to half
		// its height removes it and shows the action bar.
		drag(door, h - 1, h - 20);
		assertEquals(View.VISIBLE, door.getVisibility());
		assertEquals(0, door.getScrollY());
		drag(door, h - 1, h / 2);
		assertEquals(View.GONE, door.getVisibility());
		assertTrue(act.getSupportActionBar().isShowing());

		ListView drawer = (ListView) act.findViewById(R.id.left_drawer);
		// The drawer has 14 entries; index 2 is "Guides". It sets the type to "guide" and shows a
		// loading dialog until the 3 guides are listed.
		assertEquals(14, drawer.getAdapter().getCount());
		assertEquals("Guides", ((TextView) drawer.getAdapter().getView(2, null, drawer)).getText().toString());
		drawer.performItemClick(null, 2, 2);
		assertEquals("guide", MainActivity.type);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof MyCustomDialog && loading.isShowing());
		AppTestSupport.waitFor(() -> !loading.isShowing());
		Fragment f = act.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(f instanceof PlanetFragment);
		assertEquals(3, ((ListView) f.getView().findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void lastEntriesOpenRequestForumAndFavourites() {
		ListView drawer = (ListView) act.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, 11, 11);
		assertEquals(RequestGuideActivity.class.getName(), started());
		drawer.performItemClick(null, 12, 12);
		// peek leaves the intent in the queue, so started() still reads it next.
		Intent forum = shadowOf(act).peekNextStartedActivity();
		assertEquals("u7", forum.getStringExtra("ucode"));
		assertEquals(ForumsActivity.class.getName(), started());
		drawer.performItemClick(null, 13, 13);
		assertEquals(GuideCollectListActivity.class.getName(), started());
	}

	@Test
	public void searchOpensResultsAndKeepsTheQuery() {
		SearchView search = (SearchView) menu().findItem(R.id.action_websearch).getActionView();
		search.setQuery("frost cave", true);
		Intent res = shadowOf(act).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), res.getComponent().getClassName());
		// The query is form-encoded, with the space as "+", and page 1 is asked for first.
		assertEquals("http://guides.example/gonglue_xilie/search_guides.php?game=wojiaomt2&keyword=frost+cave&page=1&version=1.0",
				res.getStringExtra("path"));
		Uri uri = Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/suggestions");
		// The query is saved as a recent suggestion in the background, so the test polls the
		// provider.
		AppTestSupport.waitFor(() -> {
			Cursor c = act.getContentResolver().query(uri, new String[] { "query" }, null, null, null);
			boolean saved = c.moveToFirst() && "frost cave".equals(c.getString(0));
			c.close();
			return saved;
		});
		// An empty query can't be submitted through the view, so the listener is fetched by
		// reflection; it must toast and start nothing.
		SearchView.OnQueryTextListener l = ReflectionHelpers.getField(search, "mOnQueryChangeListener");
		l.onQueryTextSubmit("");
		assertEquals("Too few words~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());

		// A search intent delivered to the running screen starts a search in the same way.
		started.get(0).newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "gold"));
		assertTrue(shadowOf(act).getNextStartedActivity().getStringExtra("path").contains("keyword=gold&"));
	}

	@Test
	public void menuFeedbackVersionAndCleanCache() throws Exception {
		menu();
		// Items 0, 1 and 2 are feedback by mail through a chooser, the version toast, and cache
		// cleaning.
		shadowOf(act).clickMenuItem(0);
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("mailto:support@guides.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		shadowOf(act).clickMenuItem(1);
		assertEquals("Version:1.0", ShadowToast.getTextOfLatestToast());
		// The file is created in the cache folder so the cleaning can be seen to delete it.
		File old = new File(MyConfig.cachePath, "old.png");
		old.getParentFile().mkdirs();
		assertTrue(old.createNewFile());
		shadowOf(act).clickMenuItem(2);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof MyCustomDialog && loading.isShowing());
		AppTestSupport.waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(old.exists());
		assertFalse(loading.isShowing());
	}

	/** The ping thread sleeps 10 s: a second screen started 5 s later gets the answer edited to an update. */
	@Test
	public void pingOffersPromotionThenUpdate() throws Exception {
		// ping() returns the answer object the server sends, so editing it changes later answers.
		JsonObject ping = AppTestSupport.server().ping();
		Thread.sleep(5000);
		MainActivity later = open();
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		Dialog promo = ShadowDialog.getLatestDialog();
		assertEquals("Block Builder", ((TextView) promo.findViewById(R.id.tvTitle)).getText().toString());
		promo.findViewById(R.id.btnEnter).performClick();
		// The promotion button opens its link from the first screen.
		assertEquals("http://app.example/promoted", shadowOf(act).getNextStartedActivity().getDataString());
		// Setting update_url makes the later screen's answer an update; it is cleared in finally
		// so other tests get no update.
		ping.addProperty("update_url", "http://app.example/new.apk");
		try {
			AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != promo);
		} finally {
			ping.addProperty("update_url", "");
		}
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("Update", ((TextView) update.findViewById(R.id.tvTitle)).getText().toString());
		update.findViewById(R.id.btnEnter).performClick();
		// The update button opens the link with ACTION_VIEW from the later screen and closes the
		// dialog.
		assertEquals(Intent.ACTION_VIEW, shadowOf(later).getNextStartedActivity().getAction());
		assertFalse(update.isShowing());
	}
}
