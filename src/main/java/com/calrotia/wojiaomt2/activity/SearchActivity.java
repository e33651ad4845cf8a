/*
 * Turns the typed query into a search address and opens SearchResultActivity with that address in
 * the "path" extra.
 */
package com.calrotia.wojiaomt2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import firegames.wqafb.minecraftmod.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The search screen for Android before 3.0 (no SearchView there): a query opens the search results.
 */
public class SearchActivity extends Activity implements OnClickListener {

	private EditText editText1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		editText1 = (EditText) findViewById(R.id.editText1);
		findViewById(R.id.btnSearch).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A blank or space-only query stops here with a toast.
		String query = editText1.getText().toString().trim();
		if ("".equals(query)) {
			Toast.makeText(getApplicationContext(), "Too few words~", Toast.LENGTH_SHORT).show();
			return;
		}
		String str = "";
		try {
			// For example, "red stone" becomes keyword=red+stone, and the address always asks for
			// page 1. If encoding threw, str would stay empty and the search would go out with an
			// empty keyword.
			str = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent searchIntent = new Intent(this, SearchResultActivity.class);
		searchIntent.putExtra("path", "http://guides.example/gonglue_xilie/search_guides.php?game=wojiaomt2&keyword="
				+ str + "&page=1&version=1.0");
		startActivity(searchIntent);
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
