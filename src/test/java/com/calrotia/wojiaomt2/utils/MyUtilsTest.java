/*
 * Tests the utils helpers: relative time texts, MD5, ACache expiry, and forum paging and multipart
 * upload through SocketHttpRequester and MyUtils against the backend. Each forum test works under
 * its own ucode, registered with create_a_user.php before it posts. post_a_thread.php refuses
 * unknown ucodes and texts of five characters or fewer.
 */
package com.calrotia.wojiaomt2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calrotia.wojiaomt2.AppTestSupport;
import com.calrotia.wojiaomt2.model.ListForumsModel;

@RunWith(RobolectricTestRunner.class)
public class MyUtilsTest {

	private static final String POST = "http://api.example/taolunqu/proc/post_a_thread.php";

	@Test
	public void timeTextsAndHash() {
		// getTime counts minutes: 59 gives 59 minutes, 1439 is one short of a day and gives 23
		// hours, and 2880 is two whole days.
		assertEquals("just now", MyUtils.getTime(0));
		assertEquals("59 minutes ago", MyUtils.getTime(59));
		assertEquals("23 hours ago", MyUtils.getTime(1439));
		assertEquals("2 days ago", MyUtils.getTime(2880));
		// The expected string is the well-known MD5 of "abc" in lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
	}

	@Test
	public void cacheForgetsExpiredEntries() {
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		assertNull(cache.getAsString("digg404"));
		cache.put("digg1", "1", 60);
		// A lifetime of 0 makes the entry expired at once: it reads as null, and no file for it is
		// left in the cache folder.
		cache.put("digg2", "2", 0);
		assertEquals("1", cache.getAsString("digg1"));
		assertNull(cache.getAsString("digg2"));
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ACache");
		assertTrue(new File(dir, "digg1").exists() && !new File(dir, "digg2").exists());
	}

	@Test
	public void threadsPageAndNewestComesFirst() throws Exception {
		String ucode = user("upaging");
		// Eleven threads, 0 to 10, are one more than a backend page of 10, so page 1 must report a
		// next page.
		for (int i = 0; i <= 10; i++) {
			assertTrue(SocketHttpRequester.post(POST, form(ucode, "paging thread " + i), "UTF-8"));
		}
		List<ListForumsModel> page = MyUtils.getDataByForums(1, "new", ucode);
		assertEquals(10, page.size());
		assertEquals(1, page.get(0).getNextPage());
		// The newest thread comes first; threads posted in the same second still keep this order
		// because the backend breaks time ties by the higher id.
		assertEquals("paging thread 10", page.get(0).getTvContent());
		int n = 1;
		// Other tests may have posted threads as well, so the pages are walked until one reports
		// no next page, with 100 as a cap.
		while (page.get(0).getNextPage() == 1 && n < 100) {
			page = MyUtils.getDataByForums(++n, "new", ucode);
		}
		assertTrue(n > 1 && !page.isEmpty());
		assertEquals(0, page.get(page.size() - 1).getNextPage());
		List<ListForumsModel> none = MyUtils.getDataByForumsComment("987654", 1, "new", ucode);
		assertNotNull(none);
		assertTrue(none.isEmpty());
	}

	@Test
	public void multipartPictureIsServed() throws Exception {
		String ucode = user("upicture");
		File png = File.createTempFile("shot", ".png");
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		assertTrue(SocketHttpRequester.post(POST, form(ucode, "a thread with a picture"),
				new FormFile(png, "pic", "image/png")));
		ListForumsModel first = MyUtils.getDataByForums(1, "new", ucode).get(0);
		assertEquals("a thread with a picture", first.getTvContent());
		assertTrue(first.getImgReleaseFull().startsWith("/uploads/"));
		assertArrayEquals(Files.readAllBytes(png.toPath()),
				read("http://uploads.example" + first.getImgReleaseFull()));
	}

	private static Map<String, String> form(String ucode, String detail) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ucode", ucode);
		map.put("version", "1.0");
		map.put("section", "130");
		map.put("detail", detail);
		return map;
	}

	private static String user(String ucode) throws Exception {
		AppTestSupport.server();
		read("http://forum.example/taolunqu/proc/create_a_user.php?ucode=" + ucode
				+ "&version=1.0&section=130");
		return ucode;
	}

	private static byte[] read(String path) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new URL(path).openStream()) {
			in.transferTo(out);
		}
		return out.toByteArray();
	}
}
