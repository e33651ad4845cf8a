// Stand-in for the ad SDK's AdRequest (the ad service can't be had here).
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		NO_FILL
	}
}
