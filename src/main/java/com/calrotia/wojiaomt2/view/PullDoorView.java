/*
 * Drags the frame's content upward under the finger and animates the release with a Scroller,
 * which mStep advances every FRAME ms. On release, the view decides once whether the door opens.
 * From then on, and while any animation runs, every touch is consumed and ignored. When an opening
 * animation ends, the view hides and sends the broadcast.
 */
package com.calrotia.wojiaomt2.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * The door over the older main screen. Pulled up past a third of its height (or flung up) it slides
 * away, hides and broadcasts "pulldoorviewgone"; otherwise it springs back.
 */
public class PullDoorView extends FrameLayout {

	/**
	 * About 60 steps per second.
	 */
	private static final int FRAME = 16;

	private Scroller mScroller;
	private VelocityTracker mTracker;
	private int mDownY;
	private boolean mOpened = false;

	/**
	 * Reposts itself while the scroller is running. Only the step after the scroll ends checks
	 * mOpened, so hiding and the broadcast happen once per opening.
	 */
	private Runnable mStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(0, mScroller.getCurrY());
				postDelayed(this, FRAME);
			} else if (mOpened) {
				setVisibility(View.GONE);
				getContext().sendBroadcast(new Intent("pulldoorviewgone"));
			}
		}
	};

	public PullDoorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches during an animation or after opening are swallowed, so a new drag cannot fight
		// the scroller.
		if (!mScroller.isFinished() || mOpened) {
			return true;
		}
		if (mTracker == null) {
			mTracker = VelocityTracker.obtain();
		}
		mTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Scrolls only upward. Pressing at y 500 and moving to 300 scrolls 200 px; moving
				// below the press point clamps to 0.
				scrollTo(0, Math.max(0, mDownY - (int) event.getY()));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTracker.computeCurrentVelocity(1000);
				float velocity = mTracker.getYVelocity();
				mTracker.recycle();
				mTracker = null;
				// Ten times the platform's minimum fling speed, in pixels per second to match
				// computeCurrentVelocity(1000).
				int fling = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity() * 10;
				// Upward velocity is negative. On a 900 px view, a release at a scroll of 301 or
				// more opens the door. A release at 300 springs back unless the upward fling is
				// faster than the threshold.
				mOpened = getScrollY() > getHeight() / 3 || velocity < -fling;
				int target = mOpened ? getHeight() : 0;
				// Animates from the current offset to the full height or back to 0 over 400 ms.
				mScroller.startScroll(0, getScrollY(), 0, target - getScrollY(), 400);
				postDelayed(mStep, FRAME);
				break;
		}
		return true;
	}
}
