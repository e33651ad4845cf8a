package com.garnorio.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A header button showing a short word ("Search", "Back", "Go", "Close").
 */
public class LImageButton extends Button {

	public LImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
