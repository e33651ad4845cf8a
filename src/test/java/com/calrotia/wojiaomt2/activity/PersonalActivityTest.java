/*
 * Checks that the profile screen saves a new nickname and head picture everywhere they are read.
 * The screen opens with the stored nickname. A tap on the head starts a pick, and its result is
 * fed back with a PNG that the content resolver serves. The send menu item then finishes the
 * screen. Only after that are preferences, the backend's a_user.php answer and both comment
 * screens checked.
 */
package com.calrotia.wojiaomt2.activity;

import static com.calrotia.wojiaomt2.AppTestSupport.*;
import static com.calrotia.wojiaomt2.activity.ForumsActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.*;
import firegames.wqafb.minecraftmod.R;
import java.io.*;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalActivityTest {

	@Test
	public void savesNicknameAndHeadPicture() throws Exception {
		String u = user();
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class,
				new Intent().putExtra("where", "discuss")).setup().get();
		EditText name = (EditText) p.findViewById(R.id.editName);
		assertEquals(nick, name.getText().toString());

		p.findViewById(R.id.userHead).performClick();
		Intent pick = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Any content URI works: registering a stream for it lets the screen read the picked file
		// as it would read a gallery result.
		Uri uri = Uri.parse("content://media/7");
		shadowOf(p.getContentResolver()).registerInputStream(uri, new FileInputStream(png()));
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		name.setText("Renamed Ann");
		shadowOf(p).clickMenuItem(R.id.btnSend);
		waitFor(p::isFinishing);
		assertEquals("Renamed Ann", prefs().getString("nickname", null));
		assertTrue(new File(prefs().getString("headpath", "")).exists());
		JSONObject user = get("/love_start/tattoo/a_user.php?ucode=" + u).getJSONObject("the_user");
		assertEquals("Renamed Ann", user.getString("nickname"));
		// The backend names uploads pic_N and reports the avatar as /uploads/ plus that name, so
		// this prefix shows the new picture reached it.
		assertTrue(user.getString("avatar").startsWith("/uploads/pic_"));

		// the comment and new-thread screens show the new name and the saved head picture
		for (Class<? extends Activity> screen : List.of(CommentForDiscussActivity.class, CommentForDiscussNewActivity.class)) {
			Activity c = Robolectric.buildActivity(screen).setup().get();
			assertEquals("Renamed Ann", ((TextView) c.findViewById(R.id.userName)).getText().toString());
			assertNotNull(((ImageView) c.findViewById(R.id.userHead)).getDrawable());
		}
	}
}
