package com.garnorio.material.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A clickable row frame that shows the theme's touch feedback over its content.
 */
public class LFrameLayout extends FrameLayout {

	public LFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.selectableItemBackground });
		setForeground(a.getDrawable(0));
		a.recycle();
	}
}
