/*
 * Static helpers over PrefsStore and a few platform features. The text config is stored as JSON
 * and parsed on each read, and flags and strings live under their own keys, with plain strings
 * prefixed by "config_". Numbers are formatted through DecimalFormat patterns, reminders go to the
 * clock app as an alarm intent, and adverts are dispatched through ActionTools.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvirio.mars.bean.AdvConfigBean;
import com.zenvirio.mars.bean.TextConfigBean;
import com.zenvirio.mars.extra.ActionTools;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * The text config the server sets (stored under "text_config_key"), sale reminders, stored flags,
 * number formats and adverts.
 */
public class ConfigHelper {

	private static final String REMIND_KEY = "remind_enabled";

	/** The stored text config, or null. */
	public static TextConfigBean getTextConfig() {
		String json = PrefsStore.getInstance().get("text_config_key", "");
		// An empty or missing string gives null without a parse attempt; every call parses afresh.
		return TextUtils.isEmpty(json) ? null : JsonUtil.parseObject(json, TextConfigBean.class);
	}

	/** Shows the config's app info text and picture in the views, or hides them. */
	public static void bindConfigView(Context context, ImageView image, TextView text) {
		TextConfigBean config = getTextConfig();
		String info = config == null ? null : config.getAppInfoText();
		String picture = config == null ? null : config.getAppInfoPicture();
		// Each view is hidden when its value is empty, including when no config is stored; the
		// text is still set while hidden.
		text.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
		text.setText(info);
		image.setVisibility(TextUtils.isEmpty(picture) ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(picture)) {
			// The picture is loaded only when present, so an empty URL is never requested.
			ImageLoadHelper.with(context).load(picture).into(image);
		}
	}

	public static boolean isRemindEnabled() {
		return PrefsStore.getInstance().get(REMIND_KEY, false);
	}

	public static void enableRemind() {
		PrefsStore.getInstance().put(REMIND_KEY, true);
	}

	/** Hands the clock app an alarm with the text at the time. */
	public static void addReminder(Context context, String text, long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Only the hour and minute of the time are used, read in the default time zone, so the
		// alarm carries no date. EXTRA_SKIP_UI asks the clock app to set it without showing its
		// own screen.
		Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM)
				.putExtra(AlarmClock.EXTRA_MESSAGE, text)
				.putExtra(AlarmClock.EXTRA_HOUR, c.get(Calendar.HOUR_OF_DAY))
				.putExtra(AlarmClock.EXTRA_MINUTES, c.get(Calendar.MINUTE))
				.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
		if (!(context instanceof android.app.Activity)) {
			// Starting an activity from a context that is not an Activity needs a new task, or
			// startActivity throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static String getString(String key) {
		// The prefix keeps these keys apart from the other keys in the same store; a missing key
		// gives an empty string.
		return PrefsStore.getInstance().get("config_" + key, "");
	}

	public static void putString(String key, String value) {
		PrefsStore.getInstance().put("config_" + key, value);
	}

	/** The newcomer bonus rate as a tag, e.g. 1.5 gives "新手+1.5%". */
	public static String formatPreferential(double rate) {
		return "新手+" + formatNumber(rate, "0.##") + "%";
	}

	public static String formatNumber(double value, String pattern) {
		// Uses a new DecimalFormat in the default locale on each call. Pattern "0.##" turns 2.0
		// into "2" and 1.256 into "1.26".
		return new DecimalFormat(pattern).format(value);
	}

	public static void openAdv(Context context, AdvConfigBean.AdvBean adv) {
		ActionTools.toAction(adv.getAct(), adv.getExt()).doAction();
	}
}
