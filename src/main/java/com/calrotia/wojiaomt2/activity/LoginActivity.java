/*
 * Shows a start screen with an animation, registers the device with a remote server in the
 * background, and opens MainActivity when the animation ends. initData makes sure the cache folder
 * exists, derives a user code from the MD5 hash of the device ID or of a random UUID, and stores
 * it in shared preferences. It then starts a thread that sends the code in a GET request and, on
 * success, saves the returned nickname. The animation does not wait for that request, so the next
 * screen can open before the nickname is stored.
 */
package com.calrotia.wojiaomt2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.calrotia.wojiaomt2.model.MyConfig;
import com.calrotia.wojiaomt2.model.RegInfosModel;
import com.calrotia.wojiaomt2.utils.MD5;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import firegames.wqafb.minecraftmod.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class LoginActivity extends Activity implements Animation.AnimationListener {

	private RelativeLayout layout;
	private Animation animation;
	private File file;
	private TelephonyManager tm;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private String deviceUuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.index_layout);

		findViews();
		setListener();
		initData();
	}

	private void initData() {
		// Other screens build their paths under MyConfig.cachePath, so the folder is created here
		// at start.
		file = new File(MyConfig.cachePath);
		if (!file.exists()) {
			file.mkdirs();
		}

		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		sp = getSharedPreferences("7fa3218dd", MODE_PRIVATE);
		deviceUuid = "";
		editor = sp.edit();
		// Without a device ID, a random code is made only while the stored value is still the
		// default "-1"; after that, the same code is kept on later starts.
		if (deviceId == null || "".equals(deviceId)) {
			if (sp.getString("c4cadcf22", "-1") == null
					|| "-1".equals(sp.getString("c4cadcf22", "-1"))) {
				// substring(0, 31) needs a hash of at least 31 characters; the stored code is "u"
				// plus those 31 characters, 32 in all.
				deviceUuid = MD5.getMD5(UUID.randomUUID().toString());
				editor.putString("c4cadcf22", "u" + deviceUuid.substring(0, 31));
				editor.commit();
			}

		} else {
			// With a device ID, the code is rebuilt from its hash on every start, so it stays the
			// same on the same device.
			deviceUuid = MD5.getMD5(deviceId);
			editor.putString("c4cadcf22", "u" + deviceUuid.substring(0, 31));
			editor.commit();

		}

		// The code is read back from preferences, so a code saved on an earlier run is also sent.
		final String path = "http://forum.example/taolunqu/proc/create_a_user.php?ucode="
				+ sp.getString("c4cadcf22", "-1")
				+ "&version=1.0&section=130";

		// The request runs on its own thread because Android does not allow network calls on the
		// main thread; any error is only printed.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					URL url = new URL(path);
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					con.setConnectTimeout(60 * 1000);
					con.setRequestMethod("GET");

					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						StringBuffer sb = new StringBuffer();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(con.getInputStream()));
						String line = null;
						while (true) {
							line = br.readLine();
							if (line != null) {
								sb.append(line);
							} else {
								break;
							}

						}
						br.close();

						Gson gson = new Gson();
						RegInfosModel regInfos = gson.fromJson(sb.toString(),
								RegInfosModel.class);

						// The nickname is saved only when the status is 1, through the same editor
						// created on the main thread.
						if (regInfos.getStatus() == 1) {
							editor.putString("nickname", regInfos.getNickname());
							editor.commit();

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		Thread thread = new Thread(runnable);
		thread.start();

	}

	private void setListener() {
		layout.startAnimation(animation);
		animation.setAnimationListener(this);
	}

	private void findViews() {
		animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		layout = (RelativeLayout) findViewById(R.id.relativeLayout1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main1, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		// Back closes the screen and then also passes the key on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Opens the next screen with no transition animation and finishes, so Back does not return
		// to this screen.
		Intent intent = new Intent(this, com.garnorio.material.demo.activity.MainActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
