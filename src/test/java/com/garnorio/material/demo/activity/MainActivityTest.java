/*
 * Drives the main screen against the backend: the category drawer, the guide list in the content
 * frame, the header search box, the promotion dialog that follows the ping answer, the no-network
 * dialog and the drawer button's rotation. Tests that edit the server's live ping or categories
 * restore them in finally, so later tests see the seeded data.
 */
package com.garnorio.material.demo.activity;

import static com.calrotia.wojiaomt2.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotia.wojiaomt2.AppTestSupport;
import com.calrotia.wojiaomt2.activity.SearchResultActivity;
import com.calrotia.wojiaomt2.adapter.GameInfosAdapter;
import com.calrotia.wojiaomt2.model.GameInfosModel;
import com.calrotia.wojiaomt2.model.MyConfig;
import com.garnorio.material.dialog.LAlertDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import firegames.wqafb.minecraftmod.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static MainActivity start() {
		AppTestSupport.server();
		// big_ad_interval is set to 0 before each build; the promotion test then finds it at 60000
		// once the ping has been handled.
		MyConfig.big_ad_interval = 0;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The first guide title the content frame's list shows, or null. */
	private static String firstGuide(MainActivity a) {
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.aa);
		// Null while the content fragment, its view or a non-empty GameInfosAdapter is missing, so
		// it can be polled with waitFor.
		ListAdapter g = f == null || f.getView() == null ? null : ((ListView) f.getView().findViewById(R.id.listView1)).getAdapter();
		return g instanceof GameInfosAdapter && g.getCount() > 0 ? ((GameInfosModel) g.getItem(0)).getTvTitle() : null;
	}

	private static void idle(long ms) {
		// Moves the main looper's clock forward by ms, running the delayed messages that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void categoriesFillDrawerAndARowShowsItsCategory() {
		MainActivity a = start();
		ListView drawer = a.findViewById(R.id.left_drawer1);
		TextView title = a.findViewById(R.id.tv);
		waitFor(() -> drawer.getAdapter() != null && "Why can't I enter the raid?".equals(firstGuide(a)));
		assertEquals(11, drawer.getAdapter().getCount());
		assertEquals("Answers", title.getText().toString());

		// Row 2 is built straight from the adapter; a click on its lf view must switch both the
		// header title and the guide list to that category.
		View row = drawer.getAdapter().getView(2, null, drawer);
		assertEquals("Guides", ((TextView) row.findViewById(R.id.contentCate1)).getText().toString());
		row.findViewById(R.id.lf).performClick();
		assertEquals("Guides", title.getText().toString());
		waitFor(() -> "Beginner's guide: the first week".equals(firstGuide(a)));
	}

	@Test
	public void aTwelfthCategoryOpensAndTheClosedScreenLetsGoOfItsReceiver() {
		JsonArray categories = AppTestSupport.server().categories();
		// The categories array is the one the server answers from, so a twelfth {cat_id, title}
		// pair shows up in the next cat_list.php answer.
		JsonArray extra = new JsonArray();
		extra.add("extra");
		extra.add("Extras");
		categories.add(extra);
		try {
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			ListView drawer = c.get().findViewById(R.id.left_drawer1);
			waitFor(() -> drawer.getAdapter() != null);
			drawer.getAdapter().getView(11, null, drawer).findViewById(R.id.lf).performClick();
			assertEquals("Extras", ((TextView) c.get().findViewById(R.id.tv)).getText().toString());
			c.pause().stop().destroy();
			// Once destroyed, the screen must have no receiver left for bargone.
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("bargone")).isEmpty());
		} finally {
			categories.remove(extra);
		}
	}

	@Test
	public void wheelHidesWhenTheListHasLoaded() {
		AppTestSupport.server();
		// Only create() runs here, so the wheel is checked before the screen is started and
		// resumed.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
		View wheel = c.get().findViewById(R.id.progress_wheel_w);
		assertEquals(View.VISIBLE, wheel.getVisibility());
		c.start().resume().visible();
		waitFor(() -> firstGuide(c.get()) != null);
		waitFor(() -> wheel.getVisibility() == View.GONE);
	}

	@Test
	public void headerSearch() {
		MainActivity a = start();
		EditText et = a.findViewById(R.id.et);
		View tv = a.findViewById(R.id.tv);
		a.findViewById(R.id.LIB_chaxun).performClick();
		assertEquals(View.VISIBLE, et.getVisibility());
		assertEquals(View.GONE, tv.getVisibility());
		a.findViewById(R.id.LIB_back).performClick();
		assertEquals(View.GONE, et.getVisibility());
		assertEquals(View.VISIBLE, tv.getVisibility());

		a.findViewById(R.id.LIB_chaxun).performClick();
		et.setText("iron sword");
		// Enter in the box starts the search without the button; LIB_shachu below, with the box
		// empty, is refused yet still closes the box.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://app.wiki.example/wiki_apps/search.php?app_id=firegames.wqafb.minecraftmod"
				+ "&keyword=iron+sword&version=1.0&page=1", i.getStringExtra("path"));
		et.setText("");
		a.findViewById(R.id.LIB_shachu).performClick();
		assertEquals("Too few words~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(View.GONE, et.getVisibility());
	}

	@Test
	public void promotionIsOfferedFiveSecondsAfterThePing() {
		MainActivity a = start();
		// From the moment message 10000 is queued, 4.9 s must pass with no promotion dialog, and
		// 5.1 s must bring it.
		waitFor(() -> a.handlertimer.hasMessages(10000));
		assertEquals(60000, MyConfig.big_ad_interval);
		idle(4900);
		assertFalse(ShadowDialog.getLatestDialog() instanceof LAlertDialog);
		idle(200);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Block Builder", ((TextView) d.findViewById(R.id.l_alert_title)).getText().toString());
		d.findViewById(R.id.l_alert_positive).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://app.example/promoted", i.getDataString());
		assertFalse(d.isShowing());
	}

	@Test
	public void inControlOffersNothing() {
		JsonObject ping = AppTestSupport.server().ping();
		// in_control 1 in the ping must keep the dialog away even 6 s on, past the 5 s the
		// previous test waits.
		ping.addProperty("in_control", 1);
		try {
			MainActivity a = start();
			waitFor(() -> a.in_control == 1);
			idle(6000);
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			ping.addProperty("in_control", 0);
		}
	}

	@Test
	public void noNetworkShowsDialogAndLabel() {
		// No active network before start makes the screen meet no connection when it is created.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MainActivity a = start();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("No internet connection is found!", ((TextView) d.findViewById(R.id.l_alert_message)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_noweb).getVisibility());
	}

	@Test
	public void drawerButtonOpensClosesAndFollowsTheSlide() {
		MainActivity a = start();
		DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
		View button = a.findViewById(R.id.header_left1);
		// Drawing the decor view onto this canvas every 20 ms lets the drawer's slide advance
		// frame by frame and the button's rotation follow it.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// frames: the drawer slides as the screen is drawn; it opens by itself after 2 s
		waitFor(() -> {
			idle(20);
			a.getWindow().getDecorView().draw(canvas);
			return drawer.isDrawerOpen(Gravity.LEFT);
		});
		// Opened, the button stands at 180 degrees; closing turns it on to 360, not back to 0.
		assertEquals(180f, button.getRotation(), 0.01f);
		button.performClick();
		waitFor(() -> {
			idle(20);
			a.getWindow().getDecorView().draw(canvas);
			return !drawer.isDrawerVisible(Gravity.LEFT);
		});
		assertEquals(360f, button.getRotation(), 0.01f);
	}
}
