package com.calrotia.wojiaomt2.model;

/**
 * Settings shared by the screens. MyApplication sets cachePath when the app starts; the ping
 * answer sets big_ad_interval, in milliseconds.
 */
public class MyConfig {

	public static String cachePath;

	public static int big_ad_interval = 0;

	/** The interstitial is shown only while the server gives it an interval. */
	public static boolean to_show_big_ad() {
		return big_ad_interval > 0;
	}
}
