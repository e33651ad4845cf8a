// Stand-in for the ad SDK's banner (the ad service can't be had here): an empty view that is never filled.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
		// no ad is ever served here
	}
}
