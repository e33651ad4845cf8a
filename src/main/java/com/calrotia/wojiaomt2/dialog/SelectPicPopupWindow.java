package com.calrotia.wojiaomt2.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import firegames.wqafb.minecraftmod.R;

/**
 * Bottom popup offering a new picture from the camera or the album; the
 * caller's listener gets both buttons, cancel just closes it.
 */
public class SelectPicPopupWindow extends PopupWindow {

	private Button btnTakePhoto;
	private Button btnPickPhoto;
	private Button btnCancel;

	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(
				R.layout.select_pic_popup, null);
		btnTakePhoto = (Button) menuView.findViewById(R.id.btn_take_photo);
		btnPickPhoto = (Button) menuView.findViewById(R.id.btn_pick_photo);
		btnCancel = (Button) menuView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		btnTakePhoto.setOnClickListener(itemsOnClick);
		btnPickPhoto.setOnClickListener(itemsOnClick);

		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// a background lets a touch outside close it
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
