/*
 * Tests the thread page opened from the forum's first row. The test creates twelve comments on the
 * server, then digs and reports the thread, and works each comment action through the row popup. A
 * reply is sent through the comment screen, and the test checks that paging after new comments
 * lists every comment exactly once. The scroll helper and popup helper drive the page's scroll
 * view and the list's popup window.
 */
package com.calrotia.wojiaomt2.activity;

import static com.calrotia.wojiaomt2.AppTestSupport.*;
import static com.calrotia.wojiaomt2.activity.ForumsActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.Intent;
import android.view.*;
import android.widget.*;
import com.calrotia.wojiaomt2.model.ListForumsModel;
import java.util.*;
import firegames.wqafb.minecraftmod.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ForumsContentActivityTest {

	@Test
	public void threadPage() throws Exception {
		String u = user();
		String t = post(u, "a thread to read");
		// Twelve comments fill the first page of 10 and leave 2 for the next page.
		for (int i = 0; i < 12; i++) get(PROC + "post_a_comment.php?detail=comment+" + i + "&ucode=" + u + "&thread_id=" + t);
		ForumsContentActivity c = thread(u, "a thread to read");
		ListView hot = (ListView) c.findViewById(R.id.hotListView);
		waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 10);

		// digg and report the thread once
		c.findViewById(R.id.btnUp).performClick();
		assertEquals("顶[1]", text(c.getWindow().getDecorView(), R.id.tvUp));
		// After the thread is dug, the like button is expected to be disabled as well.
		assertFalse(c.findViewById(R.id.btnLike).isEnabled());
		for (String toast : new String[] { "Report", "Reported" }) {
			c.findViewById(R.id.btnReport).performClick();
			assertEquals(toast, getTextOfLatestToast());
		}

		// the comment's popup: report leaves its up count, up once, reply
		idle();
		View r = hot.getChildAt(0);
		// Reporting a comment toasts but leaves its count at "顶[0]"; the first up changes the
		// label to "UP[1]", and a second up only toasts.
		popup(hot, r, R.id.btnpop2);
		assertEquals("Report", getTextOfLatestToast());
		assertEquals("顶[0]", text(r, R.id.tvAlreadyUp));
		popup(hot, r, R.id.btnpop3);
		assertEquals("UP[1]", text(r, R.id.tvAlreadyUp));
		popup(hot, r, R.id.btnpop3);
		assertEquals("已顶", getTextOfLatestToast());
		popup(hot, r, R.id.btnpop1);
		Intent reply = shadowOf(c).getNextStartedActivity();
		assertEquals(t, reply.getStringExtra("id"));
		// The first comment in the server's list is the one in row 0, and its id is passed as the
		// reply's parent.
		assertEquals(get(PROC + "comment_list.php?thread_id=" + t).getJSONArray("list").getJSONObject(0).getString("id"),
				reply.getStringExtra("parent"));
		CommentForDiscussActivity cc = Robolectric.buildActivity(CommentForDiscussActivity.class, reply).setup().get();
		assertEquals("@" + nick + ": ", text(cc.getWindow().getDecorView(), R.id.editText1));

		// page 2 on scrolling to the end; after two comments page 1 again, then page 2 with every comment once
		scrollToEnd(c, hot, 12);
		// The first pass sends through the reply screen already open; the second opens a plain
		// comment screen from tvToComment. After each send the list falls back to page 1, with 10
		// rows.
		for (int i = 0; i < 2; i++) {
			if (i > 0) {
				c.findViewById(R.id.tvToComment).performClick();
				cc = Robolectric.buildActivity(CommentForDiscussActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
			}
			((EditText) cc.findViewById(R.id.editText1)).setText("new comment " + i);
			shadowOf(cc).clickMenuItem(R.id.btnSend);
			waitFor(cc::isFinishing);
			waitFor(() -> hot.getAdapter().getCount() == 10);
		}
		scrollToEnd(c, hot, 14);
		Set<String> ids = new HashSet<>();
		// New comments shift the paging by two, so 14 distinct ids show that nothing was repeated
		// or skipped across the pages.
		for (int i = 0; i < 14; i++) ids.add(((ListForumsModel) hot.getAdapter().getItem(i)).getId());
		assertEquals(14, ids.size());
		String comments = get(PROC + "thread_list.php?type=new").getJSONArray("list").getJSONObject(0).getString("comments");
		assertEquals("评论[" + comments + "]", text(c.getWindow().getDecorView(), R.id.tvCmt));
	}

	/** Scrolls the page to its end and waits until the list holds that many comments. */
	static void scrollToEnd(ForumsContentActivity c, ListView list, int count) {
		idle();
		ScrollView sv = (ScrollView) c.findViewById(R.id.mScrollView);
		// After scrolling to the bottom of the content child, a MOVE event is dispatched; the next
		// page is expected to load from it.
		sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight());
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		waitFor(() -> list.getAdapter().getCount() == count);
	}

	static void popup(ListView list, View row, int button) {
		// Clicking with the row view opens that comment's popup, and idle() runs whatever the
		// button posts.
		list.performItemClick(row, 0, 0);
		tapInPopup(button);
		idle();
	}
}
