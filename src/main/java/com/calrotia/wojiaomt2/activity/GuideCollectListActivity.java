/*
 * Reads every saved favourite from the collect folder, in file-name order, into two parallel
 * lists: the guide models and their types. The list view shows the models through GameInfosAdapter
 * in "collect" mode. A tap rebuilds the extras GameInfosContentActivity reads, from the model and
 * the type at the same position.
 */
package com.calrotia.wojiaomt2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.calrotia.wojiaomt2.adapter.GameInfosAdapter;
import com.calrotia.wojiaomt2.model.GameInfosModel;
import com.calrotia.wojiaomt2.model.MyConfig;
import com.calrotia.wojiaomt2.utils.MD5;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;

import firegames.wqafb.minecraftmod.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the guides collected by GameInfosContentActivity (one JSON file per guide) and opens one
 * on its guide page.
 */
public class GuideCollectListActivity extends Activity implements OnItemClickListener {

	/**
	 * list and types grow together, so the entry at a position in one belongs to the entry at the
	 * same position in the other.
	 */
	private List<GameInfosModel> list = new ArrayList<GameInfosModel>();
	private List<String> types = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_webview);
		setTitle(R.string.chn_shou);
		initData();
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new GameInfosAdapter(this, list, "collect"));
		listView.setOnItemClickListener(this);
	}

	private void initData() {
		// listFiles gives null when the folder does not exist yet, as before the first favourite
		// is saved, and the list then stays empty.
		File[] files = new File(MyConfig.cachePath + File.separator + MD5.getMD5("collect")).listFiles();
		if (files == null) {
			return;
		}
		// Files are named by guide id, so the order is the text order of the ids, not the order in
		// which they were saved.
		Arrays.sort(files);
		Gson gson = new Gson();
		for (File file : files) {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				StringBuffer sb = new StringBuffer();
				String line = null;
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();
				JsonObject object = JsonParser.parseString(sb.toString()).getAsJsonObject();
				// type is read before the model is added, and types grows only after list does. A
				// file without "type", or one that fails to parse, is only logged and adds nothing
				// to either list, which keeps the two aligned.
				String type = object.get("type").getAsString();
				list.add(gson.fromJson(object, GameInfosModel.class));
				types.add(type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GameInfosModel model = list.get(position);
		Intent intent = new Intent(this, GameInfosContentActivity.class);
		intent.putExtra("id", model.getId());
		intent.putExtra("type", types.get(position));
		intent.putExtra("imgpath", model.getPicFace());
		intent.putExtra("url", model.getUrl());
		intent.putExtra("title", model.getTvTitle());
		startActivity(intent);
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
