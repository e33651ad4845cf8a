// Stand-in for the ad SDK's interstitial (the ad service can't be had here): every request ends with no fill.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;

public class InterstitialAd implements Ad {

	private AdListener listener;
	private Handler handler = new Handler();

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void show() {
		// nothing is filled, so there is nothing to show
	}
}
