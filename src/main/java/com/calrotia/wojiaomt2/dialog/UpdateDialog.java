/*
 * Builds the dialog from update_dialog in the given style and wires btnEnter and btnCancel to one
 * listener, which tells them apart by view id. The setters fill in the title, text and icon after
 * construction. The icon loads from its address through the shared image loader with default
 * options.
 */
package com.calrotia.wojiaomt2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import firegames.wqafb.minecraftmod.R;

/**
 * Offers an update or a promoted app: icon, title, text, and the buttons btnEnter and btnCancel,
 * both handed to the caller's listener.
 */
public class UpdateDialog extends Dialog {

	private TextView tvTitle, tvContent;
	private ImageView imgIcon;

	public UpdateDialog(Context context, int style, View.OnClickListener itemsOnClick) {
		super(context, style);
		setContentView(R.layout.update_dialog);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvContent = (TextView) findViewById(R.id.tvContent);
		imgIcon = (ImageView) findViewById(R.id.imgIcon);
		((Button) findViewById(R.id.btnEnter)).setOnClickListener(itemsOnClick);
		((Button) findViewById(R.id.btnCancel)).setOnClickListener(itemsOnClick);
	}

	public void setTvTitle(String title) {
		tvTitle.setText(title);
	}

	public void setTvContent(String content) {
		tvContent.setText(content);
	}

	public void setImgIcon(String url) {
		ImageLoader.getInstance().displayImage(url, imgIcon);
	}
}
