/*
 * Keeps one private SharedPreferences file named "mars" behind a lazily created singleton, with
 * typed getters and setters keyed by string. Writes use apply(), so a following read in the same
 * process sees the new value at once while the disk write happens in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvirio.mars.App;

/**
 * The app's preferences (SharedPreferences), read and written by key.
 */
public class PrefsStore {

	private static PrefsStore instance;
	private final App app;
	private final SharedPreferences prefs;

	private PrefsStore(App app) {
		this.app = app;
		this.prefs = app.getSharedPreferences("mars", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that concurrent first calls build only one store.
	 */
	public static synchronized PrefsStore getInstance() {
		// The store is rebuilt whenever App.getInstance() returns a different App object than the
		// one it was built with, so it is always bound to the current application object.
		if (instance == null || instance.app != App.getInstance()) {
			instance = new PrefsStore(App.getInstance());
		}
		return instance;
	}

	public String get(String key, String def) {
		return prefs.getString(key, def);
	}

	public boolean get(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public long get(String key, long def) {
		return prefs.getLong(key, def);
	}

	public void put(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public void put(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public void put(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}
}
