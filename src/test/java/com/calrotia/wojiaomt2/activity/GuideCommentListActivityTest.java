/*
 * Writes a guide comment through the comment screen and checks that the list screen shows it after
 * a pause and resume. The comment screen checks the text length and the name, and saves each
 * comment as a file in a folder named by the guide id. The list rereads that folder on resume and
 * skips files without the separator.
 */
package com.calrotia.wojiaomt2.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotia.wojiaomt2.model.MyConfig;

import firegames.wqafb.minecraftmod.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuideCommentListActivityTest {

	@Test
	public void writesCommentUnderNewNameAndListsItOnResume() throws Exception {
		ActivityController<GuideCommentListActivity> c = Robolectric.buildActivity(GuideCommentListActivity.class,
				new Intent().putExtra("id", "7")).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.listView);
		// No comments are stored for guide "7" yet, so the list starts empty.
		assertEquals(0, lv.getCount());
		c.get().findViewById(R.id.btnComment).performClick();
		Intent write = shadowOf(c.get()).getNextStartedActivity();
		assertEquals("7", write.getStringExtra("id"));

		GuideCommentActivity w = Robolectric.buildActivity(GuideCommentActivity.class, write).setup().get();
		EditText text = (EditText) w.findViewById(R.id.editText1), name = (EditText) w.findViewById(R.id.editName);
		Button change = (Button) w.findViewById(R.id.changeName);
		// Five characters are too short, so the screen toasts and stays open.
		text.setText("12345");
		w.findViewById(R.id.btnSend).performClick();
		assertEquals("Too few words~", ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());

		// The first tap shows the name field; tapping again with it empty is rejected with the
		// same toast, and with "Bob" filled in it is accepted.
		change.performClick();
		assertEquals(View.VISIBLE, name.getVisibility());
		ShadowToast.reset();
		change.performClick();
		assertEquals("Too few words~", ShadowToast.getTextOfLatestToast());
		name.setText("Bob");
		change.performClick();
		// Once the name is accepted, the button label returns to "ChangeName" and the shown name
		// becomes Bob.
		assertEquals("ChangeName", change.getText().toString());
		assertEquals("Bob", ((TextView) w.findViewById(R.id.niceName)).getText().toString());

		text.setText("Nice tank tips");
		w.findViewById(R.id.btnSend).performClick();
		assertTrue(w.isFinishing());
		File[] saved = new File(MyConfig.cachePath, "7").listFiles();
		// The comment is saved as the name, "-dolchn-" and the text, in a folder named after the
		// guide id.
		assertEquals("Bob-dolchn-Nice tank tips", new String(Files.readAllBytes(saved[0].toPath()), "UTF-8"));

		// Only a pause and resume make the list read the folder again.
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lv.getCount());
		assertNotNull(shadowOf(lv).findItemContainingText("Nice tank tips"));
		assertNotNull(shadowOf(lv).findItemContainingText("Bob"));

		// files without the separator are passed over, and the comments beside them still listed
		for (int i = 0; i < 4; i++) {
			Files.write(new File(saved[0].getParentFile(), "c" + i).toPath(), ("Ann-dolchn-comment " + i).getBytes("UTF-8"));
		}
		// The eight extra files give 1 + 4 valid comments; the 4 files without the separator are
		// skipped, so the count is 5.
		for (int i = 0; i < 4; i++) {
			Files.write(new File(saved[0].getParentFile(), "stray" + i).toPath(), "no separator".getBytes("UTF-8"));
		}
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, lv.getCount());
	}
}
