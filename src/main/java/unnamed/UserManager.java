/*
 * Stores the logged-in user's id, phone, real name and token under four PrefsStore keys, and
 * derives login state from the token alone. saveUser writes all four; logout overwrites them with
 * 0 and empty strings, the same defaults the getters return when nothing was saved.
 */
package unnamed;

import com.zenvirio.mars.bean.UserBean;

/**
 * The logged-in user, kept in PrefsStore. A user is logged in while a token is stored.
 */
public class UserManager {

	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_PHONE = "user_phone";
	private static final String KEY_REAL_NAME = "user_real_name";
	private static final String KEY_TOKEN = "user_token";

	public static void saveUser(UserBean user) {
		PrefsStore prefs = PrefsStore.getInstance();
		prefs.put(KEY_USER_ID, user.userId);
		prefs.put(KEY_PHONE, user.phone == null ? "" : user.phone);
		prefs.put(KEY_REAL_NAME, user.realName == null ? "" : user.realName);
		saveToken(user.token);
	}

	public static boolean isLogin() {
		// Only a non-empty stored token counts, so saveToken(null) stores "" and thereby logs the
		// user out.
		return getToken().length() > 0;
	}

	public static long getUserId() {
		return PrefsStore.getInstance().get(KEY_USER_ID, 0L);
	}

	public static String getPhone() {
		return PrefsStore.getInstance().get(KEY_PHONE, "");
	}

	public static String getRealName() {
		return PrefsStore.getInstance().get(KEY_REAL_NAME, "");
	}

	public static void saveToken(String token) {
		PrefsStore.getInstance().put(KEY_TOKEN, token == null ? "" : token);
	}

	public static String getToken() {
		return PrefsStore.getInstance().get(KEY_TOKEN, "");
	}

	/** Forgets the user and the token. */
	public static void logout() {
		PrefsStore prefs = PrefsStore.getInstance();
		// Values are overwritten rather than removed, so a logged-out user reads id 0 and empty
		// text, the same as a user who never logged in.
		prefs.put(KEY_USER_ID, 0L);
		prefs.put(KEY_PHONE, "");
		prefs.put(KEY_REAL_NAME, "");
		prefs.put(KEY_TOKEN, "");
	}
}
