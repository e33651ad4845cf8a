/*
 * Edits the user's nickname and head picture. Tapping the head opens the album; the picked image
 * is saved as a PNG in the cache folder and shown at once. The send menu item posts the nickname,
 * the device code from prefs and, if a picture was picked, the PNG as a file part, all on a
 * background thread. The result comes back to the main thread through the handler, which stores
 * the values in prefs and closes the screen on success.
 */
package com.calrotia.wojiaomt2.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calrotia.wojiaomt2.model.MyConfig;
import com.calrotia.wojiaomt2.utils.FormFile;
import com.calrotia.wojiaomt2.utils.SocketHttpRequester;
import com.umeng.analytics.MobclickAgent;

import firegames.wqafb.minecraftmod.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's own page: nickname and head picture (picked from the album).
 * Saving sends both to edit_user.php and keeps them in the prefs the comment
 * screens read ("nickname", "headpath").
 */
public class PersonalActivity extends SherlockFragmentActivity implements
		OnClickListener {

	private static final int CHOOSE_PICTURE = 1000;
	private static final int SAVE_FINISH = 0x521;

	private ImageView userHead;
	private EditText editName;
	private SharedPreferences sp;
	private String ucode;
	// the picked picture, saved as PNG; null while none was picked
	private File headFile;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. msg.obj is the
	 * Boolean from the upload thread. Prefs change only after the server said yes, so a failed
	 * save leaves the old nickname and picture in place.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SAVE_FINISH) {
				if ((Boolean) msg.obj) {
					Editor editor = sp.edit();
					editor.putString("nickname", editName.getText().toString());
					// headpath is replaced only when a new picture was picked during this visit;
					// otherwise the earlier stored path stays.
					if (headFile != null) {
						editor.putString("headpath", headFile.getAbsolutePath());
					}
					editor.commit();
					Toast.makeText(getApplicationContext(), "success",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "Save failed",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_layout);

		userHead = (ImageView) findViewById(R.id.userHead);
		editName = (EditText) findViewById(R.id.editName);
		userHead.setOnClickListener(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_dest_bg));
		setTitle("Personal");

		// This is the same prefs file and device-code key that RequestGuideActivity reads; "-1" is
		// the default when no code is stored.
		sp = getSharedPreferences("7fa3218dd", MODE_PRIVATE);
		ucode = sp.getString("c4cadcf22", "-1");
		String nickName = sp.getString("nickname", "-1");
		if (!"-1".equals(nickName)) {
			editName.setText(nickName);
		}
		// The picture is shown only when the stored path names an existing file, so a cleared
		// cache leaves the layout's own image.
		File file = new File(sp.getString("headpath", "-1"));
		if (file.exists()) {
			userHead.setImageURI(Uri.fromFile(file));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.userHead) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			startActivityForResult(intent, CHOOSE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == CHOOSE_PICTURE && resultCode == Activity.RESULT_OK
				&& data != null && data.getData() != null) {
			try {
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), data.getData());
				// Each pick overwrites the same headimg.png, and mkdirs creates the cache folder
				// if it is missing. PNG is lossless, so the quality of 100 is ignored. Any
				// failure, such as an unreadable image, is only logged, and headFile keeps its
				// earlier value.
				File file = new File(MyConfig.cachePath, "headimg.png");
				file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				userHead.setImageBitmap(bitmap);
				headFile = file;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, 0);
			return true;
		case R.id.btnSend:
			// A name made only of spaces counts as empty. The check uses the trimmed text, but the
			// untrimmed text is what gets sent.
			if (editName.getText().toString().trim().length() == 0) {
				Toast.makeText(getApplicationContext(), "Too few words~",
						Toast.LENGTH_SHORT).show();
				return true;
			}
			final Map<String, String> map = new HashMap<String, String>();
			map.put("ucode", ucode);
			map.put("nickname", editName.getText().toString());
			map.put("version", "1.0");
			// The file is captured now, so the thread sends the picture chosen at tap time. With
			// no picture, it posts only the form fields, encoded as UTF-8.
			final File file = headFile;
			new Thread(new Runnable() {
				@Override
				public void run() {
					String path = "http://api.example/love_start/tattoo/edit_user.php";
					boolean flag = false;
					try {
						if (file != null) {
							flag = SocketHttpRequester.post(path, map,
									new FormFile(file, "pic", "image/png"));
						} else {
							flag = SocketHttpRequester.post(path, map, "UTF-8");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// flag stays false when the post throws, so any caught error reaches the
					// handler as a failed save.
					handler.sendMessage(handler.obtainMessage(SAVE_FINISH, flag));
				}
			}).start();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main_send_submit, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
