/*
 * Builds a list page around an adapter object made from the Class stored under "LIST_ADAPTER".
 * That object also supplies the title, the empty image, the paging switches and the click
 * handling. initArguments creates it, initView attaches it to the XListView and routes refresh,
 * load-more and click events back to it, and loadData asks it to refresh. A data-set observer
 * keeps the empty image in step with the adapter's row count.
 */
package com.zenvirio.mars.ui.fragment.base;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.R;
import com.zenvirio.mars.view.XListView;

import luki.x.util.WidgetUtils;
import unnamed.BaseListFragment;
import unnamed.PageTitle;

/**
 * A list page: an XListView showing the rows of the BaseListFragment class named by
 * "LIST_ADAPTER", with pull-to-refresh and load-more as that class allows.
 */
public class StoneListFragment2 extends BaseFragment {

	private BaseListFragment<?> adapter;
	private XListView listView;
	private Bundle arguments;

	@Override
	protected void initArguments(Bundle arguments) {
		try {
			// newInstance needs a no-argument constructor; a missing key, a class that is not a
			// BaseListFragment or a failing constructor all end as IllegalArgumentException.
			adapter = (BaseListFragment<?>) ((Class<?>) arguments.getSerializable("LIST_ADAPTER")).newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("LIST_ADAPTER", e);
		}
		// The bundle is kept for adapter.attach in initView.
		this.arguments = arguments;
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_stone_list, container, false);
	}

	@Override
	protected void initView(View contentView) {
		listView = (XListView) findView(R.id.xListView);
		final ImageView empty = (ImageView) findView(R.id.list_empty);
		// An image resource of 0 means there is none: the layout's image is kept, and the observer
		// never shows it.
		if (adapter.getEmptyImageRes() != 0) {
			empty.setImageResource(adapter.getEmptyImageRes());
		}
		adapter.attach(listView, arguments);
		DataSetObserver emptyImage = new DataSetObserver() {
			@Override
			public void onChanged() {
				empty.setVisibility(adapter.getCount() == 0 && adapter.getEmptyImageRes() != 0 ? View.VISIBLE : View.GONE);
			}
		};
		adapter.registerDataSetObserver(emptyImage);
		// A list whose rows never change (a loadMore that loads nothing) shows its empty image too.
		emptyImage.onChanged();
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(adapter.isPullToRefreshEnabled());
		listView.setPullLoadEnable(adapter.isLoadMoreEnabled());
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				adapter.refresh();
			}

			@Override
			public void onLoadMore() {
				adapter.loadNextPage();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Whatever index WidgetUtils.a returns is used only inside 0 to getCount()-1, so
				// taps outside the data rows reach nothing.
				int item = WidgetUtils.a(listView, position);
				if (item >= 0 && item < adapter.getCount()) {
					adapter.onItemClick(item);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int item = WidgetUtils.a(listView, position);
				// An out-of-range row returns false, which leaves the long press unconsumed.
				return item >= 0 && item < adapter.getCount() && adapter.onItemLongClick(item);
			}
		});
	}

	@Override
	protected void loadData() {
		adapter.refresh();
	}

	@Override
	protected String getTitle() {
		// CommonActivity asks for the title before this page's onCreate made the adapter.
		PageTitle title = ((Class<?>) getArguments().getSerializable("LIST_ADAPTER")).getAnnotation(PageTitle.class);
		return title == null ? null : title.value();
	}
}
