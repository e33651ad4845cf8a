package com.calrotia.wojiaomt2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.calrotia.wojiaomt2.model.GameInfosModel;
import com.calrotia.wojiaomt2.model.MyConfig;
import com.calrotia.wojiaomt2.utils.MD5;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import firegames.wqafb.minecraftmod.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The guide page: its title and its web page (extras id, type, imgpath, url, title). It opens the
 * guide's local comments and collects the guide into favourites: one file per guide, named by its
 * id, under MyConfig.cachePath/MD5("collect"), holding the GameInfosModel as JSON plus "type".
 */
public class GameInfosContentActivity extends Activity implements View.OnClickListener {

	private String id, type, imgpath, url, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_content);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
		imgpath = intent.getStringExtra("imgpath");
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");

		((TextView) findViewById(R.id.tvTitle)).setText(title);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnComment).setOnClickListener(this);
		findViewById(R.id.btnCollect).setOnClickListener(this);

		WebView wv = (WebView) findViewById(R.id.wv);
		// Links of the page open here, not in a browser.
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnComment:
			Intent intent = new Intent(this, GuideCommentListActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case R.id.btnCollect:
			collect();
			break;
		default:
			break;
		}
	}

	/** A guide already collected keeps its one file. */
	private void collect() {
		File dir = new File(MyConfig.cachePath + File.separator + MD5.getMD5("collect"));
		File file = new File(dir, id);
		if (file.exists()) {
			Toast.makeText(getApplicationContext(), "Already in favourites", Toast.LENGTH_SHORT).show();
			return;
		}
		GameInfosModel model = new GameInfosModel();
		model.setId(id);
		model.setTvTitle(title);
		model.setPicFace(imgpath);
		model.setUrl(url);
		JsonObject object = new Gson().toJsonTree(model).getAsJsonObject();
		object.addProperty("type", type);
		try {
			dir.mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(object.toString().getBytes("UTF-8"));
			fos.close();
			Toast.makeText(getApplicationContext(), "Added to favourites", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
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
