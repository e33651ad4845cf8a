/*
 * Lets the signed-in user start a new discussion thread, optionally with one picture from the
 * gallery or camera. Setup matches the reply screen: bind views, attach listeners, then initData
 * reads preferences and starts a background fetch of the user's name and avatar. Tapping the
 * picture slot opens a popup whose buttons start a pick or capture activity. onActivityResult
 * shows the returned bitmap, sets hasImg and writes the bitmap as a PNG to the cache file that the
 * send action checks. Sending uses SocketHttpRequester when that file exists and a GET request
 * otherwise; either way the main-thread handler stores the send time under "lasttime", broadcasts
 * "newcomment" and closes on success.
 */
package com.calrotia.wojiaomt2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.calrotia.wojiaomt2.dialog.MyCustomDialog;
import com.calrotia.wojiaomt2.dialog.SelectPicPopupWindow;
import com.calrotia.wojiaomt2.model.MyConfig;
import com.calrotia.wojiaomt2.model.PdtContentModel;
import com.calrotia.wojiaomt2.utils.FormFile;
import com.calrotia.wojiaomt2.utils.SocketHttpRequester;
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
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommentForDiscussNewActivity extends SherlockFragmentActivity
		implements OnClickListener {

	// Handler message codes
	private static final int SEND_COMMENT = 291;
	/**
	 * SEND_COMMENT is sent empty, this code carries a PdtContentModel, and SEND_COMMENT_OK (below)
	 * carries a Boolean result.
	 */
	private static final int REFRESH_USERINFORMATIONS = 17887;

	private ActionBar actionBar;

	private EditText editText1;
	private ImageView userHead;
	private TextView userName;
	private RelativeLayout userInfos;

	private SharedPreferences sp;
	private String ucode;
	/**
	 * Editor for the same preferences, used only to record "lasttime" after a successful post.
	 */
	private Editor editor;

	private DisplayImageOptions options;
	/**
	 * Progress dialog shown only on the picture path of the send action; the SEND_COMMENT_OK
	 * branches dismiss it.
	 */
	private MyCustomDialog mDialog;
	private ImageView addPicture;
	/**
	 * Stays null until onActivityResult returns a picture; after that it keeps pointing to the
	 * cache PNG for every later send from this screen.
	 */
	private File file;
	/**
	 * Request codes for the picker and the camera; onActivityResult handles both the same way.
	 */
	public static final int TAKE_PICTURE = 100;
	public static final int CHOOSE_PICTURE = 1000;
	public static final int SEND_COMMENT_OK = 33652;
	/**
	 * Set to true once a returned bitmap has been shown in the picture slot.
	 */
	private boolean hasImg = false;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private SelectPicPopupWindow menuWindow;

	/**
	 * Branch order matters: a SEND_COMMENT_OK carrying false is matched first, so the last branch
	 * only sees true. msg.obj must be a Boolean for these casts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SEND_COMMENT) {
				// Success time in epoch milliseconds. commit() writes it to disk synchronously
				// before the toast.
				editor.putLong("lasttime", System.currentTimeMillis());
				editor.commit();
				Toast.makeText(getApplicationContext(), "success",
						Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent("newcomment"));
				finish();
			} else if (msg.what == REFRESH_USERINFORMATIONS) {
				userName.setText(((PdtContentModel) msg.obj).getNickName());
				String tempPath = "http://api.example"
						+ ((PdtContentModel) msg.obj).getUserHead();
				imageLoader.displayImage(tempPath, userHead, options,
						animateFirstListener);
			} else if (msg.what == SEND_COMMENT_OK && !(Boolean) msg.obj) {
				mDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Sending failed, try again",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == SEND_COMMENT_OK) {
				editor.putLong("lasttime", System.currentTimeMillis());
				editor.commit();
				Toast.makeText(getApplicationContext(), "success",
						Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
				sendBroadcast(new Intent("newcomment"));
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_new_layout);
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		findViews();
		setListener();
		initData();
	}

	private void setListener() {
		addPicture.setOnClickListener(this);
		userInfos.setOnClickListener(this);
	}

	private void findViews() {

		addPicture = (ImageView) findViewById(R.id.addPicture);
		userHead = (ImageView) findViewById(R.id.userHead);
		editText1 = (EditText) findViewById(R.id.editText1);
		userName = (TextView) findViewById(R.id.userName);
		userInfos = (RelativeLayout) findViewById(R.id.userInfos);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_dest_bg));
	}

	private void initData() {

		String atName = getIntent().getStringExtra("username");

		sp = getSharedPreferences("7fa3218dd", MODE_PRIVATE);
		ucode = sp.getString("c4cadcf22", "-1");
		editor = sp.edit();
		// If the avatar fails to load, the picfail drawable is shown instead.
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(8))
				.showImageOnFail(R.drawable.picfail).build();

		// Built once here and reused for every send.
		mDialog = new MyCustomDialog(this, R.style.CustomDialog2);

		String nickName = sp.getString("nickname", "-1");
		String userHeadPic = sp.getString("headpath", "-1");
		if (nickName != null && !"-1".equals(nickName)) {
			userName.setText(nickName);
		}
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.btnSend:
			// More than 5 characters are required, counting any "@name: " prefix.
			if (editText1.getText().length() > 5) {

				// Whether a picture was returned earlier decides the path: a form post with an
				// attachment, or a plain GET.
				if (file != null && file.exists()) {

					mDialog.show();
					// Form fields for the post. Unlike the GET path, detail is not URL-encoded
					// here; SocketHttpRequester receives the raw text.
					final Map<String, String> map = new HashMap<String, String>();
					map.put("ucode", ucode);
					map.put("version", "1.0");
					map.put("section", "130");
					map.put("detail", editText1.getText().toString());

					final FormFile forFile = new FormFile(file, "pic",
							"image/*");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								boolean flag = false;
								// With the file present but hasImg false, only the text fields are
								// sent, using the charset overload.
								if (file != null && hasImg) {
									flag = SocketHttpRequester
											.post("http://api.example"
													+ "/taolunqu/proc/post_a_thread.php",
													map, forFile);
								} else {
									flag = SocketHttpRequester
											.post("http://api.example"
													+ "/taolunqu/proc/post_a_thread.php",
													map, "UTF-8");
								}
								// The boolean is boxed into msg.obj, where the handler casts it
								// back.
								handler.sendMessage(handler.obtainMessage(
										SEND_COMMENT_OK, flag));
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(
										SEND_COMMENT_OK, false));
							}
						}
					}).start();
				} else {

					// Without a picture, the thread is created with a GET request, as on the reply
					// screen but with no thread_id, and no dialog is shown.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String path = "http://api.example"
										+ "/taolunqu/proc/post_a_thread.php?detail="
										+ URLEncoder.encode(editText1.getText()
												.toString(), "UTF-8")
										+ "&section=" + "130"
										+ "&ucode=" + ucode + "&version="
										+ "1.0";
								HttpURLConnection conn = (HttpURLConnection) new URL(
										path).openConnection();
								conn.setConnectTimeout(60 * 1000);
								conn.setRequestMethod("GET");
								// HTTP 200 posts SEND_COMMENT, which saves the time, broadcasts
								// and closes. Any other status is reported as a SEND_COMMENT_OK
								// carrying false, which shows the failure toast.
								if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
									handler.sendEmptyMessage(SEND_COMMENT);
								} else {
									handler.sendMessage(handler.obtainMessage(
											SEND_COMMENT_OK, false));
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(
										SEND_COMMENT_OK, false));
							}
						}
					}).start();

				}
			} else {
				Toast.makeText(getApplicationContext(), "Too few words~",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main_send_submit, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Same profile fetch as on the reply screen: GET, join the lines, read "the_user", then post
	 * REFRESH_USERINFORMATIONS. Exceptions are only printed and a non-200 status sends nothing.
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
			break;
		// The keyboard is hidden first so it does not cover the popup anchored at the bottom of
		// the main layout.
		case R.id.addPicture:
			// 弹出选择框
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					editText1.getWindowToken(), 0);
			menuWindow = new SelectPicPopupWindow(this,
					itemsOnClick);
			menuWindow.showAtLocation(this.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_pick_photo:
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setType("image/*");
				startActivityForResult(intent, CHOOSE_PICTURE);
				break;
			case R.id.btn_take_photo:
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// With no output URI given, the camera returns a small thumbnail in the "data"
				// extra, which the uri == null branch reads.
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
				break;
			default:
				break;
			}
		}

	};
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
		MobclickAgent.onResume(this);
		String nickName = sp.getString("nickname", "-1");

		String headPath = "http://api.example/love_start/tattoo/a_user.php?ucode="
				+ ucode + "&version=1.0";
		// Re-fetching on each resume picks up profile edits made in PersonalActivity.
		updateUserInfomation(headPath);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent dataIntent) {

		// Cancelled results are ignored, leaving any earlier picture and file in place.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = null;
			Uri uri = dataIntent.getData();

			// No data URI means a camera result, with the bitmap in the extras.
			if (uri == null) {
				bitmap = (Bitmap) dataIntent.getExtras().get("data");
				addPicture.setImageBitmap(bitmap);
				hasImg = true;
			} else {
				// A gallery URI is decoded at full size through the content resolver.
				try {
					bitmap = MediaStore.Images.Media.getBitmap(
							this.getContentResolver(), uri);
					addPicture.setImageBitmap(bitmap);
					hasImg = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 将得到的bitmap转换为.png文件存到本地
			try {
				// The fixed name means each new picture overwrites the previous cache file.
				file = new File(MyConfig.cachePath, "tempheadimg.png");
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);
				try {
					// PNG is lossless, so the quality argument 50 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Fades each avatar URI in over 500 ms only the first time it loads in the process. The static
	 * list is shared by all instances and wrapped with synchronizedList.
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
}
