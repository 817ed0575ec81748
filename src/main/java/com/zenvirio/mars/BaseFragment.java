/*
 * Abstract page base that turns the fragment lifecycle into a fixed sequence of hooks. Every hook
 * has an empty default except createView. On attach the host is cast to BaseActivity, so every
 * page must live in one. A page reads the request code it was opened with from its "_REQUEST_CODE"
 * argument. Results reach it through onFragmentResult, and setResultData and closePage end it. For
 * lazy pages the loaded flag limits the automatic loadData to one call per instance, while reload
 * calls loadData again on demand.
 */
package com.zenvirio.mars;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Base of the app's pages. Order: initArguments and initData with the arguments (never null),
 * createView, initView, configActivity, then loadData (for a lazy page, when first shown).
 */
public abstract class BaseFragment extends Fragment {

	public static final int REQUEST_CODE = 1;
	public static final int RESULT_OK = Activity.RESULT_OK;

	protected Context context;
	protected BaseActivity activity;
	/**
	 * Bound to the main looper, so work posted from background callbacks runs on the UI thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	/** The request code this page was opened with. */
	protected int returnRequest;
	private View rootView;
	/**
	 * Once set, this stays true for the life of the instance, which stops a lazy page from loading
	 * again on later resumes.
	 */
	private boolean loaded;

	@Override
	public void onAttach(Context c) {
		super.onAttach(c);
		// context and activity are the same object, and the cast throws ClassCastException when
		// the host is not a BaseActivity.
		context = getActivity();
		activity = (BaseActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing bundle becomes an empty one, so the hooks never see null and a missing
		// "_REQUEST_CODE" reads as 0.
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		returnRequest = args.getInt("_REQUEST_CODE");
		initArguments(args);
		initData(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = createView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		// Only a top-level page configures the host's bar; pages nested in a pager or a parent
		// fragment leave it alone.
		if (getParentFragment() == null) {
			// When the page's own layout has a view with the title_bar id, the host bar is hidden
			// first, and configActivity runs afterwards so it can still turn the bar back on.
			if (view.findViewById(R.id.title_bar) != null) {
				activity.setTitleText(null); // the page has a title bar of its own
			}
			configActivity(activity);
		}
		// An eager page loads every time its view is created, while a lazy page waits for
		// onResume.
		if (!isLazyLoad()) {
			loaded = true;
			loadData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A lazy page loads on the first resume where it is neither hidden nor given a false
		// visibility hint; otherwise it waits for a later resume where both hold.
		if (!loaded && !isHidden() && getUserVisibleHint()) {
			loaded = true;
			loadData();
		}
	}

	protected void initArguments(Bundle arguments) {
	}

	protected void initData(Bundle arguments) {
	}

	protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected void initView(View contentView) {
	}

	protected void configActivity(BaseActivity activity) {
	}

	protected String getTitle() {
		return null;
	}

	protected String getPageName() {
		// Falls back to the title, which is null unless a subclass overrides getTitle.
		return getTitle();
	}

	protected void loadData() {
	}

	protected void reload() {
		loadData();
	}

	protected boolean isLazyLoad() {
		return false;
	}

	/** True when the page consumed the back press. */
	protected boolean handleBack() {
		return false;
	}

	protected boolean isBackEnabled() {
		return true;
	}

	protected void onLoadFinished() {
	}

	protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
	}

	protected View findView(int id) {
		// Valid only after createView has run; before that rootView is null.
		return rootView.findViewById(id);
	}

	protected void showMessage(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	protected void closePage() {
		// A page that consumes back through handleBack is not closed at all.
		if (handleBack()) {
			return;
		}
		// Both branches finish the host activity, and a page with no activity is left alone.
		if (activity instanceof CommonActivity) {
			((CommonActivity) activity).closeFragment(this);
		} else if (activity != null) {
			activity.finish();
		}
	}

	protected void setResultData(int code, Bundle data) {
		Intent intent = new Intent();
		if (data != null) {
			intent.putExtras(data);
		}
		// This only sets the result, so the page still has to close, for example through
		// closePage, before the opener receives it.
		activity.setResult(code, intent);
	}
}
