package com.garnorio.material.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import firegames.wqafb.minecraftmod.R;

/**
 * An alert with a title, a message and up to two buttons; made and shown by its Builder.
 */
public class LAlertDialog extends Dialog {

	public LAlertDialog(Context context) {
		super(context, R.style.CustomDialog3);
		setContentView(R.layout.l_alert_dialog);
	}

	/** A button without a listener stays hidden; a pressed button calls its listener with this dialog. */
	private void setButton(int id, String text, final DialogInterface.OnClickListener listener, final int which) {
		Button button = (Button) findViewById(id);
		if (listener == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(LAlertDialog.this, which);
			}
		});
	}

	/** Collects the texts and listeners, then makes and shows the dialog. */
	public static class Builder {

		private Context context;
		private String title, message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public LAlertDialog show() {
			LAlertDialog dialog = new LAlertDialog(context);
			((TextView) dialog.findViewById(R.id.l_alert_title)).setText(title);
			((TextView) dialog.findViewById(R.id.l_alert_message)).setText(message);
			dialog.setButton(R.id.l_alert_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			dialog.setButton(R.id.l_alert_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.show();
			return dialog;
		}
	}
}
