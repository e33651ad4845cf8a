/*
 * Lists the comments saved for the item whose "id" comes in the launching intent, reading each
 * plain file in that item's folder under MyConfig.cachePath and splitting it into name and
 * content. getData clears the shared list, refills it and sets a new adapter. It runs from
 * initData in onCreate and again in onResume, so a comment written in GuideCommentActivity appears
 * when the user comes back. The comment button opens that activity with the same id.
 */
package com.calrotia.wojiaomt2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.calrotia.wojiaomt2.adapter.GuideCommentAdapter;
import com.calrotia.wojiaomt2.model.GuideCommentModel;
import com.calrotia.wojiaomt2.model.MyConfig;
import com.umeng.analytics.MobclickAgent;

import firegames.wqafb.minecraftmod.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GuideCommentListActivity extends Activity implements
		View.OnClickListener {

	private ListView listView;
	private Button btnBack, btnComment;
	/**
	 * Shared by getData and the adapter; emptied and refilled on each load.
	 */
	private List<GuideCommentModel> list = new ArrayList<GuideCommentModel>();
	private GuideCommentAdapter adapter;
	private String id;
	private File fileSavePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_comment_list);
		findViews();
		setListener();
		initData();

	}

	private void setListener() {
		btnComment.setOnClickListener(this);
		btnBack.setOnClickListener(this);

	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.listView);
		btnBack = (Button) findViewById(R.id.btnCancel);
		btnComment = (Button) findViewById(R.id.btnComment);
	}

	private void initData() {
		id = getIntent().getStringExtra("id");
		fileSavePath = new File(MyConfig.cachePath + File.separator + id);

		getData(fileSavePath);

	}

	private void getData(File file) {
		// Clearing first stops onResume from adding the same comments a second time.
		if (list != null && list.size() > 0) {
			list.clear();
		}
		// If the folder doesn't exist yet because no comment was saved, no adapter is set and the
		// list stays empty.
		if (file.exists()) {
			File[] files = file.listFiles();
			// One buffer is reused for every file and emptied after each one.
			StringBuffer buffer = new StringBuffer();

			try {

				// The files are not sorted here, so comments appear in the order listFiles returns
				// them.
				for (int i = 0; i < files.length; i++) {
					if (!files[i].isDirectory()) {
						GuideCommentModel comment = new GuideCommentModel();
						FileInputStream fileInputStream = new FileInputStream(
								files[i]);
						BufferedReader in = new BufferedReader(
								new InputStreamReader(fileInputStream));

						String line = null;

						while (true) {
							line = in.readLine();
							if (line != null) {
								// readLine drops the line breaks, so content written on several
								// lines is joined into one.
								buffer.append(line);
							} else {
								break;
							}
						}
						// If the content itself contains "-dolchn-", parts[1] keeps only the text up
						// to that second separator.
						String parts[] = buffer.toString().split("-dolchn-");
						// A file without the separator is not a saved comment and is passed over.
						if (parts.length > 1) {
							comment.setName(parts[0]);
							comment.setContent(parts[1]);
							list.add(comment);
						}

						buffer.delete(0, buffer.length());
						fileInputStream.close();
					}
				}
			} catch (Exception e) {
				// A failure on one file ends the loop, but comments parsed before it are still
				// shown, because the adapter is set after this block.
				e.printStackTrace();
			}

			listView.setDividerHeight(2);
			listView.setDivider(this.getResources()
					.getDrawable(R.drawable.divider));
			// A new adapter is built on every load instead of refreshing the old one.
			adapter = new GuideCommentAdapter(this.getApplicationContext(),
					list);
			listView.setAdapter(adapter);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnComment:
			Intent intent = new Intent(this, GuideCommentActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate, so on first start the folder is read twice.
		getData(fileSavePath);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
