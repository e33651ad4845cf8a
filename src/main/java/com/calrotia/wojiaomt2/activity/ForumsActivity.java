/*
 * Shows a paged list of forum threads in one of three sort orders chosen from the action bar
 * drop-down, and opens a thread's detail screen when a row is tapped. Pages are fetched on
 * background threads through MyUtils.getDataByForums and posted to the main-thread handler, which
 * either rebuilds the adapter for page one (LOAD_FINISH) or appends a later page
 * (RESULT_LOAD_FINISH). The scroll listener and the handler share curPage, hasNextPage and
 * loadFinish, so at most one next-page request runs at a time and paging stops once the server
 * reports no next page. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, handles four actions: image viewing, report, digg and reload.
 */
package com.calrotia.wojiaomt2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calrotia.wojiaomt2.adapter.ListForumsAdapter;
import com.calrotia.wojiaomt2.dialog.MyCustomDialog;
import com.calrotia.wojiaomt2.model.ListForumsModel;
import com.calrotia.wojiaomt2.model.MyConfig;
import com.calrotia.wojiaomt2.utils.ACache;
import com.calrotia.wojiaomt2.utils.MD5;
import com.calrotia.wojiaomt2.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import firegames.wqafb.minecraftmod.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ForumsActivity extends SherlockFragmentActivity implements
		AbsListView.OnScrollListener {
	private ListView listView;
	private ListForumsAdapter adapter;
	private List<ListForumsModel> list;
	private View footer;
	private MyCustomDialog mDialog;
	/**
	 * Read once in onCreate to choose between the offline dialog and the first load; it is not
	 * refreshed afterwards.
	 */
	private boolean networkState;

	/**
	 * False while a next-page request is in flight: onScroll clears it before starting the thread
	 * and the handler sets it again, so repeated onScroll calls cannot start duplicate requests.
	 */
	private boolean loadFinish = true;
	// new, hot or trending
	private String forumsType = "new";
	private ActionBar actionBar;
	/**
	 * Message codes that tell the handler whether the result replaces the list (first page) or
	 * extends it (later page).
	 */
	public final static int LOAD_FINISH = 0x999;
	public final static int RESULT_LOAD_FINISH = 0x888;
	private int curPage = 1;
	/**
	 * 1 means another page exists. It starts at 0, so no paging happens before the first load
	 * succeeds.
	 */
	private int hasNextPage = 0;
	private String ucode;
	private ViewGroup.LayoutParams para;
	private LayoutInflater inflater;
	private SharedPreferences sp;
	private long lastTime;
	private ACache mCache;
	private File fileThread;
	public static final String ARG_PLANET_NUMBER = "planet_number";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_webview);

		ucode = getIntent().getStringExtra("ucode");

		sp = getSharedPreferences("7fa3218dd", Context.MODE_PRIVATE);

		inflater = LayoutInflater.from(this);
		// Inflated once and reused as the loading indicator shown at the bottom while a next page
		// is fetched.
		footer = inflater.inflate(R.layout.footer, null);
		listView = (ListView) findViewById(R.id.listView1);

		list = new ArrayList<ListForumsModel>();

		networkState = MyUtils.isNetworkAvailable(this);
		mCache = ACache.get(getApplicationContext());

		IntentFilter filter = new IntentFilter();
		filter.addAction("displayfullimg");
		filter.addAction("btnreport");
		filter.addAction("btnup");
		filter.addAction("newcomment");
		registerReceiver(mReceiver, filter);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_dest_bg));
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		setTitle(getString(R.string.chn_forms));

		// The spinner's positions are mapped to sort types by index in
		// DropDownListenser.listNames, so both must stay in the same order.
		List<Map<String, String>> data = MyUtils.getSpinnerData();
		SimpleAdapter mAdapter = new SimpleAdapter(this, data,
				R.layout.actionbarspinner, new String[] { "key" },
				new int[] { R.id.tvSpinner });
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(mAdapter, new DropDownListenser());
		mDialog = new MyCustomDialog(this, R.style.CustomDialog2);

		// Holds one empty marker file per thread reported from this device. The directory is
		// created up front so that createNewFile in the receiver has a parent to write into.
		fileThread = new File(MyConfig.cachePath + File.separator
				+ MD5.getMD5("forums") + File.separator + MD5.getMD5("thread"));
		if (!fileThread.exists()) {
			fileThread.mkdirs();
		}
		// Offline, nothing is loaded: list stays empty, adapter stays unset, and hasNextPage stays
		// 0, so onScroll never starts paging.
		if (!networkState) {
			MyUtils.toShowDialog(this, networkState);
		} else {
			mDialog.show();
			getData();
		}

		listView.setOnScrollListener(this);
	}

	/**
	 * Resets curPage to 1 and replaces list wholesale on a worker thread. Because curPage changes,
	 * a later-page result still in flight no longer matches and is discarded by the handler.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				curPage = 1;
				// 获取第一页
				list = MyUtils.getDataByForums(curPage, forumsType, ucode);
				handler.sendEmptyMessage(LOAD_FINISH);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOAD_FINISH) {
				// A new adapter is built because getData assigns a new list object rather than
				// filling the old one.
				adapter = new ListForumsAdapter(ForumsActivity.this, list);
				listView.setDividerHeight(2);
				// On older Android versions a footer can only be added before setAdapter. Adding
				// and removing one here wraps the adapter so onScroll can add the loading footer
				// later.
				listView.addFooterView(footer);
				listView.setAdapter(adapter);
				listView.removeFooterView(footer);

				// A null or empty first page leaves hasNextPage at its previous value.
				if (list != null && list.size() > 0) {
					hasNextPage = list.get(0).getNextPage();
				}

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// list is read at click time, so rows from pages appended later resolve
						// correctly. The footer is added as non-selectable, so its position is not
						// clickable.
						ListForumsModel mAppItemModel = list.get(position);
						Intent i = new Intent(ForumsActivity.this,
								ForumsContentActivity.class);

						// 用Bundle携带数据
						Bundle bundle = new Bundle();

						bundle.putString("sid", mAppItemModel.getId());
						bundle.putString("ucode", ucode);
						bundle.putString("userhead",
								mAppItemModel.getImgUserHead());
						bundle.putString("username",
								mAppItemModel.getTvUserName());
						bundle.putString("releasetime",
								mAppItemModel.getTvReleaseTime());
						bundle.putString("content",
								mAppItemModel.getTvContent());
						bundle.putString("release",
								mAppItemModel.getImgRelease());
						bundle.putString("releasefull",
								mAppItemModel.getImgReleaseFull());
						bundle.putString("cmt", mAppItemModel.getTvCmt());
						bundle.putString("up", mAppItemModel.getTvUp());

						// 图片适配
						bundle.putString("width", mAppItemModel.getFullWidth());
						bundle.putString("height",
								mAppItemModel.getFullHeight());

						i.putExtras(bundle);
						startActivity(i);
						overridePendingTransition(0, 0);
					}
				});

				// Closes the progress dialog that every caller of getData shows first.
				mDialog.dismiss();

			} else if (msg.what == RESULT_LOAD_FINISH) {
				// a page of a list that a refresh or another type has since replaced is dropped
				if (msg.arg1 == curPage) {
					list.addAll((List<ListForumsModel>) msg.obj);

					// The newly appended page sits at the end of the list, so its last item
					// carries the current next-page flag.
					hasNextPage = list.get(list.size() - 1).getNextPage();
				}
				// Called even when the page was dropped, so the list redraws and the footer can be
				// removed in either case.
				adapter.notifyDataSetChanged();

				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footer);
				}
				loadFinish = true;
			}

		}
	};

	/**
	 * The order of listNames must match the spinner rows built from MyUtils.getSpinnerData.
	 */
	class DropDownListenser implements ActionBar.OnNavigationListener {
		String[] listNames = { "new", "hot", "trending" };

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			mDialog.show();
			// Changing the sort type always reloads from page 1.
			forumsType = listNames[itemPosition];
			getData();

			return true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with 20 rows and no footer, totalItemCount is 20. When row 19 is the last one
		// visible, 19 + 1 == 20 and the next page is requested.
		if (hasNextPage == 1 && loadFinish == true) {
			if (listView.getLastVisiblePosition() + 1 == totalItemCount) {
				loadFinish = false;
				listView.addFooterView(footer, null, false);
				curPage++;
				// The requested page number is captured here and sent back as arg1, so the handler
				// can tell whether the result still belongs to the current list.
				final int page = curPage;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 获取下一页
						List<ListForumsModel> result = MyUtils
								.getDataByForums(curPage, forumsType, ucode);

						handler.sendMessage(handler.obtainMessage(
								RESULT_LOAD_FINISH, page, 0, result));
					}
				}).start();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, 0);
			return true;
		// Refresh performs the same full reload as a sort change.
		case R.id.action_refresh:
			mDialog.show();
			getData();
			return true;
		case R.id.action_release:
			// allow a new post only 30 seconds after the last one
			lastTime = sp.getLong("lasttime", -1);
			if (System.currentTimeMillis() - lastTime < 30 * 1000) {
				Toast.makeText(getApplicationContext(), "wait moment",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intentSend = new Intent(this,
						CommentForDiscussNewActivity.class);
				startActivity(intentSend);
				overridePendingTransition(0, 0);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without a transition, the same way the home button does.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses and resumes the analytics session to match the activity's visible lifetime.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate so the receiver does not outlive the
		// activity.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An "imgpath" value starting with "/uploads/" is server-relative and gets the forum
			// host prepended. Any other value is passed on unchanged.
			if ("displayfullimg".equals(intent.getAction())) {
				String imgPath = intent.getStringExtra("imgpath");
				if (imgPath.startsWith("/uploads/"))
					imgPath = "http://forum-host.example" + imgPath;
				Intent intent2 = new Intent(ForumsActivity.this,
						DisplayImgActivity.class);
				intent2.putExtra("fullpath", imgPath);

				intent2.putExtra("imgwidth", intent.getStringExtra("width"));
				intent2.putExtra("imgheight", intent.getStringExtra("height"));
				startActivity(intent2);
				overridePendingTransition(0, 0);
			}
			else if ("btnreport".equals(intent.getAction())) {
				// The marker file is named from the MD5 of "report" plus the thread id. Its
				// existence means this thread was already reported from this device.
				File fileR = new File(fileThread, MD5.getMD5("report"
						+ intent.getStringExtra("sid")));
				if (fileR.exists()) {
					Toast.makeText(getApplicationContext(), "Reported",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "Report",
							Toast.LENGTH_SHORT).show();
					// "temp" in the URL is a placeholder that feedBackService replaces with the
					// thread id.
					String param = "http://forum-host.example/taolunqu/proc/report.php?thread_id=temp&section=130&ucode="
							+ ucode + "&version=1.0";
					feedBackService(param, intent.getStringExtra("sid"));
					String pa = "http://forum-host.example/taolunqu/proc/report.php?thread_id=temp&section=130&ucode="
							+ ucode + "&version=1.0";
					Log.e("ccc", pa);
					try {
						// The marker is created right after the request thread starts, whatever
						// the server later answers.
						fileR.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

			} else if ("btnup".equals(intent.getAction())) {
				// Digg requests are sent on every broadcast. The cache entry is written only
				// inside feedBackService, on an HTTP 200 response.
				Toast.makeText(getApplicationContext(), "Digg",
						Toast.LENGTH_SHORT).show();
				String param = "http://forum-host.example/taolunqu/proc/ding_thread.php?thread_id=temp&section=130&ucode="
						+ ucode + "&version=1.0";
				feedBackService(param, intent.getStringExtra("sid"));
				String path = "http://forum-host.example/taolunqu/proc/ding_thread.php?thread_id=temp&section=130&ucode="
						+ ucode + "&version=1.0";
				Log.e("yyy", path);
			} else if ("newcomment".equals(intent.getAction())) {
				// A new comment triggers a full reload from page 1.
				mDialog.show();
				getData();
			}
		}
	};

	/**
	 * Replaces every "temp" in the URL with sId (for example, thread_id=temp with sId 42 becomes
	 * thread_id=42) and sends a GET request with a 5-second connect timeout on a worker thread.
	 * Only a 200 response to a digg URL records "digg" plus sId in the cache. Exceptions are
	 * printed and swallowed, so failures do not reach the user.
	 */
	private void feedBackService(final String sPath, final String sId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// sPath 参数替换
					URL url = new URL(sPath.replace("temp", sId));
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == 200) {
						if (sPath.contains("ding_thread")) {
							// keep for seven days
							mCache.put("digg" + sId, sId, 604800);
						}
					}
					conn.disconnect();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Provides the refresh and release items handled in onOptionsItemSelected.
		getSupportMenuInflater().inflate(R.menu.main2, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
