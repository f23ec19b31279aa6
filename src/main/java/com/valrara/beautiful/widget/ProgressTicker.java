/*
 * Redraws a VideoProgressView every 50 ms and stops rescheduling once 90 seconds have passed since
 * its start time.
 */
package com.valrara.beautiful.widget;

class ProgressTicker implements Runnable {
	
	final VideoProgressView view;
	
	ProgressTicker(VideoProgressView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.invalidate();
		// After stopProgress sets startTimeMillis to 0, the difference is far above the limit, so
		// a run that still fires does not reschedule.
		if((System.currentTimeMillis() - view.startTimeMillis) <= 90000L ){
			view.postDelayed(this, 50);
		}
	}
}
