/*
 * Application subclass that exposes its own instance through a static getter and keeps a list of
 * every activity created and not yet destroyed. Lifecycle callbacks registered in onCreate keep
 * that list current. onCreate also starts the image loader and the customer-service SDK, then
 * starts a background fetch of the server text config. findActivity searches the list, so it only
 * sees activities created after onCreate registered the callbacks.
 */
package com.zenvirio.mars;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qiyukf.unicorn.api.Unicorn;
import com.zenvirio.mars.net.task.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the live activities and sets up, at start, the image loader, the
 * customer-service SDK with the app key of the settings, and the text config from the API.
 */
public class App extends Application {

	private static App instance;
	/**
	 * Only the lifecycle callbacks and the clear in onCreate change this list.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		activities.clear();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
			@Override public void onActivityDestroyed(Activity a) { activities.remove(a); }
			@Override public void onActivityStarted(Activity a) { }
			@Override public void onActivityResumed(Activity a) { }
			@Override public void onActivityPaused(Activity a) { }
			@Override public void onActivityStopped(Activity a) { }
			@Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
		});
		// The loader may be initialised only once, so init is skipped when something earlier
		// already ran it.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		Unicorn.init(this, getString(R.string.unicorn_app_key));
		Task.loadTextConfig(this);
	}

	/** A live activity whose class has this simple name, or null. */
	public static Activity findActivity(String simpleName) {
		for (Activity a : activities) {
			// Activities that are finishing are passed over, so a page that is already closing is
			// never returned; the first match in creation order wins.
			if (a.getClass().getSimpleName().equals(simpleName) && !a.isFinishing()) {
				return a;
			}
		}
		return null;
	}
}
