/*
 * Adds helpers for reading what a page did: the intent it handed to Android, the latest popup
 * window or dialog, share targets, logged statistic events and the user given to the Unicorn SDK.
 * Unicorn's static user and unread count are reset after every test so they cannot leak into the
 * next one.
 */
package com.zenvirio.mars;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import unnamed.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Further helpers of the page tests: what the app handed to Android, popups, dialogs, the statistics. */
public abstract class ScreenTest extends PageTest {

	/** Unicorn keeps static state between tests. */
	@After
	public void resetUnicorn() {
		// Runs after every test, since a logged-in chat user or an unread count set by one test
		// would otherwise stay in Unicorn's static state.
		Unicorn.setUserInfo(null);
		Unicorn.setUnreadCount(0);
	}

	/** The next started page's class name, or the action and data (or package) of another intent. */
	protected String started() {
		Intent i = nextStarted();
		// An intent without a component goes to another app. It reads, for example,
		// "android.intent.action.CALL tel:400-000-0002", and the package is used instead when
		// there is no data.
		if (i.getComponent() == null) {
			return i.getAction() + " " + (i.getData() == null ? i.getPackage() : i.getDataString());
		}
		// App pages all run in CommonActivity, so the page class in _CLASS is used when present.
		// Only the simple name is kept, such as "CustomerServiceFragment".
		Object page = i.getSerializableExtra("_CLASS");
		String cls = page == null ? i.getComponent().getClassName() : ((Class<?>) page).getName();
		return cls.substring(cls.lastIndexOf('.') + 1);
	}

	protected String site(String path) {
		// Builds the string that started() returns for a site link, so the two can be compared
		// directly.
		return Intent.ACTION_VIEW + " " + AppConfig.siteBase() + path;
	}

	/** Taps the row, checks the number the call popup shows, confirms: the number is dialled. */
	protected void dial(View root, int row, String phone) {
		click(root, row);
		// The call popup is a PopupWindow rather than a dialog, so it is read from the application
		// shadow.
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals(phone, text(popup, R.id.dialog_phone));
		click(popup, R.id.dialog_call);
		assertEquals(Intent.ACTION_CALL + " tel:" + phone, started());
	}

	protected View dialog() {
		// The decor view lets findViewById and click reach any view in the dialog.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Taps platform 0..4 of the share popup on screen and returns the intent handed to its app. */
	protected Intent share(int platform) {
		((GridView) dialog().findViewById(R.id.gv_share)).performItemClick(null, platform, platform);
		settle();
		Intent i = nextStarted();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		return i;
	}

	protected boolean logged(String event) {
		// The trailing space stops "5" from matching "51". Each event name must be followed by a
		// space in the logged line.
		return events().contains("event=" + event + " ");
	}

	/** The user the app handed to the customer-service SDK. */
	protected static YSFUserInfo chatUser() throws Exception {
		// Unicorn offers no getter here, so its static userInfo is read by reflection. It is null
		// once logout has cleared it.
		Field f = Unicorn.class.getDeclaredField("userInfo");
		f.setAccessible(true);
		return (YSFUserInfo) f.get(null);
	}
}
