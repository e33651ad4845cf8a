package com.calrotia.wojiaomt2.activity;

import static com.calrotia.wojiaomt2.AppTestSupport.*;
import static com.calrotia.wojiaomt2.activity.ForumsActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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
		get(PROC + "post_a_comment.php?detail=first+comment&ucode=" + u + "&thread_id=" + t);
		ForumsContentActivity c = thread(u, "a thread to read");
		ListView hot = (ListView) c.findViewById(R.id.hotListView);
		waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 1);

		// digg and report the thread once
		c.findViewById(R.id.btnUp).performClick();
		assertEquals("顶[1]", text(c.getWindow().getDecorView(), R.id.tvUp));
		assertFalse(c.findViewById(R.id.btnLike).isEnabled());
		for (String toast : new String[] { "Report", "Reported" }) {
			c.findViewById(R.id.btnReport).performClick();
			assertEquals(toast, getTextOfLatestToast());
		}

		// the comment's popup: report leaves its up count, up once, reply
		idle();
		View r = hot.getChildAt(0);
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
		assertEquals(get(PROC + "comment_list.php?thread_id=" + t).getJSONArray("list").getJSONObject(0).getString("id"),
				reply.getStringExtra("parent"));
		CommentForDiscussActivity cc = Robolectric.buildActivity(CommentForDiscussActivity.class, reply).setup().get();
		assertEquals("@" + nick + ": ", text(cc.getWindow().getDecorView(), R.id.editText1));
	}

	static void popup(ListView list, View row, int button) {
		list.performItemClick(row, 0, 0);
		tapInPopup(button);
		idle();
	}
}
