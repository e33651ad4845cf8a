/*
 * Shows search results fetched from the URL passed in the launching intent under "path". onCreate
 * sets up a banner ad, the back button, a spinning progress wheel and the list with its header
 * view, then initData starts a background thread that issues a GET, parses the JSON body into
 * infos and posts the outcome to handler. The handler runs on the main thread and either installs
 * a new animated adapter or shows a toast, hiding the wheel in both cases. onItemClick reads from
 * the same infos list to open a detail screen, shifting the position by one for the header.
 */
package com.calrotia.wojiaomt2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calrotia.wojiaomt2.adapter.GameInfosAdapter;
import com.calrotia.wojiaomt2.model.GameInfosModel;
import com.calrotia.wojiaomt2.utils.MyUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.garnorio.material.demo.activity.ProgressWheel;
import com.garnorio.material.widget.LImageButton;
import com.umeng.analytics.MobclickAgent;

import firegames.wqafb.minecraftmod.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchResultActivity extends SherlockFragmentActivity implements OnItemClickListener{

	AdView adView;
    LinearLayout adviewscanner;
	public static final int SEARCH_DATA_FINISH = 0;
	public static final int NO_DATA = 273;
	private String path;
	private LImageButton header_left_search;
	private ListView listView;
	private GameInfosAdapter adapter;
	/**
	 * The worker thread replaces this field with a fresh list before parsing, and the handler and
	 * onItemClick read whichever list the field holds when they run.
	 */
	private List<GameInfosModel> infos = new ArrayList<GameInfosModel>();
	private TextView tv_nodata;
	private ProgressWheel progressWheel;
	/**
	 * Created without an explicit Looper, so it is bound to the thread that constructs the
	 * activity, the main thread, and view updates in handleMessage happen there.
	 */
	private Handler handler = new Handler(){

		
		@Override
		public void handleMessage(Message msg) {
			
			// The empty label is decided before msg.what is checked, so on NO_DATA it shows
			// whenever infos is empty, such as after a failed request or a non-1 status.
			if(infos.size()==0){
				tv_nodata.setVisibility(View.VISIBLE);
			}
			
			if(infos.size()>0){
				tv_nodata.setVisibility(View.GONE);
			}
			
			if(msg.what == SEARCH_DATA_FINISH){
				
				// msg.obj is the same list object as infos, so adapter rows and the indexes used
				// in onItemClick refer to the same entries.
				adapter = new GameInfosAdapter(SearchResultActivity.this, (List<GameInfosModel>) msg.obj,"search");
				SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
				swingBottomInAnimationAdapter.setAbsListView(listView);
				listView.setAdapter(swingBottomInAnimationAdapter);
				progressWheel.setVisibility(View.GONE);
			}else if(msg.what == NO_DATA){
				// NO_DATA only hides the wheel and shows a toast. The list keeps whatever adapter
				// it already had.
				progressWheel.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "No search to content", Toast.LENGTH_SHORT).show();
			}
		}};

	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_layout);
		adviewscanner=(LinearLayout)findViewById(R.id.adviewscanner);
        adView = new AdView(this, AdSize.SMART_BANNER, "ca-app-pub-0000000000000000/0000000000");

        adviewscanner.addView(adView);
        AdRequest adRequest = new AdRequest();


        adView.loadAd(adRequest);
		header_left_search = (LImageButton) findViewById(R.id.header_left_search);
		
		header_left_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		progressWheel=(ProgressWheel) findViewById(R.id.progress_wheel_sreach);
		int color = progressWheel.getBarColor();
		// The wheel keeps spinning until the handler hides it on either outcome.
		progressWheel.spin();
		progressWheel.setBarColor(color);
		progressWheel.setBarColor(color);
		
		
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		
		
		// findViews must run before setListener, which uses listView and would hit null otherwise.
		findViews();
		
		setListener();
		
		initData();
	}

	private void setListener() {
		listView.setOnItemClickListener(this);
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.listView2);
		View view = View.inflate(getApplicationContext(), R.layout.addview, null);
		// The header is added here, before the handler sets any adapter.
		listView.addHeaderView(view);
	}
	
	private void initData() {
		// A missing extra gives a null path; new URL(null) then throws inside the thread and ends
		// as NO_DATA.
		path = getIntent().getStringExtra("path");
		
		progressWheel.setVisibility(View.VISIBLE);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
					HttpURLConnection conn;
					try {
						conn = (HttpURLConnection) new URL(path).openConnection();
						// Connect timeout is 60 000 ms. Only a 200 response is read; other codes
						// send NO_DATA.
						conn.setConnectTimeout(60000);
						conn.setRequestMethod("GET");
						if(conn.getResponseCode() == 200){
							infos = new ArrayList<GameInfosModel>();
							StringBuffer sb = new StringBuffer();
							BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
							
							String line = null;
							// readLine strips line endings, so lines are joined without
							// separators, which the JSON parser does not need.
							while((line = bufferedReader.readLine())!=null){
								sb.append(line);
							}
							bufferedReader.close();
							
							JSONObject object = new JSONObject(sb.toString());
							
							// Only a status of 1 counts as success; infos is handed to
							// MyUtils.addGameInfos with the "list" array and then sent as the
							// message object.
							if(object.getInt("status") == 1){
								MyUtils.addGameInfos(object.getJSONArray("list"), infos);
								
								handler.sendMessage(handler.obtainMessage(SEARCH_DATA_FINISH, infos));
							}else{
								handler.sendEmptyMessage(NO_DATA);
							}
							
						}else{
							handler.sendEmptyMessage(NO_DATA);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(NO_DATA);
					}
				
			}
		}).start();
		
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics calls are paired with the activity's own resume and pause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// position 0 is the header view, list items start at 1
		if (position < 1) {
			return;
		}
		// Example: tapping the first result gives position 1, which reads infos.get(0); the extras
		// carry its id, image, url and title plus the fixed type "search".
		GameInfosModel model = infos.get(position - 1);
		Intent intent = new Intent(this, GameInfosContentActivity.class);
		intent.putExtra("id", model.getId());
		intent.putExtra("type", "search");
		intent.putExtra("imgpath", model.getPicFace());
		intent.putExtra("url", model.getUrl());
		intent.putExtra("title", model.getTvTitle());
		startActivity(intent);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		// The action bar's home item closes the screen; every other item goes to the superclass.
		case android.R.id.home:
			finish();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
