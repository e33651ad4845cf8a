/*
 * Lets the user write a comment for the item whose "id" comes in the launching intent, and saves
 * it as a file in that item's folder under MyConfig.cachePath, where GuideCommentListActivity
 * reads it back. onCreate binds the views, wires the three buttons to onClick, then initData
 * resolves the folder and creates it if needed; onClick later writes into it. The change-name
 * button switches between the name label and an edit box, and the label's text is what gets saved
 * as the author name.
 */
package com.calrotia.wojiaomt2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrotia.wojiaomt2.model.MyConfig;
import com.umeng.analytics.MobclickAgent;

import firegames.wqafb.minecraftmod.R;

import java.io.File;
import java.io.FileOutputStream;

public class GuideCommentActivity extends Activity implements View.OnClickListener {

	private Button btnBack, btnSend, btnChangeName;
	private TextView tvName;
	private EditText editName, etContent;
	private String id;
	private File fileSavePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_comment_layout);

		// Resizing the window for the soft keyboard keeps the input fields and send button visible
		// while typing.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// setListener uses the button fields found here, so it must run after findViews or it
		// throws a NullPointerException.
		findViews();
		setListener();
		initData();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnChangeName.setOnClickListener(this);

	}

	private void findViews() {
		btnBack = (Button) findViewById(R.id.btnCancel);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnChangeName = (Button) findViewById(R.id.changeName);
		tvName = (TextView) findViewById(R.id.niceName);
		etContent = (EditText) findViewById(R.id.editText1);
		editName = (EditText) findViewById(R.id.editName);
	}

	private void initData() {
		id = getIntent().getStringExtra("id");
		// Without an "id" extra, id is null and the folder is named "null"; the list screen builds
		// the same path, so both screens still agree.
		fileSavePath = new File(MyConfig.cachePath + File.separator + id);
		if (!fileSavePath.exists()) {
			fileSavePath.mkdirs();

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnSend:
			// At least six characters are needed: "hello" (5) gets the toast, "hello!" (6) is
			// saved.
			if (etContent.getText().toString().length() > 5) {
				// The file name is the current time in milliseconds, so each send normally makes a
				// new file and never overwrites an older comment.
				File file = new File(fileSavePath, String.valueOf(System
						.currentTimeMillis()));
				try {
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					// Stored as "<name>-dolchn-<content>"
					try {
						fos.write((tvName.getText().toString() + "-dolchn-"
								+ etContent.getText().toString()).getBytes("UTF-8"));
					} finally {
						fos.close();
					}

					Toast.makeText(getApplicationContext(), "successful", Toast.LENGTH_SHORT)
							.show();

					// The screen closes only after a successful write, so on failure the typed
					// text is kept.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					// no partial comment is left to be listed
					file.delete();
					Toast.makeText(getApplicationContext(), "Save failed", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Too few words~", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.changeName:
			// The edit box's visibility is the toggle state: hidden means open it, visible means
			// try to confirm the new name.
			if (editName.getVisibility() == View.GONE) {
				btnChangeName.setText("confirm");
				tvName.setVisibility(View.GONE);
				editName.setVisibility(View.VISIBLE);
			} else {
				// An empty name is refused, and the edit box stays open.
				if (editName.getText().length() > 0) {
					btnChangeName.setText("ChangeName");
					editName.setVisibility(View.GONE);
					tvName.setText(editName.getText().toString());
					tvName.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getApplicationContext(),
							"Too few words~", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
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
