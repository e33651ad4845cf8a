// Stand-in for the ad SDK's AdSize (the ad service can't be had here).
package com.google.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();
}
