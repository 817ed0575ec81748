/*
 * Runs each test against a fresh ApiServer whose base URL is published as system properties before
 * the app's text config loads. Pages are opened the way the app opens them: ProjectNavigator hands
 * an intent to the shadowed Application, and that intent is hosted in a CommonActivity. settle()
 * is the common synchronisation point, draining both the main looper and the AsyncTaskHandler
 * request pool. Almost every helper that taps or opens something calls it before returning, so
 * assertions see answered requests.
 */
package com.zenvirio.mars;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenvirio.mars.bean.UserBean;
import com.zenvirio.mars.net.task.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.ApiServer;
import unnamed.AsyncTaskHandler;
import unnamed.ProjectNavigator;
import unnamed.UserManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against a fresh API server replacement: opens pages the way the app does and waits
 * for their requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTest {

	/**
	 * Replaced before every test in startServer and stopped in stopServer, so server-side state
	 * such as balances and SMS codes never carries over between tests.
	 */
	protected ApiServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = new ApiServer();
		String base = server.start();
		// Both properties are set before loadTextConfig and before any page opens. Tests later
		// compare the app's site URLs against mars.site.base, which is the API base plus "site/".
		System.setProperty("mars.api.base", base);
		System.setProperty("mars.site.base", base + "site/");
		app = RuntimeEnvironment.getApplication();
		Task.loadTextConfig(app);
		// Lets anything that loading the config posted or requested finish before the test body
		// starts.
		settle();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the requests are answered and nothing more is posted. */
	protected void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		ThreadPoolExecutor requests = requests();
		// Ends after 5 quiet rounds in a row, or after 1000 rounds (about 10 s of 10 ms sleeps) if
		// work keeps arriving. A request answered in round 3 resets the count, so at least 5 more
		// rounds follow it.
		for (int quiet = 0, round = 0; quiet < 5 && round < 1000; round++) {
			// Quiet is judged before idling, so a callback posted by an answer that arrives during
			// this round is seen as work in the next round.
			quiet = looper.isIdle() && requests.getActiveCount() == 0 ? quiet + 1 : 0;
			looper.idle();
			try {
				// The sleep gives the pool threads and the server real time to answer, since they
				// do not run on the paused main looper.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt returns at once, whether or not the quiet count was reached.
				return;
			}
		}
	}

	/** The pool that runs the app's requests. */
	private static ThreadPoolExecutor requests() {
		try {
			// Reads AsyncTaskHandler's private static EXECUTOR by reflection. If the field is
			// missing or not a ThreadPoolExecutor the test fails, rather than settle silently
			// skipping the request check.
			Field f = AsyncTaskHandler.class.getDeclaredField("EXECUTOR");
			f.setAccessible(true);
			return (ThreadPoolExecutor) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets time pass on the main looper, answering requests on the way. */
	protected void wait(int millis) {
		// Time moves in 100 ms steps, and the remainder is dropped. For example, wait(1000) makes
		// 10 steps, wait(250) makes 2, and anything under 100 does nothing.
		for (int i = 0; i < millis / 100; i++) {
			// Advancing the looper clock runs delayed posts. settle() then answers any requests
			// they started before the next step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			settle();
		}
	}

	/** Logs the registered user in through the app's own SMS and login calls. */
	protected void login() {
		login(server.registeredPhone());
	}

	/** Logs the phone in (an unknown one registers) through the app's own SMS and login calls. */
	protected void login(String phone) {
		// The SMS request must be settled first, because server.lastCode only has a code for the
		// phone once that request has been answered.
		Task.getSmsCode(new AsyncTaskHandler<String>(app), phone, null);
		settle();
		Task.login(new AsyncTaskHandler<UserBean>(app), phone, server.lastCode(phone), "",
				new AsyncTaskHandler.ResultCallback<UserBean>() {
					@Override
					public void onSuccess(UserBean user) {
						// Only a successful login stores the user. On failure the app stays logged
						// out and later assertions see that.
						UserManager.saveUser(user);
					}
				});
		settle();
	}

	/** Opens the page as ProjectNavigator does and returns its fragment once loaded. */
	@SuppressWarnings("unchecked")
	protected <F extends BaseFragment> F open(Class<?> page, Bundle args) {
		// startFragment only hands an intent to Android. nextStarted picks it up, host runs the
		// CommonActivity, and the page fragment is read from content_frame. A wrong F surfaces as
		// a ClassCastException in the caller.
		ProjectNavigator.startFragment(app, page, "", args);
		return (F) host(nextStarted()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Starts the activity of an intent that the app handed to Android. */
	protected CommonActivity host(Intent intent) {
		// setup() runs create, start and resume. The settle that follows answers the page's first
		// requests before the activity is returned.
		CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	/** The statistic events logged so far, a line each. */
	protected static String events() {
		StringBuilder sb = new StringBuilder();
		// Statistic events are read back from Robolectric's captured log under the MobclickAgent
		// tag, one message per line.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	protected Intent nextStarted() {
		// Each call consumes one started intent and returns null when none is left, so asserting
		// on it twice needs two starts.
		return shadowOf(app).getNextStartedActivity();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected void click(View root, int id) {
		root.findViewById(id).performClick();
		settle();
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
