/*
 * Shows one picture full screen with no title bar. Before loading, it sizes the view to the screen
 * width and to a height that keeps the picture's ratio, taken from the passed sizes. It then hands
 * the address to the shared image loader, which fills the view later. Analytics sessions start and
 * stop with onResume and onPause.
 */
package com.calrotia.wojiaomt2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import firegames.wqafb.minecraftmod.R;

/**
 * Shows a forum picture full size (extras fullpath, imgwidth, imgheight):
 * as wide as the screen, as high as its proportions ask.
 */
public class DisplayImgActivity extends Activity {

	private ImageView imgFull;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_display_img);

		imgFull = (ImageView) findViewById(R.id.imgFull);

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		try {
			// A missing extra makes parseInt throw NumberFormatException, so it lands in the catch
			// just like text that is not a number.
			int width = Integer.parseInt(getIntent().getStringExtra("imgwidth"));
			int height = Integer.parseInt(getIntent().getStringExtra("imgheight"));
			if (width > 0 && height > 0) {
				ViewGroup.LayoutParams params = imgFull.getLayoutParams();
				params.width = screenWidth;
				// Example: a 1080-pixel-wide screen and a 600×400 picture give a view of 1080 by
				// 1080*400/600 = 720 pixels; integer division drops any fraction.
				params.height = screenWidth * height / width;
				imgFull.setLayoutParams(params);
			}
		} catch (NumberFormatException e) {
			// unknown size: the picture keeps its own height
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc().showImageOnFail(R.drawable.picfail).build();
		ImageLoader.getInstance().displayImage(
				getIntent().getStringExtra("fullpath"), imgFull, options);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
