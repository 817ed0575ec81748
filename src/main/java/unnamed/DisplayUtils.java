/*
 * Static display helpers: dp to pixel conversion, toasts on the application context, decimal and
 * masked text, and a resend countdown. The countdown reads the send time stored under a key in
 * PrefsStore and ticks once a second on a main-thread handler. Each view has at most one live
 * countdown, kept in a weak map, so a discarded view does not stay as a key.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvirio.mars.App;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Screen sizes, toasts, masked and decimal texts, and the resend countdown of a code button.
 */
public class DisplayUtils {

	private static final int COUNTDOWN_SECONDS = 60;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Map<TextView, Runnable> countdowns = new WeakHashMap<TextView, Runnable>();

	public interface CountdownListener {
		void onStateChanged(boolean start);

		void onFinish(boolean finish);

		void onTick(int second);
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel. 10 dp at density 1.5 is 15 px,
		// and 1 dp at 2.75 gives 3.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void showToast(String text) {
		Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showErrorToast(String text) {
		Toast.makeText(App.getInstance(), text, Toast.LENGTH_LONG).show();
	}

	/** The text shown in place of a hidden amount. */
	public static String getMaskedText() {
		return "****";
	}

	public static String formatDecimal(double value, int digits) {
		// Uses the default locale, so the separator may be a comma; 3.14159 with 2 digits gives
		// "3.14".
		return String.format(Locale.getDefault(), "%." + digits + "f", value);
	}

	/**
	 * Runs what is left of the 60-second countdown that started at the time stored under key,
	 * showing prefix and the seconds on the view. Nothing runs when no time is stored or it is over.
	 */
	public static void startCountdown(final TextView view, String key, final String prefix,
			final CountdownListener listener) {
		// Stops any countdown already running on this view, so two never update it at once.
		Runnable running = countdowns.remove(view);
		if (running != null) {
			handler.removeCallbacks(running);
		}
		long sent = PrefsStore.getInstance().get(key, 0L);
		final long end = sent + COUNTDOWN_SECONDS * 1000L;
		// A code sent 45 s ago leaves 15 s to run. A code sent 60 s or more ago, or a missing time
		// (0), returns here without touching the view or the listener.
		if (sent <= 0 || end <= System.currentTimeMillis()) {
			return;
		}
		Runnable tick = new Runnable() {
			private boolean started;

			@Override
			public void run() {
				// Rounds up, so 14.2 s left shows 15, and the countdown reaches 0 only when the
				// time is truly over.
				int second = (int) ((end - System.currentTimeMillis() + 999) / 1000);
				if (second > 0) {
					if (!started) {
						started = true;
						// onStateChanged gets false on the first tick, and true when the countdown
						// ends, followed by onFinish(true).
						listener.onStateChanged(false);
					}
					view.setText(prefix + second + "s");
					listener.onTick(second);
					// Reposted every second. The seconds are recomputed from the clock on each
					// tick, so a late tick does not make the display drift.
					handler.postDelayed(this, 1000);
				} else {
					countdowns.remove(view);
					listener.onStateChanged(true);
					listener.onFinish(true);
				}
			}
		};
		countdowns.put(view, tick);
		// Posted, so the caller's own updates of the view come first.
		handler.post(tick);
	}

}
