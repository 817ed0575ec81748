/*
 * Runs a repeating one-second callback on the main thread that calls tick(1000) on every item
 * passed to start, until cancel removes it.
 */
package com.zenvirio.mars.view;

import android.os.Handler;
import android.os.Looper;

/**
 * Countdowns of the project list: each Ticker moves its items' clocks on once a second.
 */
public class CountDownView {

	/** Something whose clock a Ticker moves on. */
	public interface CountDownItem {
		void tick(long millis);
	}

	public static class Ticker {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private CountDownItem[] items = new CountDownItem[0];
		private final Runnable tick = new Runnable() {
			@Override
			public void run() {
				for (CountDownItem item : items) {
					item.tick(1000);
				}
				// The runnable posts itself again after each pass, so ticking goes on, even with
				// an empty array, until cancel.
				handler.postDelayed(this, 1000);
			}
		};

		public void start(CountDownItem[] items) {
			this.items = items;
			// Removing any pending run first keeps repeated start calls from running two chains at
			// once.
			handler.removeCallbacks(tick);
			handler.postDelayed(tick, 1000);
		}

		public void cancel(boolean interrupt) {
			handler.removeCallbacks(tick);
		}
	}
}
