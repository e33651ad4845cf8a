/*
 * Fetches one page of guides for a category on a background thread, parses the JSON rows into
 * models and passes them to the main thread. There, a new adapter is swapped in and the loading
 * footer is removed. Until then, the list shows the footer over an empty adapter. The footer is
 * added as not selectable, so tap positions line up with infos.
 */
package com.calrotia.wojiaomt2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.calrotia.wojiaomt2.activity.GameInfosContentActivity;
import com.calrotia.wojiaomt2.activity.Webview;
import com.calrotia.wojiaomt2.adapter.GameInfosAdapter;
import com.calrotia.wojiaomt2.model.GameInfosModel;
import com.calrotia.wojiaomt2.utils.MyUtils;

import firegames.wqafb.minecraftmod.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the guides of one category (cat_id) from the wiki server. A tap opens the guide page, or
 * Webview for a video guide. When the request has ended it broadcasts "bargone", which the main
 * screens wait for to hide their loading views.
 */
public class PlanetFragment extends Fragment implements OnItemClickListener {

	public static final int LIST_FINISH = 0;
	private Context ctx;
	private String cat_id, app_id, versionName;
	private ListView listView;
	private View footer;
	/**
	 * This list is replaced, not filled, when the answer arrives. onItemClick reads the current
	 * list, so taps map to the rows on screen.
	 */
	private List<GameInfosModel> infos = new ArrayList<GameInfosModel>();

	/**
	 * Runs on the main thread. The list is shown whatever the answer was (an empty list when the
	 * request failed), and "bargone" follows.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LIST_FINISH) {
				infos = (List<GameInfosModel>) msg.obj;
				// listView is null once onDestroyView has run. An answer that arrives after the
				// view is gone only updates infos and still sends the broadcast.
				if (listView != null) {
					listView.removeFooterView(footer);
					listView.setAdapter(new GameInfosAdapter(ctx, infos, cat_id));
				}
				ctx.sendBroadcast(new Intent("bargone"));
			}
		}
	};

	public PlanetFragment(Context ctx, String cat_id, String app_id, String versionName) {
		this.ctx = ctx;
		this.cat_id = cat_id;
		this.app_id = app_id;
		this.versionName = versionName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listView = (ListView) inflater.inflate(R.layout.fragment_webview, container, false);
		footer = inflater.inflate(R.layout.footer, null);
		listView.addFooterView(footer, null, false);
		listView.setAdapter(new GameInfosAdapter(ctx, infos, cat_id));
		listView.setOnItemClickListener(this);
		initData();
		return listView;
	}

	private void initData() {
		// The request always asks for page 1. For example, app_id 5, cat_id "video" and version
		// "1.0" give ...?app_id=5&cat_id=video&version=1.0&page=1.
		final String path = "http://app.wiki.example/wiki_apps/guide_list.php?app_id=" + app_id
				+ "&cat_id=" + cat_id + "&version=" + versionName + "&page=1";
		new Thread(new Runnable() {

			@Override
			public void run() {
				// list starts empty and is sent even on a non-200 code or a caught error, so the
				// screen still stops loading and shows an empty list.
				List<GameInfosModel> list = new ArrayList<GameInfosModel>();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
					conn.setConnectTimeout(60000);
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == 200) {
						StringBuffer sb = new StringBuffer();
						BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line);
						}
						reader.close();
						JSONObject object = new JSONObject(sb.toString());
						// Status 0 comes with an empty list, so only the rows are read.
						MyUtils.addGameInfos(object.getJSONArray("list"), list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(LIST_FINISH, list));
			}
		}).start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listView = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GameInfosModel model = infos.get(position);
		Intent intent;
		// Video guides open in Webview with only the address. Every other category opens the guide
		// page with its id, type, picture and title as well.
		if ("video".equals(cat_id)) {
			intent = new Intent(ctx, Webview.class);
		} else {
			intent = new Intent(ctx, GameInfosContentActivity.class);
			intent.putExtra("id", model.getId());
			intent.putExtra("type", cat_id);
			intent.putExtra("imgpath", model.getPicFace());
			intent.putExtra("title", model.getTvTitle());
		}
		intent.putExtra("url", model.getUrl());
		startActivity(intent);
	}
}
