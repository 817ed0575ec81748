/*
 * An adapter for a paged list. Subclasses supply the row layout and a loadMore that requests a
 * page and reports to resultCallback, and this class keeps the rows and the last page number.
 * refresh and loadNextPage record the page they ask for in requestedPage, and onPageLoaded then
 * replaces or appends rows and moves pageNo forward. attach must be called before any load,
 * because both the callback and onPageLoaded stop the list's refresh and load-more indicators.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvirio.mars.view.XListView;

import java.util.ArrayList;
import java.util.List;

import luki.x.inject.content.InjectHolder;
import luki.x.task.AsyncResult;

/**
 * The rows of a paged list page, hosted by StoneListFragment2. loadMore(pageNo) asks for a page
 * with resultCallback: page 1 replaces the rows, later pages are appended.
 */
public abstract class BaseListFragment<T> extends BaseAdapter {

	protected XListView listView;
	protected List<T> items = new ArrayList<T>();
	/**
	 * The last page taken. It stays put when a later page comes back empty or null, so the next
	 * loadNextPage asks for that same page again.
	 */
	private int pageNo;
	private int requestedPage;

	protected AsyncTaskHandler.ResultCallback<List<T>> resultCallback = new AsyncTaskHandler.ResultCallback<List<T>>() {
		@Override
		public void onSuccess(List<T> data) {
			onPageLoaded(data);
		}

		@Override
		public void onComplete(AsyncResult<List<T>> ar) {
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};

	/** Called by the host page with its list and its arguments. */
	public void attach(XListView listView, Bundle args) {
		this.listView = listView;
		readArguments(args);
	}

	protected void readArguments(Bundle args) {
	}

	protected abstract int getLayoutRes();

	protected abstract void loadMore(int pageNo);

	public void refresh() {
		requestedPage = 1;
		loadMore(1);
	}

	public void loadNextPage() {
		requestedPage = pageNo + 1;
		loadMore(requestedPage);
	}

	protected void onPageLoaded(List<T> list) {
		if (requestedPage <= 1) {
			setItems(list);
		} else if (list != null) {
			items.addAll(list);
			notifyDataSetChanged();
		}
		// With pageNo 2, loadNextPage asks for page 3. A non-empty page 3 sets pageNo to 3, and an
		// empty one leaves it at 2. Page 1 is always taken, even when empty.
		if (requestedPage <= 1 || (list != null && !list.isEmpty())) {
			pageNo = requestedPage;
		}
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	public void setItems(List<? extends T> items) {
		// Copies into a fresh list, so later appends never change the caller's list; null becomes
		// an empty list.
		this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Inflates the layout, binds the item's fields into the views tagged with their names, then bindView. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false);
			// The holder is made once per inflated row and kept as the row's tag, so a recycled
			// row reuses it.
			convertView.setTag(new InjectHolder(convertView));
		}
		InjectHolder holder = (InjectHolder) convertView.getTag();
		holder.bind(getItem(position));
		bindView(holder, position);
		return convertView;
	}

	public void bindView(InjectHolder holder, int position) {
	}

	public void onItemClick(int position) {
	}

	public boolean onItemLongClick(int position) {
		return false;
	}

	public boolean isPullToRefreshEnabled() {
		return true;
	}

	public boolean isLoadMoreEnabled() {
		return true;
	}

	/** The image shown while the list is empty; 0 for none. */
	public int getEmptyImageRes() {
		return 0;
	}
}
