package com.calrotia.wojiaomt2.dialog;

import android.app.Dialog;
import android.content.Context;

import firegames.wqafb.minecraftmod.R;

/**
 * The loading dialog: a spinner and "Loading...", shown while a screen waits for the server.
 */
public class MyCustomDialog extends Dialog {

	public MyCustomDialog(Context context, int style) {
		super(context, style);
		setContentView(R.layout.my_custom_dialog);
	}
}
