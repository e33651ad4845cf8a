/*
 * Lets the signed-in user write a reply to a discussion thread and send it to the server as a GET
 * request. onCreate binds the views, attaches listeners and then runs initData, which reads the
 * thread id from the intent and the user code, nickname and avatar path from private preferences,
 * and shows any cached name and local avatar straight away. Fetching the user's profile and
 * sending the reply each run on a new thread. Both report back only through the main-thread
 * handler, using message codes. The handler either refreshes the name and avatar, or, after a
 * successful send, broadcasts "updatecomment" and closes the screen.
 */
package com.calrotia.wojiaomt2.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calrotia.wojiaomt2.model.PdtContentModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import firegames.wqafb.minecraftmod.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class CommentForDiscussActivity extends SherlockFragmentActivity
		implements OnClickListener {

	// Handler message codes
	private static final int SEND_COMMENT = 291;
	/**
	 * Only this code carries a payload: msg.obj is a PdtContentModel. SEND_COMMENT and SEND_FAILED
	 * are sent as empty messages.
	 */
	private static final int REFRESH_USERINFORMATIONS = 17887;
	private static final int SEND_FAILED = 292;

	private ActionBar actionBar;

	private EditText editText1;
	private ImageView userHead;
	private TextView userName;
	/**
	 * Thread id from the "id" intent extra, sent as thread_id with every reply.
	 */
	private String id;
	private RelativeLayout userInfos;

	private SharedPreferences sp;
	/**
	 * User code read from preferences, or "-1" when none is stored; it goes unencoded into every
	 * request URL.
	 */
	private String ucode;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private String parent;

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views; worker threads only post messages to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SEND_COMMENT) {
				Toast.makeText(getApplicationContext(), "success",
						Toast.LENGTH_SHORT).show();
				// Receivers listening for "updatecomment" are told to reload before this screen
				// closes.
				sendBroadcast(new Intent("updatecomment"));
				finish();
			} else if (msg.what == REFRESH_USERINFORMATIONS) {
				userName.setText(((PdtContentModel) msg.obj).getNickName());
				// The server's avatar value is a path, appended to the host base to form the image
				// URL.
				String tempPath = "http://api.example"
						+ ((PdtContentModel) msg.obj).getUserHead();
				imageLoader.displayImage(tempPath, userHead, options,
						animateFirstListener);
			} else if (msg.what == SEND_FAILED) {
				Toast.makeText(getApplicationContext(), "Sending failed, try again",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_layout);
		// ADJUST_RESIZE shrinks the layout when the keyboard opens, so the edit box stays visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// findViews must assign every view before setListener and initData dereference them.
		findViews();
		setListener();
		initData();
	}

	private void setListener() {
		userInfos.setOnClickListener(this);
	}

	private void findViews() {
		userHead = (ImageView) findViewById(R.id.userHead);
		editText1 = (EditText) findViewById(R.id.editText1);
		userName = (TextView) findViewById(R.id.userName);
		userInfos = (RelativeLayout) findViewById(R.id.userInfos);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_dest_bg));
		this.setTitle("你的评论");
	}

	private void initData() {

		// A non-empty "username" extra pre-fills the box to address the reply; "bob" gives "@bob:
		// ".
		String atName = getIntent().getStringExtra("username");
		id = getIntent().getStringExtra("id");
		parent = getIntent().getStringExtra("parent");
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(8)).build();
		sp = getSharedPreferences("7fa3218dd", MODE_PRIVATE);
		// "-1" is the default for missing keys, and the checks below compare against it.
		ucode = sp.getString("c4cadcf22", "-1");
		String nickName = sp.getString("nickname", "-1");
		String userHeadPic = sp.getString("headpath", "-1");
		if (nickName != null && !"-1".equals(nickName)) {
			userName.setText(nickName);
		}
		// The local avatar is shown only when the stored path names an existing file; a later
		// REFRESH_USERINFORMATIONS message replaces it with the server image.
		if (userHeadPic != null && !"-1".equals(userHeadPic)) {
			File file = new File(userHeadPic);
			if (file.exists()) {
				userHead.setImageURI(Uri.fromFile(file));
			}
		}

		if (atName != null && !"".equals(atName)) {
			editText1.setText("@" + atName + ": ");
		}

		String headPath = "http://api.example/love_start/tattoo/a_user.php?ucode="
				+ ucode + "&version=1.0";
		updateUserInfomation(headPath);
	}

	/**
	 * Runs a GET with a 60-second connect timeout and joins the body lines without separators. It
	 * then parses the JSON "the_user" object and posts its nickname and avatar as
	 * REFRESH_USERINFORMATIONS. On a non-200 status no message is sent. Any exception (network,
	 * bad JSON, missing key) is only printed, so the cached name and avatar stay on screen.
	 */
	private void updateUserInfomation(final String headPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(
							headPath).openConnection();
					conn.setConnectTimeout(60 * 1000);
					conn.setRequestMethod("GET");
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					StringBuffer sb = new StringBuffer();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						while (true) {
							String line = reader.readLine();
							if (line != null) {
								sb.append(line);
							} else {
								break;
							}
						}
						reader.close();

						PdtContentModel info = new PdtContentModel();
						JSONObject object = new JSONObject(sb.toString());
						// Expects a body shaped like {"the_user":{"nickname":...,"avatar":...}}; a
						// missing key throws a JSONException, which is caught below.
						object = (JSONObject) object.get("the_user");
						info.setNickName(object.getString("nickname"));
						info.setUserHead(object.getString("avatar"));
						handler.sendMessage(handler.obtainMessage(
								REFRESH_USERINFORMATIONS, info));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userInfos:
			// 个人资料
			Intent userIntent = new Intent(this, PersonalActivity.class);
			userIntent.putExtra("where", "discuss");
			startActivity(userIntent);
			// Zero resource ids turn off the enter and exit animations.
			overridePendingTransition(0, 0);
			break;
		}
	}

	/**
	 * displayedImages is static, so every instance shares it for the life of the process. A given
	 * URI fades in over 500 ms only the first time it loads, and later loads appear at once.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with no animation; the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		String nickName = sp.getString("nickname", "-1");

		String headPath = "http://api.example/love_start/tattoo/a_user.php?ucode="
				+ ucode + "&version=1.0";
		// Refreshing on every resume shows any name or avatar changed in PersonalActivity. On
		// first launch this fires right after initData's own request, so two fetches go out.
		updateUserInfomation(headPath);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btnSend:
			// The length counts every character in the box, including any "@name: " prefix; "@bob:
			// " alone is 6 characters.
			if (editText1.getText().length() > 5) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {

							// Only the reply text is URL-encoded (UTF-8); the thread id and ucode
							// are inserted as they are, and section is fixed at 130.
							String path = "http://api.example"
									+ "/taolunqu/proc/post_a_comment.php?thread_id="
									+ id
									+ "&detail="
									+ URLEncoder.encode(editText1.getText()
											.toString(), "UTF-8")
									+ "&section=" + "130"
									+ "&ucode=" + ucode + "&version="
									+ "1.0";
							HttpURLConnection conn = (HttpURLConnection) new URL(
									path).openConnection();
							conn.setConnectTimeout(60 * 1000);
							conn.setRequestMethod("GET");
							// Only HTTP 200 counts as success, and the response body is never
							// read. Any other status, or an exception, posts SEND_FAILED, which
							// shows a toast and leaves the screen open so the user can retry.
							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								handler.sendEmptyMessage(SEND_COMMENT);
							} else {
								handler.sendEmptyMessage(SEND_FAILED);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(SEND_FAILED);
						}
					}
				}).start();
			} else {
				Toast.makeText(getApplicationContext(), "内容太少啦~",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		// Returning true marks the send and home items as handled.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main_send_submit, menu);
		// The main_send_submit menu supplies the btnSend item handled above.
		return super.onCreateOptionsMenu(menu);
	}
}
