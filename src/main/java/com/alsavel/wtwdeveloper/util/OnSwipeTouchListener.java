/*
 * Turns touch events into left and right swipe calls. onTouch reports every event to onEvent and
 * then feeds it to a GestureDetector, whose listener decides in onFling whether the movement is a
 * horizontal swipe.
 */
package com.alsavel.wtwdeveloper.util;

import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that detects horizontal swipes. Subclasses override onSwipeLeft, onSwipeRight
 * and onEvent (every touch event); the defaults do nothing. It must be created on a thread with a
 * looper (the main thread).
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	/**
	 * In pixels: the finger must travel more than 100 horizontally.
	 */
	private static final int SWIPE_THRESHOLD = 100;
	/**
	 * In pixels per second along x.
	 */
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	/**
	 * Created with each instance, so every listener keeps its own gesture state.
	 */
	private final GestureDetector gestureDetector = new GestureDetector(new GestureListener());

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		onEvent();
		// The detector's answer is returned. Since onDown returns true, the view consumes every
		// touch sequence.
		return gestureDetector.onTouchEvent(event);
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}

	public void onEvent() {
	}

	private final class GestureListener extends SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down is needed; otherwise the detector never sees the rest of the
			// gesture and onFling never fires.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// e1 can be null when the detector missed the down event.
			if (e1 == null || e2 == null)
				return false;

			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();

			// Example: 150 right and 40 down at 500 px/s is a right swipe. 90 right is too short,
			// and 150 right with 200 down is mostly vertical and returns false.
			if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD
					&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
				if (diffX > 0) {
					onSwipeRight();
				} else {
					onSwipeLeft();
				}
				return true;
			}
			return false;
		}
	}

}
