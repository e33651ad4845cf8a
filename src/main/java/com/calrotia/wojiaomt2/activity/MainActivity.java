/*
 * Runs a navigation-drawer screen whose list picks a content category. Most positions swap a
 * PlanetFragment into the content frame, and three positions open separate activities. onCreate
 * builds the action bar, the drawer, the category list and a background thread. After a delay that
 * thread fetches a JSON status document and posts the result to the handler, which may show an
 * update or recommendation dialog, but only while the activity is resumed. The options menu offers
 * search, feedback mail, version info and cache cleaning. Cache files are deleted off the main
 * thread, and the handler closes the progress dialog afterwards.
 */
package com.calrotia.wojiaomt2.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calrotia.wojiaomt2.adapter.ListCategoryAdapter;
import com.calrotia.wojiaomt2.dialog.MyCustomDialog;
import com.calrotia.wojiaomt2.dialog.UpdateDialog;
import com.calrotia.wojiaomt2.fragment.PlanetFragment;
import com.calrotia.wojiaomt2.model.GameInfosVersionModel;
import com.calrotia.wojiaomt2.model.ListCategoryModel;
import com.calrotia.wojiaomt2.model.MyConfig;
import com.calrotia.wojiaomt2.utils.MyUtils;
import com.calrotia.wojiaomt2.view.ActionBarDrawerToggleCompat;
import com.umeng.analytics.MobclickAgent;

import firegames.wqafb.minecraftmod.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

public class MainActivity extends SherlockFragmentActivity {
	
	/**用来界定攻略所请求的分类*/
	public static String type = "zixun";
	
	private ActionBar actionBar;

	private DrawerLayout mDrawerLayout;
	private ListView listCategory;
	private ActionBarDrawerToggleCompat mDrawerToggle;

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] mPlanetTitles, mInterText;
	
	/**
	 * loginFirst stays true until the "pulldoorviewgone" broadcast, and while true, selecting a
	 * category shows no progress dialog. windowFocus is true only between onResume and onPause.
	 */
	private boolean loginFirst = true, windowFocus = false;
	private SharedPreferences sp;
	private String ucode;
	
	/**PullToRefreshAttacher*/
	private PullToRefreshAttacher mPullToRefreshAttacher;
	
	/**
	 * DELETE_FINISH and UPDATE_TAG are the two message codes the handler distinguishes, so their
	 * values only need to differ.
	 */
	public static final int DELETE_FINISH = 291;
	
	private List<ListCategoryModel> listCate;
	
	/**搜索栏*/
	private SearchView searchView;
	
	/**
	 * Used as a progress dialog: shown on category loads and cache cleaning, and dismissed by the
	 * handler after deletion or by the "bargone" broadcast.
	 */
	private MyCustomDialog mDialog;
	private PackageInfo packageInfo;
	
	public static final int UPDATE_TAG = 564;
	private UpdateDialog updateDialog;
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and background threads reach dialogs and toasts only through it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == DELETE_FINISH){
				mDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_SHORT).show();
			}else if(msg.what == UPDATE_TAG){
				// A result that arrives while the activity is paused is dropped, and the message
				// is not retried.
				if(windowFocus){
					GameInfosVersionModel info = (GameInfosVersionModel)msg.obj;
					final String newVersionUrl = info.getUpdatePath();
					final String ntId = info.getNtId();
					// The update URL takes priority, so the recommendation branch is reached only
					// when update_url is null or empty.
					if(newVersionUrl != null && !"".equals(newVersionUrl)){
						View.OnClickListener itemsOnClick = new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								updateDialog.dismiss();
								// Any button other than btnEnter just closes the dialog, while
								// btnEnter opens the URL with ACTION_VIEW.
								switch (v.getId()){
									case R.id.btnEnter:
										Uri uri = Uri.parse(newVersionUrl);  
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
										startActivity(intent);
										break;
									default:
										break;
								}
							}   
						};
						updateDialog = new UpdateDialog(MainActivity.this, R.style.CustomDialog3, itemsOnClick);
						updateDialog.show();
						updateDialog.setTvTitle("Update");
						updateDialog.setTvContent("Do you want to update now?");
					}else if(ntId != null && !"".equals(ntId)){
						try {
							// NameNotFoundException means the recommended package is not installed
							// and leaves packageInfo null, which is the condition for offering it
							// below.
							packageInfo = getPackageManager().getPackageInfo(ntId, 0);
						} catch (PackageManager.NameNotFoundException e) {
							packageInfo = null;
							e.printStackTrace();
						}
						final String ntPath = info.getNtPath();
						if(packageInfo == null && ntPath != null && !"".equals(ntPath)){
							View.OnClickListener itemsOnClick = new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									updateDialog.dismiss();
									switch (v.getId()){
										case R.id.btnEnter:
											Uri uri = Uri.parse(ntPath);  
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
											startActivity(intent);
											break;
										default:
											break;
									}
								}   
							};
							updateDialog = new UpdateDialog(MainActivity.this, R.style.CustomDialog3, itemsOnClick);
							updateDialog.show();
							updateDialog.setTvTitle(info.getNtTitle());
							updateDialog.setTvContent(info.getNtMsg());
							updateDialog.setImgIcon(info.getPicPath());
						}
					}
				}
			}
		}
	};
	
	/**
	 * "bargone" closes the progress dialog if it is visible. "pulldoorviewgone" reveals the action
	 * bar and clears loginFirst, so later category loads show progress.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if("bargone".equals(intent.getAction())){
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
			}else if("pulldoorviewgone".equals(intent.getAction())){
				actionBar.show();
				loginFirst = false;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		actionBar = getSupportActionBar();
		// Hidden at startup and shown again only by the "pulldoorviewgone" broadcast.
		actionBar.hide();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_dest_bg));
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("bargone");
		filter.addAction("pulldoorviewgone");
		// Paired with unregisterReceiver in onDestroy, so the receiver spans the whole activity
		// lifetime.
		registerReceiver(mReceiver, filter);
		
		mDialog = new MyCustomDialog(this, R.style.CustomDialog2);
		
		sp = getSharedPreferences("7fa3218dd", Context.MODE_PRIVATE);
		// Falls back to "-1" when nothing is stored, and the value is passed unchanged to the
		// forum activity.
		ucode = sp.getString("c4cadcf22", "-1");
		
		mPullToRefreshAttacher = PullToRefreshAttacher.get(this);
		
		mDrawerTitle = mTitle = getTitle();
		mPlanetTitles = new String[] { getString(R.string.chn_zixun),
				getString(R.string.chn_ziliao), getString(R.string.chn_video), getString(R.string.chn_zs), getString(R.string.chn_lr), 
				getString(R.string.chn_sm), getString(R.string.chn_qs), getString(R.string.chn_ss), getString(R.string.chn_ms), 
				getString(R.string.chn_dz), getString(R.string.chn_fs), getString(R.string.chn_shipin), getString(R.string.chn_forms),
				getString(R.string.chn_shou)};
		// Maps drawer positions to request type keys, so position 0 gives "answer" and position 1
		// gives "news". selectItem indexes this array directly with the clicked position.
		mInterText = new String[]{"answer", "news", "guide", "shuchu", "zhiliao", "tanke", "wuqi", "fangju", "skill", "data", "video"};
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		listCategory = (ListView) findViewById(R.id.left_drawer);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		listCate = MyUtils.getDataByCate();
		listCategory.setAdapter(new ListCategoryAdapter(this, listCate));
		// Clicks reach selectItem with the row position through DrawerItemClickListener.
		listCategory.setOnItemClickListener(new DrawerItemClickListener());

		// While the drawer is open the action bar shows mDrawerTitle, and on close it restores
		// mTitle, the last value passed to setTitle.
		mDrawerToggle = new ActionBarDrawerToggleCompat(this, mDrawerLayout,
				com.actionbarsherlock.R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			
			public void onDrawerClosed(View view) {
				actionBar.setTitle(mTitle);
			}

			public void onDrawerOpened(View drawerView) {
				actionBar.setTitle(mDrawerTitle);
			}
		};
		
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Only the first creation loads category 0. After recreation the fragment manager restores
		// the previous fragment itself.
		if (savedInstanceState == null) {
			selectItem(0);
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// Waits 10000 ms, ten seconds, before checking the server, which gives the
					// handler's windowFocus test a resumed activity in the usual case.
					Thread.sleep(10000);
					String path = "http://guides.example/gonglue_xilie/ping.php?id=com.calrotia.wojiaomt2&version=1.0";
					HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
					// 6 * 10000 = 60000 ms, a one-minute connect timeout.
					conn.setConnectTimeout(6 * 10000);
					conn.setRequestMethod("GET");
					
					// Any non-200 response ends the thread without a message, and any exception
					// from the network, the JSON parse or a missing key is caught below and only
					// printed.
					if (conn.getResponseCode() == 200) {
						StringBuffer sb = new StringBuffer();
						BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						
						String line = null;
						while ((line = reader.readLine()) != null){
							sb.append(line);
						}
						reader.close();
	 
						JSONObject object = new JSONObject(sb.toString());
						
						// A handler message is sent only when status is 1.
						if(object.getInt("status") == 1){
							GameInfosVersionModel info = new GameInfosVersionModel();
							info.setUpdatePath(object.getString("update_url"));
							JSONArray array = object.getJSONArray("neitui_list");
							// Each element overwrites the same fields, so only the last entry of
							// neitui_list reaches the handler, and an empty array leaves the
							// recommendation setters uncalled.
							for(int i=0; i<array.length(); i++){
								JSONObject object2 = array.getJSONObject(i);
								info.setNtTitle(object2.getString("headline"));
								info.setNtMsg(object2.getString("description"));
								info.setPicPath(object2.getString("thumb_url"));
								info.setNtPath(object2.getString("url"));
								info.setNtId(object2.getString("url_scheme"));
							}
							// obtainMessage attaches info as msg.obj, which the handler casts back
							// to GameInfosVersionModel.
							handler.sendMessage(handler.obtainMessage(UPDATE_TAG, info));
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}

	@SuppressLint("NewApi")
	@TargetApi(11)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.main,menu);
		
		MenuItem searchItem = menu.findItem(R.id.action_websearch);
		
		// SearchView exists only from API 11, and older devices reach SearchActivity through
		// onOptionsItemSelected instead.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			searchView = (SearchView) searchItem.getActionView();
			// 设置搜索的配置信息
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// An empty query only shows a toast and starts no search.
					if(query == null || "".equals(query)){
						Toast.makeText(getApplicationContext(), "Too few words~", Toast.LENGTH_SHORT).show();
					}else{
						// searchString must be set before onSearchRequested, which reads it to
						// save the query as a recent suggestion.
						searchString = query;
						onSearchRequested();
						
						String str = "";
						try {
							// UTF-8 encoding turns "a b" into "a+b" for the URL. If encoding
							// throws, str stays empty and the search runs with an empty keyword.
							str = URLEncoder.encode(query,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String searchPath = "http://guides.example/gonglue_xilie/search_guides.php?game=wojiaomt2&keyword="+str+"&page=1&version=1.0";
						
						Intent searchIntent = new Intent(MainActivity.this, SearchResultActivity.class);
						searchIntent.putExtra("path", searchPath);
						startActivity(searchIntent);
					}
					// Returning true tells SearchView the submission was handled, so it does not
					// run its default search action.
					return true;
				}
				
				@Override
				public boolean onQueryTextChange(String newText) {
					return false;
				}
			});
		}

		// Both callbacks return true, so the search item expands and collapses normally.
		MenuItem.OnActionExpandListener expandListener = new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}
			
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				return true; // Return true to collapse action view
			}
		};
		searchItem.setOnActionExpandListener(expandListener);
		
		// Item IDs 0, 1 and 2 match the numeric cases in onOptionsItemSelected.
		// SHOW_AS_ACTION_NEVER keeps all three in the overflow menu.
		MenuItem item = menu.add(0, 0, 0, "FeedBack");
		MenuItem item2 = menu.add(0, 1, 0, "Version");
		MenuItem item3 = menu.add(0, 2, 0, "Clean Cache");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        
		return super.onCreateOptionsMenu(menu);
	}
	  
	@Override    
	public boolean onPrepareOptionsMenu(Menu menu) {  
		return super.onPrepareOptionsMenu(menu);   
	}   
	
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				handleNavigationDrawerToggle();
				break;
			case R.id.action_websearch:
				// On API 11 and above the SearchView handles this item, so nothing happens here.
				if(Build.VERSION.SDK_INT < 11){
					Intent intent = new Intent(MainActivity.this,SearchActivity.class);
					startActivity(intent);
				}
				break;
			case 0:
				Uri uri2 = Uri.parse("mailto:support@guides.example");
				startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, uri2), "请选择邮件类应用"));
				break;
			case 1:
						Toast.makeText(getApplicationContext(), "Version:1.0", Toast.LENGTH_SHORT).show();
						break;
				case 2:
					// listFiles returns null when the path is not a readable directory. Null or an
					// empty list shows no dialog and deletes nothing.
					File file = new File(MyConfig.cachePath);
					final File[] listFiles = file.listFiles();
					if(listFiles != null && listFiles.length > 0){
						mDialog.show();
						// Deletion runs on a worker thread, and DELETE_FINISH then makes the
						// handler dismiss the dialog and show "Done".
						new Thread(new Runnable() {
							public void run() {
								for(int i=0; i<listFiles.length; i++){
									listFiles[i].delete();
								}
								
								handler.sendEmptyMessage(DELETE_FINISH);
							};
						}).start();
					}
					break;
				case 3:
					Toast.makeText(getApplicationContext(), "We are YWH!", Toast.LENGTH_SHORT).show();
					break;
				default:
					// Unhandled IDs go to the superclass, which decides the return value.
					return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Uses the category ListView as the drawer view for both the open check and the toggle.
	 */
	private void handleNavigationDrawerToggle() {
		if (mDrawerLayout.isDrawerOpen(listCategory)) {
			mDrawerLayout.closeDrawer(listCategory);
		} else {
			mDrawerLayout.openDrawer(listCategory);
		}
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}
	
	private void selectItem(int position) {
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// Positions 11, 12 and 13 open separate activities with overridePendingTransition(0, 0),
		// so no transition animation plays. Every other position loads a fragment.
		if(position == 11){
			startActivity(new Intent(MainActivity.this, RequestGuideActivity.class));
			//不执行窗口切换动画
			overridePendingTransition(0, 0);
		}else if(position == 13){
			startActivity(new Intent(MainActivity.this, GuideCollectListActivity.class));
			overridePendingTransition(0, 0);
		}else if(position == 12){
			Intent intent = new Intent(MainActivity.this, ForumsActivity.class);
			intent.putExtra("ucode", ucode);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}else{
			// The first load at startup runs while loginFirst is still true, so it shows no
			// progress dialog.
			if(loginFirst == false){
				mDialog.show();
			}
			// Updates the public static type before the fragment is built, so the fragment and any
			// other reader see the same category key.
			type = mInterText[position];
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new PlanetFragment(this, type, getPackageName(), "1.0")).commit();
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Stored so the drawer's close callback can restore this title.
		mTitle = title;
		actionBar.setTitle(mTitle);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after state restoration so the drawer indicator matches whether the drawer is
		// open.
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lets the handler show update dialogs only while this activity is in the foreground.
		windowFocus = true;
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		windowFocus = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Set by the query listener just before onSearchRequested reads it.
	 */
	private String searchString;
	
	@Override
	public boolean onSearchRequested() {
		// Only records the query in the suggestion provider and returns true. It never opens the
		// system search UI.
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
				"com.calrotia.wojiaomt2.provider.MySuggestionProvider",
				1);
	    suggestions.saveRecentQuery(searchString, null);
	    return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Search intents delivered to this existing instance arrive here and are routed to
		// SearchResultActivity.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String str = "";
			try {
				// Builds the same search URL as the SearchView path, so both entry points produce
				// identical requests.
				str = URLEncoder.encode(intent.getStringExtra(SearchManager.QUERY),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String searchPath = "http://guides.example/gonglue_xilie/search_guides.php?game=wojiaomt2&keyword="+str+"&page=1&version=1.0";
			
			Intent searchIntent = new Intent(MainActivity.this, SearchResultActivity.class);
			searchIntent.putExtra("path", searchPath);
			startActivity(searchIntent);
		}
	}

	/**
	 * Exposes the attacher created in onCreate so hosted fragments can share one pull-to-refresh
	 * instance.
	 */
	public PullToRefreshAttacher getPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and ends the process instead of the default back handling.
		// Returning true consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			finish();
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
