/*
 * Shows the projects of one status, fetched page by page through Task.moreProject into a list that
 * the fragment and ProjectAdapter share. initView makes the first request. A pull on the XListView
 * runs onRefresh, which starts again at page 1. ScrollListener, which XListView forwards scroll
 * events to, asks for the next page when scrolling stops at the last row. The refreshes counter
 * and the refreshing flag decide whether a reply replaces the rows, extends them or is dropped,
 * and onComplete always resets the list's header and footer. A tapped row opens its project.
 */
package com.zenvirio.mars.ui.fragment.projectlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.ProjectBean;
import com.zenvirio.mars.net.task.Task;
import com.zenvirio.mars.view.XListView;

import java.util.ArrayList;
import java.util.List;

import luki.x.task.AsyncResult;
import luki.x.util.WidgetUtils;

import unnamed.ProjectNavigator;
import unnamed.AsyncTaskHandler;
import unnamed.DisplayUtils;
import unnamed.ProjectListRenderer;

/**
 * Paged project list for the "status" given in the arguments. Pull-to-refresh reloads page 1, and
 * stopping at the last row loads the next page.
 */
public class SingleProjectFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    /**
     * status is sent unchanged with every page request.
     */
    private int status;
    XListView listView;
    /**
     * page is the number of the last page requested, starting at 1.
     */
    private int page;
    /**
     * Set by onRefresh and read by loadProjects to choose between a new list and the current one.
     */
    private boolean refreshing;
    /** Counts the refreshes, so a page asked for before the last one is dropped when it comes. */
    private int refreshes;
    /**
     * Null until the first load; after that, this same object is handed to the adapter.
     */
    private List<ProjectBean> items = null;
    private ProjectAdapter adapter;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_view,null);
    }

    @Override
    protected void initArguments(Bundle bundle) {
        super.initArguments(bundle);
        // A missing "status" reads as 0.
        status = bundle.getInt("status");
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Reset here so that a recreated view does not start in refresh mode.
        refreshing = false;
        listView = (XListView) view.findViewById(R.id.xListView);
        adapter = new ProjectAdapter();
        listView.setAdapter(adapter);
        // Load-more on the XListView stays at its default of off, so its footer is hidden and its
        // own onLoadMore never fires; paging comes from ScrollListener instead.
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // refreshing makes loadProjects start a new list, so page 1 replaces the rows
                // instead of being appended.
                refreshing = true;
                refreshes++;
                page = 1;
                loadProjects(page);
            }

            @Override
            public void onLoadMore() {
            }
        });
        // XListView stores this listener and forwards scroll events to it after its own check.
        listView.setOnScrollListener(new ScrollListener());
        listView.setOnItemClickListener(this);

        page = 1;
        loadProjects(page);
    }


    // 请求服务器的项目数据
    private void loadProjects(int pageNo) {
        // A new list is made on the first load or a refresh. Otherwise each page is appended to
        // the same list the adapter holds.
        if (this.items == null || refreshing) {
            this.items = new ArrayList<ProjectBean>();
        }
        // Snapshot of refreshes, compared in onSuccess: page 2 is asked for with refreshes 0, a
        // pull then makes it 1, and the late page 2 reply sees 0 != 1 and is dropped.
        final int refresh = refreshes;

        Task.moreProject(new AsyncTaskHandler<List<ProjectBean>>(context), status,
                pageNo, new AsyncTaskHandler.ResultCallback<List<ProjectBean>>(){

                    @Override
                    public void onSuccess(List<ProjectBean> data) {
                        if (data != null && refresh == refreshes) {
                            // refreshing is cleared only when data arrives. After null data the
                            // next load also starts a new list.
                            refreshing = false;
                            items.addAll(data);
                            adapter.setItems(items);
                        }
                    }

                    @Override
                    public void onComplete(AsyncResult data) {
                        super.onComplete(data);
                        // Runs after every request, whether it succeeded or failed.
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        int pos = WidgetUtils.a(listView, position);
        // The mapped position is range-checked, so clicks outside the data rows do nothing.
        if (pos >= 0 && pos < adapter.getCount()) {
            ProjectBean project = (ProjectBean) adapter.getItem(pos);
            ProjectNavigator.openProject(context, project);
        }
    }


    // 滑到底部时加载下一页
    class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Each stop on the last row raises page and requests it, even when the previous page
            // returned no data.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                page++;
                loadProjects(page);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

    }

    class ProjectAdapter extends BaseAdapter {

        /**
         * Holds the same list object as the fragment, so appended pages show after
         * notifyDataSetChanged.
         */
        private List<ProjectBean> items = null;


        public void setItems(List<ProjectBean> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // A null list, before the first reply, counts as zero rows.
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public Object getItem(int position) {
            // position must lie in 0 to getCount()-1; onItemClick checks this before calling.
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift whenever rows change.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ProjectBean pb = (ProjectBean) getItem(position);
            // A new ProjectListRenderer is made on every bind, and the holder is read from the tag
            // of the view it returns.
            ProjectListRenderer renderer = new ProjectListRenderer();
            View view = renderer.getItemView(convertView, parent, pb, null);
            ProjectListRenderer.ItemHolder holder = (ProjectListRenderer.ItemHolder) view.getTag();
            ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) holder.itemLayout.getLayoutParams();
            // The margin is set on every bind and converted for screen density, e.g. 10 dp is 20
            // px at density 2.
            lps.topMargin = DisplayUtils.dpToPx(context, 10.0F);
            holder.itemLayout.setLayoutParams(lps);
            return view;
        }
    }

}
