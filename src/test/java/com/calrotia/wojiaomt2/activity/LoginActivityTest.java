/*
 * Tests the splash screen. It derives a user code, keeps it in the prefs, gets a nickname from the
 * server, and then opens the main screen after its fade-in. A second launch must keep the same
 * code, and a known device id must give a code built from its MD5.
 */
package com.calrotia.wojiaomt2.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calrotia.wojiaomt2.AppTestSupport;
import com.calrotia.wojiaomt2.utils.MD5;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences("7fa3218dd", Context.MODE_PRIVATE);
	}

	@Test
	public void splashKeepsCodeSavesNicknameAndOpensMainScreen() throws Exception {
		AppTestSupport.server();
		LoginActivity splash = Robolectric.buildActivity(LoginActivity.class).setup().get();
		SharedPreferences sp = prefs(splash);
		String code = sp.getString("c4cadcf22", "-1");
		// The code is "u" plus 31 hex digits, 32 characters in all.
		assertTrue(code, code.matches("u[0-9a-f]{31}"));
		AppTestSupport.waitFor(() -> sp.contains("nickname"));
		// Asking the server again with the same code must return the nickname the splash stored,
		// so the code and nickname belong to the same user.
		String answer = new Scanner(new URL("http://forum.example/taolunqu/proc/create_a_user.php?ucode="
				+ code + "&version=1.0&section=130").openStream(), "UTF-8").useDelimiter("\\A").next();
		assertEquals(new JSONObject(answer).getString("nickname"), sp.getString("nickname", null));

		// Robolectric plays the fade-in on the main looper
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(com.garnorio.material.demo.activity.MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// A second launch leaves the stored code unchanged.
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertEquals(code, sp.getString("c4cadcf22", "-1"));
	}

	@Test
	public void deviceIdGivesTheCode() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class);
		// The device id is set before setup() so the activity's creation already reads it.
		shadowOf(c.get().getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
		c.setup();
		// The code is "u" plus the first 31 characters of the device id's MD5.
		assertEquals("u" + MD5.getMD5("358240051111110").substring(0, 31), prefs(c.get()).getString("c4cadcf22", ""));
	}
}
