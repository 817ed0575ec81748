/*
 * Keeps each value in its own file under the app cache directory, named by its key. The file holds
 * an expiry time followed by the serialized value, and reads check the time and delete expired or
 * unreadable files. Access is synchronized per instance, and get(Context) returns a new instance
 * on every call.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A disk cache of serializable values, each with an optional lifetime in seconds.
 */
public class CacheStore {

	private final File dir;

	private CacheStore(Context context) {
		dir = new File(context.getCacheDir(), "store");
		dir.mkdirs();
	}

	public static CacheStore get(Context context) {
		return new CacheStore(context.getApplicationContext());
	}

	public void put(String key, Serializable value) {
		put(key, value, -1);
	}

	public synchronized void put(String key, Serializable value, int seconds) {
		// A negative lifetime never expires. A lifetime of 60 seconds stores the current time plus
		// 60000 ms.
		long expiry = seconds < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + seconds * 1000L;
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
			out.writeLong(expiry);
			out.writeObject(value);
		} catch (Exception e) {
			// A failed write leaves no partial file, so get then sees the key as missing.
			new File(dir, key).delete();
		}
	}

	/** The value, or null when it is missing or past its lifetime. */
	public synchronized Object get(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			if (in.readLong() >= System.currentTimeMillis()) {
				return in.readObject();
			}
		} catch (Exception e) {
			// unreadable: dropped below
		}
		file.delete();
		return null;
	}

	public synchronized void clear() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
