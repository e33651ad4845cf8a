package com.calrotia.wojiaomt2.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Ties a DrawerLayout to the action bar: the drawer image is the home indicator, and the home
 * description says whether a tap opens or closes the drawer.
 */
public class ActionBarDrawerToggleCompat implements DrawerLayout.DrawerListener {

	private final Activity mActivity;
	private final DrawerLayout mDrawerLayout;
	private final int mDrawerImageResource;
	private final int mOpenDrawerContentDescRes;
	private final int mCloseDrawerContentDescRes;

	public ActionBarDrawerToggleCompat(Activity activity, DrawerLayout drawerLayout,
			int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		mActivity = activity;
		mDrawerLayout = drawerLayout;
		mDrawerImageResource = drawerImageRes;
		mOpenDrawerContentDescRes = openDrawerContentDescRes;
		mCloseDrawerContentDescRes = closeDrawerContentDescRes;
	}

	/** Shows the drawer image and the description matching the drawer's state. */
	public void syncState() {
		ActionBar bar = mActivity.getActionBar();
		if (bar != null) {
			bar.setHomeAsUpIndicator(mDrawerImageResource);
		}
		setDescription(mDrawerLayout.isDrawerOpen(GravityCompat.START));
	}

	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}

	private void setDescription(boolean open) {
		ActionBar bar = mActivity.getActionBar();
		if (bar != null) {
			bar.setHomeActionContentDescription(open ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		setDescription(slideOffset > 0.5f);
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		setDescription(true);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		setDescription(false);
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		// the description follows the slide; the state itself changes nothing shown
	}
}
