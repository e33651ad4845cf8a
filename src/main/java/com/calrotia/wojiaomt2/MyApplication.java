package com.calrotia.wojiaomt2;

import android.app.Application;

import com.calrotia.wojiaomt2.model.MyConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets what every screen needs before the first one opens: the image loader and the cache folder.
 */
public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		MyConfig.cachePath = getCacheDir().getPath() + "/wojiaomt2";
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(getApplicationContext()));
	}
}
