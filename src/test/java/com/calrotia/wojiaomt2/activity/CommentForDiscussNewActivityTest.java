/*
 * Drives the new-thread screen from the forum list against the test server: the helper opens it
 * from the forum's release menu item and fills in the text. Each test then taps send and checks
 * the result, either through the forum list or through the server's newest thread. The first two
 * tests expect the screen to finish after a successful post; the last expects it to stay open with
 * a toast.
 */
package com.calrotia.wojiaomt2.activity;

import static com.calrotia.wojiaomt2.AppTestSupport.*;
import static com.calrotia.wojiaomt2.activity.ForumsActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.*;
import firegames.wqafb.minecraftmod.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CommentForDiscussNewActivityTest {

	/** Opened from the forum's "New post". */
	static CommentForDiscussNewActivity open(ForumsActivity f, String detail) {
		shadowOf(f).clickMenuItem(R.id.action_release);
		CommentForDiscussNewActivity n = Robolectric.buildActivity(CommentForDiscussNewActivity.class,
				shadowOf(f).getNextStartedActivity()).setup().get();
		((EditText) n.findViewById(R.id.editText1)).setText(detail);
		return n;
	}

	@Test
	public void textAloneComesFirst() throws Exception {
		String u = user();
		post(u, "an older thread");
		ForumsActivity f = forum(u, "an older thread");
		CommentForDiscussNewActivity n = open(f, "my brand new thread");
		shadowOf(n).clickMenuItem(R.id.btnSend);
		// Sending runs in the background, so the test polls until the screen finishes; the stored
		// "lasttime" then shows that the send was recorded for the forum's posting limit.
		waitFor(n::isFinishing);
		assertTrue(prefs().getLong("lasttime", 0) > 0);
		ListView lv = (ListView) f.findViewById(R.id.listView1);
		// The list is still the one opened before the post, so the new thread reaching row 0 shows
		// the forum reloads when the send screen finishes.
		waitFor(() -> text(row(lv, 0), R.id.tvContent).equals("my brand new thread"));
	}

	@Test
	public void cameraPictureIsPosted() throws Exception {
		String u = user();
		post(u, "an older thread");
		CommentForDiscussNewActivity n = open(forum(u, "an older thread"), "look at my picture");
		int[] buttons = { R.id.btn_pick_photo, R.id.btn_take_photo };
		String[] actions = { Intent.ACTION_PICK, MediaStore.ACTION_IMAGE_CAPTURE };
		Intent started = null;
		// Both entries of the picture popup are tried in turn, and each must start its own intent
		// action; only the last one, the camera capture, is given a result.
		for (int i = 0; i < 2; i++) {
			n.findViewById(R.id.addPicture).performClick();
			tapInPopup(buttons[i]);
			started = shadowOf(n).getNextStartedActivity();
			assertEquals(actions[i], started.getAction());
		}
		// A 30x20 bitmap in the "data" extra stands in as the camera result; the server later
		// reports its width as "30".
		shadowOf(n).receiveResult(started, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
		shadowOf(n).clickMenuItem(R.id.btnSend);
		waitFor(n::isFinishing);
		// The newest thread comes first in the "new" list, so index 0 is the one just sent, with
		// its picture stored under "/uploads/".
		JSONObject t = get(PROC + "thread_list.php?type=new").getJSONArray("list").getJSONObject(0);
		assertEquals("look at my picture", t.getString("detail"));
		assertTrue(t.getString("pic").startsWith("/uploads/"));
		assertEquals("30", t.getString("width"));
	}

	@Test
	public void failedPostIsToldAndTheScreenStays() throws Exception {
		String u = user();
		post(u, "an older thread");
		CommentForDiscussNewActivity n = open(forum(u, "an older thread"), "this one can't be sent");
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // the network is down: nothing answers there
		try {
			// The first pass sends text only and the second adds a camera picture, so both send
			// paths must fail the same way.
			for (int i = 0; i < 2; i++) {
				if (i > 0) { // then with a picture
					n.findViewById(R.id.addPicture).performClick();
					tapInPopup(R.id.btn_take_photo);
					shadowOf(n).receiveResult(shadowOf(n).getNextStartedActivity(), Activity.RESULT_OK,
							new Intent().putExtra("data", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
				}
				// Clearing the toast list first means the wait can't pass on a toast left from the
				// earlier pass.
				ShadowToast.reset();
				shadowOf(n).clickMenuItem(R.id.btnSend);
				waitFor(() -> "Sending failed, try again".equals(ShadowToast.getTextOfLatestToast()));
				assertFalse(n.isFinishing());
				// No dialog may still be showing, so any progress dialog is closed on failure.
				assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			// Restoring the port in finally keeps later requests in the same JVM reaching the test
			// server even when an assertion fails.
			System.setProperty("http.proxyPort", port);
		}
	}
}
