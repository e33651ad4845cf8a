/*
 * Robolectric test of commenting on a forum thread. It makes a user and a thread with helpers from
 * ForumsActivityTest, opens the thread and starts the comment screen from the intent that screen
 * fires. It then checks the user header, the toast for a too-short text, and that a sent comment
 * closes the screen and appears in the thread with its count.
 */
package com.calrotia.wojiaomt2.activity;

import static com.calrotia.wojiaomt2.AppTestSupport.*;
import static com.calrotia.wojiaomt2.activity.ForumsActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.view.View;
import android.widget.*;
import firegames.wqafb.minecraftmod.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CommentForDiscussActivityTest {

	@Test
	public void commentReloadsThread() throws Exception {
		String u = user();
		post(u, "a thread to comment");
		ForumsContentActivity c = thread(u, "a thread to comment");
		ListView hot = (ListView) c.findViewById(R.id.hotListView);
		// The thread loads on the app's own threads; waitFor keeps running the main looper until
		// the list has an adapter.
		waitFor(() -> hot.getAdapter() != null);
		c.findViewById(R.id.tvToComment).performClick();
		CommentForDiscussActivity cc = Robolectric.buildActivity(CommentForDiscussActivity.class,
				shadowOf(c).getNextStartedActivity()).setup().get();
		View screen = cc.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.userName).equals(nick));

		cc.findViewById(R.id.userInfos).performClick();
		assertEquals("discuss", shadowOf(cc).getNextStartedActivity().getStringExtra("where"));

		EditText edit = (EditText) cc.findViewById(R.id.editText1);
		edit.setText("short");
		// The first send, with a short text, must only produce the toast; the longer text below is
		// the one accepted.
		shadowOf(cc).clickMenuItem(R.id.btnSend);
		assertEquals("内容太少啦~", getTextOfLatestToast());
		edit.setText("a comment long enough");
		shadowOf(cc).clickMenuItem(R.id.btnSend);
		waitFor(cc::isFinishing);
		// After the comment screen finishes, the thread screen shows the new comment: the hot list
		// grows to one row and the count reads 1.
		waitFor(() -> hot.getAdapter().getCount() == 1);
		assertEquals("a comment long enough", text(row(hot, 0), R.id.tvContent));
		assertEquals("评论[1]", text(c.getWindow().getDecorView(), R.id.tvCmt));
	}
}
