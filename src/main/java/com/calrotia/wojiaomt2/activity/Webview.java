/*
 * Opens the URL passed in the intent's "url" extra in a WebView with JavaScript enabled and shows
 * a progress dialog while each page loads. Both header buttons close the screen. The dialog is
 * created on the first page start, then reused with show and hide for later pages, and dismissed
 * in onDestroy.
 */
package com.calrotia.wojiaomt2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnorio.material.widget.LImageButton;

import firegames.wqafb.minecraftmod.R;

public class Webview extends Activity {

	
	private WebView wv;
	private String path;
	private ProgressDialog pd;
	private LImageButton header_left_wv;
	private LImageButton header_right_wv;

	/**
	 * Suppresses the lint warning raised by enabling JavaScript below.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		header_left_wv = (LImageButton) findViewById(R.id.header_left_wv);
		header_right_wv = (LImageButton) findViewById(R.id.header_right_wv);
		header_left_wv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		header_right_wv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		path = getIntent().getStringExtra("url");
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		
		wv.loadUrl(path);
		// pd is shared by both callbacks: created lazily on the first page start and reused
		// afterward.
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(pd == null){
					pd = ProgressDialog.show(Webview.this, "加载中", "Loading...");
				}else{
					pd.show();
				}
				
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// The null check covers a finish arriving before any start has created the dialog.
				if(pd!=null){
					pd.hide();
				}
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dismiss, unlike hide, removes the dialog's window, so it does not outlive the activity.
		if (pd != null) {
			pd.dismiss();
		}
	}
}
