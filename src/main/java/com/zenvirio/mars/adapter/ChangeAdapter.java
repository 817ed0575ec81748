/*
 * Pager adapter over a fixed list of views that are already built. Each page is its view, which is
 * added to the pager when shown and removed when dropped.
 */
package com.zenvirio.mars.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of a pager, one view each.
 */
public class ChangeAdapter extends PagerAdapter {

	private final List<? extends View> views;

	public ChangeAdapter(List<? extends View> views, Context context) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The view itself is the key that instantiateItem returns, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so destroyItem must remove it before it is added again.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
