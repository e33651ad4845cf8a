package com.garnorio.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The header's menu button. It follows the drawer's slide: opening turns it by half a turn, and
 * closing goes on turning the same way back to its start.
 */
public class LDrawerButton extends LImageButton {

	public LDrawerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param opened whether the drawer was open when this slide began
	 * @param progress how far the drawer is out, 0 (closed) to 1 (open)
	 */
	public void onDrag(boolean opened, float progress) {
		setRotation(opened ? 360 - progress * 180 : progress * 180);
	}
}
