/*
 * Tests the forum list screen and holds the shared helpers that the other forum tests import
 * statically. The helpers create a user on the test server, keep it in the prefs, post threads
 * over plain HTTP, and open the list or a thread once its first row has loaded. The single test
 * covers a full picture, reporting and digging, the post limit, refreshing, paging, and the hot
 * list. It ends by checking that a page request still pending when the list is switched is thrown
 * away.
 */
package com.calrotia.wojiaomt2.activity;

import static com.calrotia.wojiaomt2.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.*;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.calrotia.wojiaomt2.utils.*;
import firegames.wqafb.minecraftmod.R;
import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ForumsActivityTest {
	static final String PROC = "/taolunqu/proc/";
	static String nick;

	/**
	 * The "\\A" delimiter makes next() return the whole response as one string. The host name
	 * resolves only through the test server set up by server().
	 */
	static JSONObject get(String path) throws Exception {
		return new JSONObject(new Scanner(new URL("http://forum.example" + path).openStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** A new forum user, kept in the prefs as the splash keeps it. */
	static String user() throws Exception {
		server();
		// nanoTime gives each call a fresh code, so every test starts with its own user and no
		// shared history.
		String u = "t" + System.nanoTime();
		nick = get(PROC + "create_a_user.php?ucode=" + u).getString("nickname");
		// commit() writes synchronously, so the activity built next already sees the code and
		// nickname.
		prefs().edit().putString("c4cadcf22", u).putString("nickname", nick).commit();
		return u;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("7fa3218dd", 0);
	}

	static String post(String u, String detail) throws Exception {
		// The detail is URL-encoded so spaces and apostrophes survive the query string; section
		// 130 is the forum the screens read.
		return get(PROC + "post_a_thread.php?section=130&ucode=" + u + "&detail=" + URLEncoder.encode(detail, "UTF-8")).getString("thread_id");
	}

	/**
	 * The 40x20 picture has a 2:1 shape; the full-size check later depends on it.
	 */
	static File png() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	static ForumsActivity forum(String u, String first) {
		ForumsActivity a = Robolectric.buildActivity(ForumsActivity.class, new Intent().putExtra("ucode", u)).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		// A set adapter alone is not enough: the wait also needs row 0 to show the expected
		// thread, so the first load has finished.
		waitFor(() -> lv.getAdapter() != null && text(row(lv, 0), R.id.tvContent).equals(first));
		return a;
	}

	/** The thread page, opened from the list's first row. */
	static ForumsContentActivity thread(String u, String first) {
		ForumsActivity a = forum(u, first);
		((ListView) a.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		return Robolectric.buildActivity(ForumsContentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	/**
	 * This builds a new row view from the adapter instead of reading a laid-out child, so it shows
	 * the adapter's current data even for rows that are off screen.
	 */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void tapInPopup(int button) {
		// This taps inside the application's most recently shown popup window, so the popup must
		// have been opened just before.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void forumList() throws Exception {
		String u = user();
		for (int i = 0; i < 10; i++) post(u, "thread number " + i);
		String hot = post(u, "thread number 10");
		// Forty diggs make this the top thread of the hot list; with the one tap below, its count
		// becomes 41.
		for (int i = 0; i < 40; i++) get(PROC + "ding_thread.php?thread_id=" + hot);
		// The picture thread goes up as a multipart form, so it becomes the newest thread and row
		// 0.
		SocketHttpRequester.post("http://forum.example" + PROC + "post_a_thread.php",
				Map.of("ucode", u, "detail", "picture thread"), new FormFile(png(), "pic", "image/png"));

		ForumsActivity a = forum(u, "picture thread");
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		// a picture opens full size, as wide as the screen
		row(lv, 0).findViewById(R.id.imgRelease).performClick();
		idle();
		ImageView iv = Robolectric.buildActivity(DisplayImgActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get().findViewById(R.id.imgFull);
		// The 40x20 picture is shown as wide as the screen with its 2:1 shape kept, so the height
		// is half the width.
		assertEquals(iv.getLayoutParams().width / 2, iv.getLayoutParams().height);
		waitFor(() -> iv.getDrawable() != null);

		// report once, digg once
		View r = row(lv, 0);
		// The first tap reports and the second only says it was already reported.
		for (String toast : new String[] { "Report", "Reported" }) {
			r.findViewById(R.id.btnReport).performClick();
			idle();
			assertEquals(toast, getTextOfLatestToast());
		}
		r = row(lv, 1);
		r.findViewById(R.id.btnUp).performClick();
		// Row 1 is "thread number 10": 40 server diggs plus this tap give 41, shown at once before
		// the request finishes.
		assertEquals("顶[41]", text(r, R.id.tvUp));
		waitFor(() -> !row(lv, 1).findViewById(R.id.btnUp).isEnabled());

		// a new post at most every 30 s
		prefs().edit().putLong("lasttime", System.currentTimeMillis()).commit();
		shadowOf(a).clickMenuItem(R.id.action_release);
		assertEquals("wait moment", getTextOfLatestToast());
		prefs().edit().putLong("lasttime", 0).commit();
		shadowOf(a).clickMenuItem(R.id.action_release);
		assertEquals(CommentForDiscussNewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// refresh, then the next page on scrolling to the end
		post(u, "fresh thread");
		shadowOf(a).clickMenuItem(R.id.action_refresh);
		waitFor(() -> text(row(lv, 0), R.id.tvContent).equals("fresh thread"));
		lv.setSelection(9);
		// Thirteen threads exist, so page 2 pushes the count past 10, and the footer is gone once
		// loading ends.
		waitFor(() -> lv.getCount() > 10 && lv.getFooterViewsCount() == 0);

		// the action bar's list: hot
		a.getSupportActionBar().setSelectedNavigationItem(1);
		waitFor(() -> text(row(lv, 0), R.id.tvContent).equals("thread number 10"));

		// hot's next page, held until the list is switched to new: its loading row takes no tap, and it is dropped
		try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			String port = System.getProperty("http.proxyPort");
			System.setProperty("http.proxyPort", String.valueOf(held.getLocalPort()));
			Socket page;
			try {
				held.setSoTimeout(20000);
				waitFor(() -> {
					lv.setSelection(9);
					return lv.getFooterViewsCount() > 0;
				});
				// The proxy port is restored in finally right after the request is caught, so the
				// other requests in this test reach the real server.
				page = held.accept();
			} finally {
				System.setProperty("http.proxyPort", port);
			}
			lv.scrollListBy(5000);
			idle();
			// The loading row is the last visible child; touching it must start no activity.
			View loading = lv.getChildAt(lv.getLastVisiblePosition() - lv.getFirstVisiblePosition());
			assertEquals(1, lv.getFooterViewsCount());
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, loading.getTop() + 5, 0));
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertNull(shadowOf(a).getNextStartedActivity());

			a.getSupportActionBar().setSelectedNavigationItem(0);
			waitFor(() -> text(row(lv, 0), R.id.tvContent).equals("fresh thread"));
			BufferedReader in = new BufferedReader(new InputStreamReader(page.getInputStream(), "UTF-8"));
			// A proxied request line carries the absolute URL, so the test can fetch the real
			// answer itself and pass it on.
			String url = in.readLine().split(" ")[1];
			while (!in.readLine().isEmpty());
			byte[] body = new URL(url).openStream().readAllBytes();
			page.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			page.getOutputStream().write(body);
			while (page.getInputStream().read() != -1); // the app has read the page and let go
			page.close();
			Thread.sleep(500);
			idle();
			// The "new" list keeps its first 10 rows: the late hot page was not added.
			assertEquals(10, lv.getCount());
		}
	}
}
