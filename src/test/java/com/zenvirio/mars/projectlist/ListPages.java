/*
 * Base of the project list tests, with helpers that act on a ListView as a person would. They can
 * pull to refresh, scroll to the end to load more, and read the ids of the data rows. suitable
 * opens the coupon projects page and stores its root in page, which the subclasses' helpers read.
 */
package com.zenvirio.mars.projectlist;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.zenvirio.mars.PageTest;
import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.RedBean;
import com.zenvirio.mars.ui.fragment.projectlist.SuitableProjectFragment;


/** Helpers of the project list tests: a person's pull and scroll on a list, its row ids. */
public abstract class ListPages extends PageTest {

	/**
	 * Root view of the page last opened; subclasses set it and read it.
	 */
	View page;

	/** Opens the projects that fit the coupon (JSON fields) and waits for the server's answer. */
	ListView suitable(String coupon) throws InterruptedException {
		Bundle b = new Bundle();
		// A fixed expireTime is put before the given fields, so that callers need not supply one.
		b.putSerializable("RedBean", JSON.parseObject("{expireTime:1767182400000," + coupon + "}", RedBean.class));
		page = open(SuitableProjectFragment.class, b).getView();
		ListView l = page.findViewById(R.id.lv_suitable_project);
		// The server answers off the main thread, so this polls up to 200 times at 50 ms, about 10
		// s, until rows arrive or the empty view shows.
		for (int i = 0; i < 200 && ids(l).isEmpty() && page.findViewById(R.id.lin_no_project).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			settle();
		}
		wait(100);
		return l;
	}

	/** Scrolls to the top, pulls the list down far and lets go. */
	void pull(ListView l) {
		// A pull only refreshes from the top, so the list is first scrolled up, at most 100 steps
		// of 100 px.
		for (int i = 0; i < 100 && l.getFirstVisiblePosition() > 0; i++)
			l.scrollListBy(-100);
		long t = SystemClock.uptimeMillis();
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 900, 0));
		settle();
	}

	/** Scrolls to the last row and comes to rest there. */
	void bottom(ListView l) {
		// Selects the second-to-last adapter position, near the end of the list.
		l.setSelection(l.getAdapter().getCount() - 2);
		wait(100);
		((AbsListView.OnScrollListener) l).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	/** The ids of the list's data rows. */
	static String ids(ListView l) {
		StringBuilder s = new StringBuilder();
		ListAdapter a = l.getAdapter();
		try {
			// Header and footer views are skipped so that only data rows count; each item must
			// have a public id field, read by reflection.
			for (int i = l.getHeaderViewsCount(); i < a.getCount() - l.getFooterViewsCount(); i++) {
				Object o = a.getItem(i);
				s.append(o.getClass().getField("id").get(o)).append(' ');
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// An empty list gives an empty string, which suitable's loop tests for.
		return s.toString().trim();
	}

}
