/*
 * Shows one child fragment per tab in a ViewPager, with a strip of tappable titles and a cursor
 * that follows swipes. PagerTab packs each tab into a Bundle under the keys "class", "title" and
 * "args". initArguments reads that list back from "_TABS". initView creates every fragment up
 * front, builds each title, and keeps the title selection, the cursor and the pager position in
 * step through one page listener.
 */
package com.zenvirio.mars.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.R;
import com.zenvirio.mars.adapter.TabAdapter;
import com.zenvirio.mars.view.RedCursorView;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of tabs ("_TABS", from a PagerTab), one fragment a tab, opening on "_SELECT_TAB".
 */
public class StonePagerFragment extends BaseFragment {

	/** The tabs of a pager page: each a fragment class, its title and its arguments. */
	public static class PagerTab {
		public final ArrayList<Bundle> tabs = new ArrayList<Bundle>();

		public void add(Class<? extends Fragment> cls, String title, Bundle args) {
			Bundle tab = new Bundle();
			tab.putSerializable("class", cls);
			tab.putString("title", title);
			tab.putBundle("args", args);
			tabs.add(tab);
		}
	}

	private ArrayList<Bundle> tabs;
	private int selectTab;
	private ViewPager pager;

	@Override
	protected void initArguments(Bundle arguments) {
		tabs = arguments.getParcelableArrayList("_TABS");
		// "_SELECT_TAB" reads as 0 when it is absent; it must be below the tab count, because
		// initView calls strip.getChildAt(selectTab) on it.
		selectTab = arguments.getInt("_SELECT_TAB");
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_stone_pager, container, false);
	}

	@Override
	protected void initView(View contentView) {
		final LinearLayout strip = (LinearLayout) findView(R.id.tab_strip);
		final RedCursorView cursor = (RedCursorView) findView(R.id.tab_cursor);
		pager = (ViewPager) findView(R.id.tab_pager);
		List<Fragment> fragments = new ArrayList<Fragment>();
		for (int i = 0; i < tabs.size(); i++) {
			Bundle tab = tabs.get(i);
			// Fragment.instantiate takes the class by name and hands it the tab's "args" bundle as
			// its arguments.
			fragments.add(Fragment.instantiate(context, ((Class<?>) tab.getSerializable("class")).getName(), tab.getBundle("args")));
			TextView title = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tab, strip, false);
			title.setText(tab.getString("title"));
			final int position = i;
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The final copy of i lets each title select its own page.
					pager.setCurrentItem(position);
				}
			});
			strip.addView(title);
		}
		pager.setAdapter(new TabAdapter(getChildFragmentManager(), fragments, this));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				// The cursor gets the position plus the swipe fraction, so it slides between
				// titles during a drag.
				cursor.setPosition(position, offset);
			}

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < strip.getChildCount(); i++) {
					// Only the title of the selected page is marked; all the others are cleared.
					strip.getChildAt(i).setSelected(i == position);
				}
			}
		});
		// The opening title and cursor are set directly here rather than left to the page
		// listener.
		pager.setCurrentItem(selectTab);
		strip.getChildAt(selectTab).setSelected(true);
		cursor.setPosition(selectTab, 0);
	}
}
