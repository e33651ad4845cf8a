/*
 * Sends the user's typed guide request, with the stored device code, as a GET query on a
 * background thread. The thread reports back through a main-thread handler. SEND_OK thanks the
 * user and closes the screen; SEND_FAIL keeps it open so the same text can be sent again.
 */
package com.calrotia.wojiaomt2.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;

import firegames.wqafb.minecraftmod.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Lets the user ask for a guide: the typed request goes to request_guide.php with the device code.
 */
public class RequestGuideActivity extends SherlockFragmentActivity implements OnClickListener {

	private static final int SEND_OK = 291;
	private static final int SEND_FAIL = 292;

	private EditText editText1;
	private String ucode;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SEND_OK) {
				Toast.makeText(getApplicationContext(), "Thanks, your request is sent", Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.what == SEND_FAIL) {
				Toast.makeText(getApplicationContext(), "Sending failed, try again", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_guide);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_dest_bg));
		editText1 = (EditText) findViewById(R.id.editText1);
		findViewById(R.id.btnSend).setOnClickListener(this);
		// This is the same prefs file and key that PersonalActivity uses; "-1" is sent when no
		// code was stored.
		ucode = getSharedPreferences("7fa3218dd", Context.MODE_PRIVATE).getString("c4cadcf22", "-1");
	}

	@Override
	public void onClick(View v) {
		// Only text that is non-empty after trimming is sent. Every tap that passes this check
		// starts a new thread and a new request.
		final String detail = editText1.getText().toString().trim();
		if ("".equals(detail)) {
			Toast.makeText(getApplicationContext(), "Too few words~", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Both values are URL-encoded, so a request such as "a b&c" travels as
					// "a+b%26c" and cannot break the query.
					String path = "http://guides.example/gonglue_xilie/request_guide.php?ucode="
							+ URLEncoder.encode(ucode, "UTF-8") + "&detail="
							+ URLEncoder.encode(detail, "UTF-8") + "&version=1.0";
					HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
					conn.setConnectTimeout(60 * 1000);
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						StringBuffer sb = new StringBuffer();
						BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line);
						}
						// Success needs HTTP 200 and a JSON body whose status is 1. The return
						// keeps the fail message below from also being sent.
						if (new JSONObject(sb.toString()).getInt("status") == 1) {
							handler.sendEmptyMessage(SEND_OK);
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A non-200 code, an unreadable body or a caught error all end here, so the user
				// sees the fail message.
				handler.sendEmptyMessage(SEND_FAIL);
			}
		}).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow only closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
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
}
