/*
 * Checks the guide request screen: blank text is refused with a toast, a send that can't connect
 * leaves the screen open with a failure toast, and a retry finishes the screen and puts the text
 * in the backend's request list.
 */
package com.calrotia.wojiaomt2.activity;

import static org.junit.Assert.*;

import android.widget.EditText;

import backend.BackendServer;

import com.calrotia.wojiaomt2.AppTestSupport;

import firegames.wqafb.minecraftmod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestGuideActivityTest {

	@Test
	public void requestReachesServerEmptyOrFailedStays() {
		BackendServer server = AppTestSupport.server();
		RequestGuideActivity act = Robolectric.buildActivity(RequestGuideActivity.class).setup().get();
		EditText text = (EditText) act.findViewById(R.id.editText1);
		text.setText("  ");
		act.findViewById(R.id.btnSend).performClick();
		assertEquals("Too few words~", ShadowToast.getTextOfLatestToast());
		text.setText("Frost Cave boss please");
		// Port 1 as the HTTP proxy makes the send fail to connect; finally puts the saved port
		// back so the retry and later tests reach the backend again.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			act.findViewById(R.id.btnSend).performClick();
			AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Sending failed"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertFalse(act.isFinishing());
		act.findViewById(R.id.btnSend).performClick();
		AppTestSupport.waitFor(act::isFinishing);
		assertEquals("Thanks, your request is sent", ShadowToast.getTextOfLatestToast());
		assertTrue(server.guideRequests().contains("Frost Cave boss please"));
	}
}
