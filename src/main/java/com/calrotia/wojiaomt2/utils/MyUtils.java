/*
 * Static helpers with no shared state beyond two fixed tables. getDataByCate builds the drawer
 * entries from TITLES and TYPES. getDataByForums and getDataByForumsComment each build a forum URL
 * and hand it to getForumsList, which does a blocking GET and parses one page. addGameInfos parses
 * guide rows. The rest check the network, show the offline notice, size a ListView and format
 * minutes.
 */
package com.calrotia.wojiaomt2.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calrotia.wojiaomt2.model.GameInfosModel;
import com.calrotia.wojiaomt2.model.ListCategoryModel;
import com.calrotia.wojiaomt2.model.ListForumsModel;
import com.garnorio.material.dialog.LAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers: drawer categories, network state, guide lists, the forum's thread and comment
 * lists, list heights and "time ago" texts.
 */
public class MyUtils {

	/**
	 * Fourteen titles against eleven TYPES: the first eleven pair by index, and the last three get
	 * no cat_id.
	 */
	private static final String[] TITLES = { "Answers", "News", "Guides",
			"Output", "Healing", "Tanks", "Weapons", "Armour", "Skills",
			"Data", "Videos", "Request a guide", "Forum", "Favourites" };
	private static final String[] TYPES = { "answer", "news", "guide",
			"shuchu", "zhiliao", "tanke", "wuqi", "fangju", "skill", "data",
			"video" };

	public static List<ListCategoryModel> getDataByCate() {
		List<ListCategoryModel> list = new ArrayList<ListCategoryModel>();
		// For i = 11, 12 and 13 the i < TYPES.length test fails, so those entries keep cat_id
		// null. Every entry gets the same app_id.
		for (int i = 0; i < TITLES.length; i++) {
			ListCategoryModel model = new ListCategoryModel();
			model.setContent(TITLES[i]);
			if (i < TYPES.length) {
				model.setCat_id(TYPES[i]);
			}
			model.setApp_id("firegames.wqafb.minecraftmod");
			list.add(model);
		}
		return list;
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as offline
		// here.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Shows the notice only when networkState is false and does nothing on true, so a caller can
	 * pass isNetworkAvailable's result straight in.
	 */
	public static void toShowDialog(Context ctx, boolean networkState) {
		if (!networkState) {
			new LAlertDialog.Builder(ctx).setTitle("Notice")
					.setMessage("No internet connection is found!")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * Three maps, each holding one label under "key"; the list order is New, Hot, Trending.
	 */
	public static List<Map<String, String>> getSpinnerData() {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (String key : new String[] { "New", "Hot", "Trending" }) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("key", key);
			data.add(map);
		}
		return data;
	}

	/**
	 * The values are concatenated without URL encoding, so type and ucode must already be
	 * URL-safe.
	 */
	public static List<ListForumsModel> getDataByForums(int page, String type,
			String ucode) {
		return getForumsList("http://forum.example/taolunqu/proc/thread_list.php?type="
				+ type + "&page=" + page + "&section=130&ucode=" + ucode
				+ "&version=1.0", true);
	}

	/**
	 * Uses the same parser with threads set to false, so comment rows get tvCmt "0".
	 */
	public static List<ListForumsModel> getDataByForumsComment(String threadId,
			int page, String type, String ucode) {
		return getForumsList("http://forum.example/taolunqu/proc/comment_list.php?thread_id="
				+ threadId + "&type=" + type + "&page=" + page
				+ "&section=130&ucode=" + ucode + "&version=1.0", false);
	}

	/** Threads or comments of one page; an empty list when the call fails. */
	private static List<ListForumsModel> getForumsList(String path,
			boolean threads) {
		// The call blocks on the network, and Android forbids network access on the main thread,
		// so callers must run it on a worker.
		List<ListForumsModel> list = new ArrayList<ListForumsModel>();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(path)
					.openConnection();
			// Only the connect wait is bounded, at 5 s; no read timeout is set.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// Any status other than 200 returns the empty list without an exception.
			if (conn.getResponseCode() == 200) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "UTF-8"));
				StringBuffer sb = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				// The whole body is parsed as one object. has_next applies to the whole page, and
				// a missing "list" key sends control to the catch.
				JSONObject object = new JSONObject(sb.toString());
				int hasNext = object.optInt("has_next");
				JSONArray array = object.getJSONArray("list");
				// If a row lacks any required key, getString throws and the loop stops, but rows
				// already added stay in the returned list.
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					ListForumsModel model = new ListForumsModel();
					model.setId(jo.getString("id"));
					model.setImgUserHead(jo.getString("avatar"));
					model.setTvUserName(jo.getString("nickname"));
					model.setTvReleaseTime(jo.getString("create_time"));
					model.setTvContent(jo.getString("detail"));
					model.setImgRelease(jo.getString("thumb"));
					model.setImgReleaseFull(jo.getString("pic"));
					model.setTvCmt(threads ? jo.getString("comments") : "0");
					model.setTvUp(jo.getString("diggs"));
					model.setFullWidth(jo.getString("width"));
					model.setFullHeight(jo.getString("height"));
					model.setNextPage(hasNext);
					list.add(model);
				}
			}
		} catch (Exception e) {
			// Network, I/O and JSON failures are all swallowed; callers only see a shorter or
			// empty list.
			e.printStackTrace();
		}
		return list;
	}

	/** Adds the guides of a wiki server list (a category's or a search's) to list, in order. */
	public static void addGameInfos(JSONArray array, List<GameInfosModel> list)
			throws JSONException {
		// Throws JSONException at the first row that lacks a key; the rows before it are already
		// in list.
		for (int i = 0; i < array.length(); i++) {
			JSONObject infoObj = array.getJSONObject(i);
			GameInfosModel model = new GameInfosModel();
			model.setId(infoObj.getString("serial"));
			model.setTvTitle(infoObj.getString("title"));
			model.setPicFace(infoObj.getString("thu_path"));
			model.setTvDownloadNum(infoObj.getString("favorites"));
			model.setTvDigg(infoObj.getString("likes"));
			model.setTvTime(infoObj.getString("create_time"));
			model.setNickName(infoObj.getString("nickname"));
			model.setAvatar(infoObj.getString("avatar"));
			model.setUrl(infoObj.getString("url"));
			list.add(model);
		}
	}

	/** Sets the list's height to the sum of its rows and dividers (for a list inside a scroll view). */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is made fresh, with no convertView, only so it can be measured.
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) is UNSPECIFIED in both directions, so each row reports its natural
			// height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers lie only between rows. Three rows of 50 px with 2 px dividers give 150 + 2 * 2
		// = 154.
		params.height = totalHeight + listView.getDividerHeight()
				* (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * Integer division floors. 59 gives "59 minutes ago", 150 gives "2 hours ago" and 3000 gives
	 * "2 days ago". Zero or a negative value gives "just now".
	 */
	public static String getTime(int minutes) {
		if (minutes < 1) {
			return "just now";
		} else if (minutes < 60) {
			return minutes + " minutes ago";
		} else if (minutes < 1440) {
			return minutes / 60 + " hours ago";
		}
		return minutes / 1440 + " days ago";
	}
}
