/*
 * Lists sold-out projects as pages from the base list fragment. The project type comes from the
 * _TYPE argument, and pages are fetched through Task.moreProject with the base resultCallback.
 * Rows are drawn by a ProjectListRenderer. A click opens the project with the context captured in
 * getView and logs a statistics event.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.ProjectBean;
import com.zenvirio.mars.bean.StatisticBean;
import com.zenvirio.mars.net.task.Task;

import java.util.ArrayList;
import java.util.List;

@PageTitle("已售罄")
public class ProjectListFragment extends BaseListFragment<ProjectBean> {

    private int projectType;

    private Context context;

    private AsyncTaskHandler<List<ProjectBean>> loader;

    @Override
    public void setItems(List<? extends ProjectBean> items) {
        // A null page becomes an empty list, so the base class never receives null.
        super.setItems(items == null ? new ArrayList<ProjectBean>() : items);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_project_list_item;
    }

    @Override
    public boolean isPullToRefreshEnabled() {
        return true;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected void loadMore(int pageNo) {
        // The loader is created on first use from the list view's context and reused for later
        // pages.
        if (loader == null) {
            loader = new AsyncTaskHandler<List<ProjectBean>>(listView.getContext());
        }
        Task.moreProject(loader, projectType, pageNo, resultCallback);
    }

    @Override
    public void onItemClick(int position) {
        ProjectBean project = getItem(position);
        // Uses the context taken from the container during getView, so it depends on a row having
        // been drawn first.
        ProjectNavigator.openProject(context, project);

        StatisticBean.onEvent("27", "1", project.id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        if (context == null) {
            context = container.getContext();
        }
        // A new renderer is made for every row, and the ticker map is null, so these rows get no
        // countdown tickers.
        return new ProjectListRenderer().getItemView(convertView, container, getItem(position), null);
    }

    @Override
    public void readArguments(Bundle args) {
        projectType = args.getInt("_TYPE");
    }
}
