// Stand-in for the pull-to-refresh attacher (not served): it is made for an activity and attaches nothing.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.app.Activity;

public class PullToRefreshAttacher {

	private final Activity activity;

	private PullToRefreshAttacher(Activity activity) {
		this.activity = activity;
	}

	public static PullToRefreshAttacher get(Activity activity) {
		return new PullToRefreshAttacher(activity);
	}
}
