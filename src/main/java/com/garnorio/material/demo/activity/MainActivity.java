/*
 * Main navigation screen: it loads a category list from a web service into the left drawer, shows
 * a PlanetFragment for the chosen category, and sends keyword searches to SearchResultActivity. A
 * second request fetches an interstitial interval and a promoted-app or update link. Background
 * threads do all network I/O and post results to main-thread Handlers: handler fills the drawer,
 * handlerversoin stores the promotion and schedules handlertimer, and handlertimer loads ads and
 * shows the promotion prompt. onResume and onPause switch the flags that gate ads and the prompt,
 * and onDestroy stops the receiver, the timer and handlertimer's pending messages.
 */
package com.garnorio.material.demo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrotia.wojiaomt2.activity.SearchResultActivity;
import com.calrotia.wojiaomt2.dialog.MyCustomDialog;
import com.calrotia.wojiaomt2.fragment.PlanetFragment;
import com.calrotia.wojiaomt2.model.GameInfosVersionModel;
import com.calrotia.wojiaomt2.model.ListCategoryModel;
import com.calrotia.wojiaomt2.model.MyConfig;
import com.calrotia.wojiaomt2.utils.MyUtils;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.garnorio.material.dialog.LAlertDialog;
import com.garnorio.material.widget.LDrawerButton;
import com.garnorio.material.widget.LFrameLayout;
import com.garnorio.material.widget.LImageButton;
import com.umeng.analytics.MobclickAgent;

import firegames.wqafb.minecraftmod.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

/*
 * @Navigation Activity
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AdListener {

	private String TAG = "MainActivity";
	private LDrawerButton drawerButtonLeft;
	private LImageButton drawerButtonRight;// 查询按钮

	private List<ListCategoryModel> listCate;// 分类补单适配
	private DrawerLayout mDrawerLayout;
	private View mLeftGravityView;
	private String[] mPlanetTitles;
	private String[] mInterText;// 网络请求传递的字段

	/**
	 * Set by selectItem from mInterText by drawer position, only when the position is below
	 * mInterText.length. Otherwise it keeps its previous value, and it is "cheats" before any
	 * selection. Being static, it is shared by every instance of this activity.
	 */
	public static String type="cheats";// 防止类型错误，默认的类型

	// 列表适配
	private List<ListCategoryModel> list = new ArrayList<ListCategoryModel>();
	private ListView listCategory;// 数据分类

	private String path;
	private EditText et1;// 查询关键字
	private TextView tv;// 中间的textView
	private LImageButton lIB_back, lIB_shachu;// 返回按钮,搜索按钮
	ListCategoryModel model;
	private SharedPreferences sp;

	// 添加弹出框
	private MyCustomDialog mDialog;
	LFrameLayout one, two;

	private String ucode;// 用户不需要输入
	private PullToRefreshAttacher mPullToRefreshAttacher;
	private Message msg;
	private ProgressWheel progressWheel;
	/**
	 * Read once in onCreate and not refreshed later.
	 */
	private boolean networkState;// 判断网络状态
	private TextView tv_noweb;
	/**
	 * Cleared by the "pulldoorviewgone" broadcast.
	 */
	private boolean loginFirst = true;
	/**
	 * True between onResume and onPause; handlerversoin ignores UPDATE_TAG while it is false.
	 */
	private boolean windowFocus = true;
	private String newVersionUrl = "";
	/**
	 * Same lifetime as windowFocus; handlertimer loads an interstitial on message 20 only while it
	 * is true.
	 */
	private boolean AD = false;
	/**
	 * Created by neitui only when the server interval is non-zero; cancelled in onDestroy.
	 */
	private Timer timer;

	/**
	 * Order matters here: pkName and versionName must be set before path is built, and path before
	 * thread() reads it. initView must run before the delayed messages reach handler, since those
	 * touch mDrawerLayout, listCategory and tv.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main1);

		// 创建一个广播,处理bar,loginDialog
		IntentFilter filter = new IntentFilter();
		filter.addAction("bargone");// 处理barDialog
		filter.addAction("pulldoorviewgone");// 处理loginDialog
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, filter);

		mDialog = new MyCustomDialog(MainActivity.this,
				R.style.CustomDialog2);

		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel_w);
		networkState = MyUtils.isNetworkAvailable(MainActivity.this);// 判断网络

		tv_noweb = (TextView) findViewById(R.id.tv_noweb);
		// When offline it shows the notice and the no-network text, but the threads below still
		// start; their requests then fail into their own catch blocks.
		if (!networkState) {
			showNormal(false);
			tv_noweb.setVisibility(View.VISIBLE);
		}else {
			tv_noweb.setVisibility(View.GONE);
		}

		// Opens the left drawer about 2 s after start by posting what 1 to handler.
		new Thread() {

			@Override
			public void run() {

				super.run();
				try {
					sleep(2000);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		// 获取包名
		pkName = getPackageName();
		// 获取版本号
		try {
			versionName = getPackageManager().getPackageInfo(pkName, 0).versionName;
			Log.e("versionName", versionName + "========" + pkName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Category endpoint keyed by this package and its versionName; thread() fetches it.
		path = "http://app.wiki.example/wiki_apps/cat_list.php?app_id="
				+ pkName + "&version=" + versionName;

		int defaultBarColor = progressWheel.getBarColor();

		progressWheel.spin();
		progressWheel.setBarColor(defaultBarColor);
		progressWheel.setBarColor(defaultBarColor);

		// 判断登录状态(获取用户Id)
		sp = getSharedPreferences("7fa3218dd", MODE_PRIVATE);
		// 用户ID
		ucode = sp.getString("c4cadcf22", "-1");//未登录账号为-1

		// 分类标题
		mPlanetTitles = new String[] { getString(R.string.chn_zixun),
				getString(R.string.chn_ziliao), getString(R.string.chn_video),
				getString(R.string.chn_zs), getString(R.string.chn_lr),
				getString(R.string.chn_sm), getString(R.string.chn_qs),
				getString(R.string.chn_ss), getString(R.string.chn_ms),
				getString(R.string.chn_dz), getString(R.string.chn_fs),
				 getString(R.string.chn_shipin), getString(R.string.chn_forms),
				getString(R.string.chn_shou),
			};

		// Eleven request types that map to drawer positions 0 to 10; for example position 2 gives
		// "guide". Later positions leave type unchanged.
		mInterText = new String[] { "answer", "news", "guide", "shuchu",
				"zhiliao", "tanke", "wuqi", "fangju", "skill", "data",
				"video"};

		initView();
		neitui();
		thread();
	}
	/**
	 * GETs path with 5 s connect and read timeouts. On HTTP 200 it joins the body lines without
	 * newlines, which leaves JSON intact, and posts it as what 3. On any other code or an
	 * exception nothing is posted, so the drawer stays empty.
	 */
	private void thread() {

		new Thread() {
			@Override
			public void run() {
				super.run();

				try {
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// 获得超时时间读取时间
					conn.setReadTimeout(5000);
					conn.setRequestMethod("GET");
					// 请求超时时间
					conn.setConnectTimeout(5000);
					if (conn.getResponseCode() == 200) {
						// 获取请求到的输入流
						InputStream is = conn.getInputStream();
						// 创建一个缓存流，包装字节流的字节转换流
						InputStreamReader isr = new InputStreamReader(is);
						// 再套一层包装字节流
						BufferedReader br = new BufferedReader(isr);
						String line = null;
						StringBuffer sb = new StringBuffer();
						// 一次读取一行
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						br.close();
						isr.close();
						is.close();
						conn.disconnect();
						msg = handler.obtainMessage();
						msg.what = 3;
						msg.obj = sb.toString();
						handler.sendMessage(msg);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();

	}

	/**
	 * Set by handlerversoin and read by handlertimer case 10000. That message is only sent after
	 * info is stored, so info is non-null there.
	 */
	GameInfosVersionModel info;
	private String versionName;
	private String pkName;
	/**
	 * Copied from the ping response in neitui; the promotion path runs only when status is 1 and
	 * in_control is 0.
	 */
	public int status;
	public int in_control;
	PackageInfo packageInfo;
	/**
	 * Treated as a package name: case 10000 checks whether it is installed.
	 */
	private String ntId;

	/**
	 * Runs on the main thread and receives UPDATE_TAG from neitui. While paused, the message is
	 * dropped and message 10000 is never scheduled, so no prompt appears for that load.
	 */
	Handler handlerversoin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.v("wwwww", "564===============" + windowFocus);
			if (msg.what == UPDATE_TAG) {
				if (windowFocus) {
					info = (GameInfosVersionModel) msg.obj;
					ntId = info.getNtId();
					Log.e("wwwww", "ntId=" + ntId);
					newVersionUrl = info.getUpdatePath();

					if (!newVersionUrl.equals("")) {
						// 不弹出版本升级提示
					}
					// The prompt waits 5 s after the data arrives.
					Message mymsg = new Message();
					mymsg.what = 10000;
					handlertimer.sendMessageDelayed(mymsg, 5000);
					Log.v("ppp", "10000");
				}

			}
		}
	};

		public static final int UPDATE_TAG = 564;
		/**
		 * Handles two messages: 20, posted by neitui's Timer on each interval tick, and 10000,
		 * posted once by handlerversoin.
		 */
		Handler handlertimer = new Handler() {
			@Override
			public void handleMessage(Message mymsg) {
				switch (mymsg.what) {
					case 20:
						if(AD){
						show_big_ad();}
						break;
					case 10000:
						// Prompts only if ntId is non-empty, that package is not installed, and
						// ntPath is non-empty. neitui sets ntId only from the first neitui_list
						// entry.
						if (ntId != null && !"".equals(ntId)) {
							Log.e("wwwww", "neitui------------------------");
							try {
								// getPackageInfo throws NameNotFoundException for an uninstalled
								// package; packageInfo then becomes null, which is the case that
								// shows the dialog.
								packageInfo = getPackageManager().getPackageInfo(ntId, 0);
							} catch (PackageManager.NameNotFoundException e1) {
								packageInfo = null;
								e1.printStackTrace();
							}
							final String ntPath = info.getNtPath();
							if (packageInfo == null) {
								if (ntPath != null && !("".equals(ntPath))) {
									String ntTitle = info.getNtTitle();
									String ntMsg = info.getNtMsg();

									// Any exception from building or showing the dialog is
									// swallowed, so the prompt is simply skipped.
									try {
										new LAlertDialog.Builder(MainActivity.this).setTitle(ntTitle).setMessage(ntMsg)
												.setPositiveButton("OK", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														// OK opens ntPath in whatever activity handles
														// ACTION_VIEW for that URI.
														Uri uri = Uri.parse(ntPath);
														Intent intent = new Intent(Intent.ACTION_VIEW, uri);
														startActivity(intent);
													}
												}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										})
												.show();
									} catch (Exception e) {

									}
								}
							}
						}
						break;
					default:
						break;
				}

				super.handleMessage(mymsg);
			}

			// Builds a new interstitial on each tick and requests it. The ad is shown later in
			// onReceiveAd, only if it is the current interstitial.
			private void show_big_ad() {
				Log.v("lll", ""+MyConfig.to_show_big_ad());
				interstitial = new InterstitialAd(MainActivity.this, "ca-app-pub-0000000000000000/0000000000");
				AdRequest adRequest = new AdRequest();
				interstitial.loadAd(adRequest);
				interstitial.setAdListener(MainActivity.this);
			}
		};

	/**
	 * After a 2 s wait, GETs the ping endpoint with a 60 s connect timeout and parses the JSON
	 * reply. When the reply has status 1 and in_control 0, it sets up the ad timer and builds a
	 * promotion or update model for handlerversoin. Any failure, including a missing required key,
	 * lands in the outer catch and abandons the rest.
	 */
	private void neitui() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.v("version", "11111111getversion");
				try {
					Thread.sleep(2000);
					String path = "http://app.wiki.example/gonglue_xilie/ping.php?id=com.haliboo.batchapp&version=1.0&is_android=1";
					Log.v("wwwww", path + "----------------");
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(60000);
					conn.setRequestMethod("GET");
					int code = conn.getResponseCode();
					if (code == 200) {
						StringBuffer sb = new StringBuffer();
						BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line);
						}
						reader.close();
						JSONObject object=new JSONObject(sb.toString());
						status=object.getInt("status");
						in_control=object.getInt("in_control");
						Log.v("version", "22222222status:" + status);
						Log.v("version", "3333333in_control" + in_control);
						if (status == 1&& in_control==0) {
							GameInfosVersionModel info = new GameInfosVersionModel();

							info.setUpdatePath(object.getString("update_url"));
							// The interval is in seconds and is converted to ms: "30" gives 30000.
							// A non-numeric value throws NumberFormatException into the outer
							// catch.
							MyConfig.big_ad_interval = Integer.parseInt(object.getString("big_ad_interval"))* 1000;
							Log.v("fdfd", "dd"+MyConfig.big_ad_interval);

							// Timer.schedule rejects a period of 0, so a "0" interval starts no
							// timer. Otherwise the first tick fires at once (delay 0) and then
							// repeats every interval.
							if(!object.getString("big_ad_interval").equals("0")) {
								timer = new Timer();

								Log.v("version", "3333");
								// Runs on the Timer's own thread, so it only posts to
								// handlertimer; the ad work happens on the main thread.
								TimerTask task = new TimerTask() {
									@Override
									public void run() {
										Message mymsg = new Message();
										mymsg.what = 20;
										handlertimer.sendMessage(mymsg);
									}
								};
								timer.schedule(task, 0, MyConfig.big_ad_interval);
							}
							Boolean has_neitui= false;
							Boolean has_update= false;
							JSONArray array = null;
							// neitui_list is optional: a missing key throws into this empty catch.
							// Only its first entry is used.
							try{
								array = object.getJSONArray("neitui_list");

								if (array.length() > 0) {
									Log.v("wwwww", "has=========" + array.length());
									has_neitui =true;
									JSONObject	object2 = array.getJSONObject(0);
									info.setNtTitle(object2.getString("headline"));
									info.setNtMsg(object2.getString("description"));
									info.setPicPath(object2.getString("thumb_url"));
									info.setNtPath(object2.getString("url"));
									info.setNtId(object2.getString("url_scheme"));
									Log.v("version", "44444");
								}
							}catch (Exception  e){}
							// With no promotion entry, a non-empty update_url becomes ntPath. ntId
							// is not set on this path.
							if (!has_neitui&& !object.getString("update_url").equals(""))
							{
								has_update= true;
								info.setNtPath(object.getString("update_url"));
								Log.v("version", "55555");
							}
							if (has_neitui||has_update) {
								Log.v("wwwww", "www");

								// The local info shadows the field; handlerversoin copies it into
								// the field on the main thread.
								handlerversoin.sendMessage(handlerversoin.obtainMessage(UPDATE_TAG, info));
								Log.v("version", "66666");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Main-thread handler. what 1 opens the drawer. what 3 parses
	 * {"list":[{"cat_title","cat_id","app_id"}]} into list and binds the drawer.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String text = null;
			switch (msg.what) {
			case 1:
				mDrawerLayout.openDrawer(Gravity.LEFT);
				break;
			case 3:
				text = msg.obj.toString();// JSON解析
				JSONTokener jsonParser = new JSONTokener(text);
				try {
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					JSONArray jsonArr = jsonObj.getJSONArray("list");
					for (int i = 0; i < jsonArr.length(); i++) {
						model = new ListCategoryModel();
						JSONObject jo = jsonArr.getJSONObject(i);

						model.setContent(jo.getString("cat_title"));
						model.setCat_id(jo.getString("cat_id"));
						model.setApp_id(jo.getString("app_id"));
						list.add(model);
					}
					// Selects the first category, which also closes the drawer opened at startup.
					// With an empty list, list.get(0) in selectItem throws, the catch below takes
					// it, and the adapter and click listener are never attached.
					selectItem(0);// 第一个条目默认
					listCategory.setAdapter(new Adpater());
					listCategory.setOnItemClickListener(new DrawerItemClickListener());
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	/**
	 * Binds the title-bar views, the search field and the drawer listener; all click handling goes
	 * through onClick.
	 */
	private void initView() {

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerButtonLeft = (LDrawerButton) findViewById(R.id.header_left1);
		drawerButtonLeft.setOnClickListener(this);
		drawerButtonRight = (LImageButton) findViewById(R.id.LIB_chaxun);
		drawerButtonRight.setOnClickListener(this);
		mLeftGravityView = findViewById(R.id.main_menu_left);

		et1 = (EditText) findViewById(R.id.et);
		// Enter, on key down, runs the same search as the LIB_shachu button. Only Enter is
		// consumed (true); other keys return false so typing still works.
		et1.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// 如果整个事件发生了并且按下的是回车健
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					String keyWord = et1.getText().toString();
					if (null != keyWord && !"".equals(keyWord)) {
						try {
							// UTF-8 is always supported by the platform, so this catch is not
							// reached in practice.
							keyWord = URLEncoder.encode(keyWord, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Only logged; the search activity gets sPath.
						String searchPath = "http://guides.example/gonglue_xilie/search_guides.php?game=wojiaomt2&keyword="
								+ keyWord + "&page=1&version=1.0";
						String sPath = "http://app.wiki.example/wiki_apps/search.php?app_id="
								+ pkName + "&keyword=" + keyWord + "&version=1.0&page=1";
						Log.e("searchPath", searchPath);
						Intent searchIntent = new Intent(MainActivity.this,
								SearchResultActivity.class);
						searchIntent.putExtra("path", sPath);
						startActivity(searchIntent);
					} else {
						Toast.makeText(getApplicationContext(),
								"Too few words~", Toast.LENGTH_SHORT).show();
					}
					flag = true;// 标识一直停留在此界面
				}
				return flag;
			}
		});

		tv = (TextView) findViewById(R.id.tv);

		lIB_back = (LImageButton) findViewById(R.id.LIB_back);
		lIB_shachu = (LImageButton) findViewById(R.id.LIB_shachu);
		listCategory = (ListView) findViewById(R.id.left_drawer1);

		lIB_back.setOnClickListener(this);
		lIB_shachu.setOnClickListener(this);

		listCate = MyUtils.getDataByCate();// 分类补单适配

		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int drawerStatus) {

			}

			@Override
			public void onDrawerSlide(View v, float progress) {
				// Only the left drawer drives the button animation, passing its open state and
				// slide progress from 0 to 1.
				if (v == mLeftGravityView) {
					drawerButtonLeft.onDrag(mDrawerLayout.isDrawerOpen(Gravity.LEFT), progress);
				}
			}

			@Override
			public void onDrawerOpened(View arg0) {
			}

			@Override
			public void onDrawerClosed(View arg0) {
			}

		});
	}

	/**
	 * 标题栏按钮的点击监听
	 */

	@Override
	public void onClick(View view) {
		// header_left1 closes the right drawer if it is open, then toggles the left one.
		// LIB_chaxun enters search mode, LIB_back leaves it and hides the keyboard, and LIB_shachu
		// searches and then leaves search mode. Exiting restores the same views as LIB_back but
		// does not hide the keyboard.
		switch (view.getId()) {
			case R.id.header_left1:
				if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					mDrawerLayout.closeDrawer(Gravity.RIGHT);
				}
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
			break;
			case R.id.LIB_back:// 返回按钮
				et1.setVisibility(View.GONE);// EditText消失关闭
				tv.setVisibility(View.VISIBLE);// 中间标题可见
				// 查询按钮可见
				drawerButtonRight.setVisibility(View.VISIBLE);
				// 返回按钮和搜索按钮隐藏
				lIB_back.setVisibility(View.GONE);
				lIB_shachu.setVisibility(View.GONE);

				drawerButtonLeft.setVisibility(View.VISIBLE);
				// 取消虚拟键盘
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 强制隐藏键盘
				im.hideSoftInputFromWindow(et1.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				break;

			case R.id.LIB_chaxun:// 查询按钮
				et1.setVisibility(View.VISIBLE);// EditText可见
				tv.setVisibility(View.GONE);// 中间标题消失
				drawerButtonRight.setVisibility(View.GONE);// 查询按钮隐藏
				// 返回按钮和搜索按钮可见
				lIB_back.setVisibility(View.VISIBLE);
				lIB_shachu.setVisibility(View.VISIBLE);

				drawerButtonLeft.setVisibility(View.GONE);

				// 关闭左侧的栏目
				mDrawerLayout.closeDrawer(Gravity.LEFT);
				break;

			case R.id.LIB_shachu:// 搜索按钮
				// 获取查询的关键字
				String keyWord = et1.getText().toString();

				if (null != keyWord && !"".equals(keyWord)) {
					try {
						keyWord = URLEncoder.encode(keyWord, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String searchPath = "http://guides.example/gonglue_xilie/search_guides.php?game=wojiaomt2&keyword="
							+ keyWord + "&page=1&version=1.0";
					String sPath = "http://app.wiki.example/wiki_apps/search.php?app_id="
							+ pkName + "&keyword=" + keyWord + "&version=1.0&page=1";
					Log.e("searchPath", searchPath);
					Intent searchIntent = new Intent(MainActivity.this,
							SearchResultActivity.class);
					searchIntent.putExtra("path", sPath);
					startActivity(searchIntent);
				} else {
					Toast.makeText(getApplicationContext(), "Too few words~",
							Toast.LENGTH_SHORT).show();

				}

				et1.setVisibility(View.GONE);// EditText消失关闭
				tv.setVisibility(View.VISIBLE);// 中间标题可见
				// 查询按钮可见
				drawerButtonRight.setVisibility(View.VISIBLE);
				// 返回按钮和搜索按钮隐藏
				lIB_back.setVisibility(View.GONE);
				lIB_shachu.setVisibility(View.GONE);

				drawerButtonLeft.setVisibility(View.VISIBLE);
				break;
		}

	}

	/**
	 * 主界面中间加载界面
	 *
	 * @param fragment
	 */
	private void startFragment(Fragment fragment) {
		// Replaces whatever is in container aa; selectItem does the same replace inline.
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.aa, fragment).commit();
	}

	/**
	 * Forwards the tapped position to selectItem.
	 */
	public class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);

		}
	}

	// 选择按钮条目
	private void selectItem(int position) {
		new Thread() {

			@Override
			public void run() {

				super.run();
				try {
					sleep(1500);
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}.start();

		// Guards mInterText, which has fewer entries than a long category list may have.
		if (position < mInterText.length) {
			type = mInterText[position];
		}
		String cat_id = list.get(position).getCat_id();
		String app_id = list.get(position).getApp_id();
		String Cat=list.get(position).getContent();
		Log.e("cat_id_1", cat_id + "--------app_id" + app_id);
		// The fragment gets the category and app ids and versionName through its constructor; the
		// position goes in as the "planet_number" argument.
		Fragment fragment = new PlanetFragment(this, cat_id, app_id,versionName);
		Bundle args = new Bundle();
		args.putInt("planet_number", position);
		fragment.setArguments(args);
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.aa, fragment).commit();
		tv.setText(Cat);
		listCategory.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(Gravity.LEFT);
	}

	// 编写内部类
	class Adpater extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * These hold only the most recently bound row's views.
		 */
		private TextView contentCate1;// 标题
		private LFrameLayout lf;// 布局

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row view is inflated on each call, and convertView is not reused.
			convertView = View.inflate(getApplicationContext(),
					R.layout.list_category_item1, null);

			contentCate1 = (TextView) convertView.findViewById(R.id.contentCate1);// 数据

			lf = (LFrameLayout) convertView.findViewById(R.id.lf);
			lf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectItem(position);
				}
			});
			contentCate1.setText(list.get(position).getContent());

			return convertView;
		}
	}

	private InterstitialAd interstitial;

	@Override
	public void onDismissScreen(Ad arg0) {

	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

	}

	@Override
	public void onLeaveApplication(Ad arg0) {

	}

	@Override
	public void onPresentScreen(Ad arg0) {

	}

	@Override
	public void onReceiveAd(Ad ad) {
		  // Only the interstitial from show_big_ad is shown; any other ad is ignored.
		  if (ad == interstitial) {
	      interstitial.show();
	  }
	}


	/**
	 * Registered in onCreate for two actions. "bargone" hides the progress wheel and dismisses
	 * mDialog if it is showing; "pulldoorviewgone" clears loginFirst.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("bargone".equals(intent.getAction())) {
				progressWheel.setVisibility(View.GONE);
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} else if ("pulldoorviewgone".equals(intent.getAction())) {
				loginFirst = false;
			}
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
		// Allows the promotion prompt and interstitial loads again while visible.
		windowFocus = true;
		AD = true;
		MobclickAgent.onResume(this);
		Log.v("wwww", "Main onResume");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		if (timer != null) {
			timer.cancel();
		}
		// Cancelling the timer stops new ticks, and this drops any 20 or 10000 already queued.
		// handler and handlerversoin are not cleared here.
		handlertimer.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		windowFocus = false;
		AD = false;
		MobclickAgent.onPause(this);
		Log.v("wwww", "Main OnPaues");

	}

	/**
	 * longMsg picks the message text; onCreate passes false, which gives the no-connection text.
	 * Both buttons only dismiss the dialog.
	 */
	private void showNormal(boolean longMsg) {
		String longContent = "1.If you don't make the time to work on creating the life you want, you're eventually going to be forced to spend a lot of time dealing with a life you don't want.\n" +
				"2.One needs 3 things to be truly happy living in the world: some thing to do, some one to love, some thing to hope for.\n" +
				"3.Slow the pace of your life and give yourself some time for meditating .It's not death that aman should fear \u951b\u5b90ut he should fear never live truly. \n";
		String longContent2 = "No internet connection is found!";
		String s = longMsg ? longContent : longContent2;
		new LAlertDialog.Builder(this).setTitle("Prompt:")
				.setMessage(s)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();}
}
