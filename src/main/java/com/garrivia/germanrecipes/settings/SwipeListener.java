/*
 * Turns touch events on a view into four swipe callbacks. onTouch passes each event to a
 * GestureDetector, and its fling callback picks the direction and calls onSwipeRight, onSwipeLeft,
 * onSwipeUp or onSwipeDown. Subclasses override the hooks they need; each default returns false,
 * meaning the swipe was not handled.
 */
package com.garrivia.germanrecipes.settings;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener {

	private final GestureDetector gestureDetector = new GestureDetector(
			new SwipeGestureListener());
	public boolean onSwipeRight() {
		return false;
	}
	public boolean onSwipeLeft() {
		return false;
	}

	public boolean onSwipeUp() {
		return false;
	}

	public boolean onSwipeDown() {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private final class SwipeGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		/**
		 * The fling must exceed both limits, 100 pixels of travel and 100 pixels per second, along
		 * its dominant axis.
		 */
		private static final int SWIPE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;


		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// The larger movement picks the axis: a diffX of 150 and a diffY of 40 with a
				// velocityX of 300 is a right swipe, while a diffX of -80 is under 100 and
				// triggers nothing.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > SWIPE_THRESHOLD
							&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {						
						if (diffX > 0) {
							result = onSwipeRight();
								
						} else {
							result = onSwipeLeft();
						}
						
					}
				} else {
					if (Math.abs(diffY) > SWIPE_THRESHOLD
							&& Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffY > 0) {
							result = onSwipeDown();
						} else {
							result = onSwipeUp();
						}
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return result;
		}
	}
}
