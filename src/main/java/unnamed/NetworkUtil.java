/*
 * Reads the active network from ConnectivityManager; both public checks treat a missing service,
 * no active network, or a network not yet connected as offline.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the device's network.
 */
public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** "WIFI", "MOBILE", another type name, or "NONE". */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		// The platform's type name, such as "WIFI", is returned only for a connected network;
		// every offline case gives "NONE".
		return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service yields null, which both callers read as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
