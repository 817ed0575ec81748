/*
 * Shows projects grouped by their group index, with category headers and per-project countdowns.
 * setData cancels the old tickers and starts one for each upcoming project. It then sorts by
 * group, records where each group begins in sectionStarts, and posts message 1. The handler then
 * updates each project's count and redraws once a second. getView sizes the gaps between rows from
 * the category names of neighbouring rows. SectionIndexer and header ids both read from the same
 * sorted list and start table.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.zenvirio.mars.bean.ProjectBean;
import com.zenvirio.mars.bean.ProjectCategoryBean;
import com.zenvirio.mars.view.CountDownView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Projects sorted by group, with the start index of each group kept for fast scrolling and sticky
 * headers. Each upcoming project gets a countdown ticker, keyed by project id.
 */
public class ProjectListAdapter extends BaseAdapter implements SectionIndexer, StickyHeaderProvider {

    private Context context;
    private List<ProjectBean> projects = new ArrayList<ProjectBean>();
    private ItemRenderer renderer;
    /**
     * Shared with the renderer in getView so a row can find its project's ticker by id. It is
     * emptied and refilled on every setData.
     */
    private Map<String, CountDownView.Ticker> countDowns = new HashMap<String, CountDownView.Ticker>();

    private ProjectCategoryBean[] categories;
    /**
     * Holds the list position where each group run begins, trimmed to the number of runs by
     * setData.
     */
    public int[] sectionStarts;

    public ProjectListAdapter(Context context) {
        super();
        this.context = context;
        // Built once and reused for both item and header views.
        this.renderer = RendererFactory.create(context, new ProjectListRenderer(), null);
    }

    /**
     * categories must be non-null. Each project's group must be a valid index into it, and the
     * sorted list may hold at most categories.length group changes plus one run, or the start
     * table overflows.
     */
    public void setData(List<ProjectBean> projects, ProjectCategoryBean[] categories) {
        this.sectionStarts = new int[categories.length];
        this.categories = categories;

        List<ProjectBean> list = projects == null ? new ArrayList<ProjectBean>() : projects;

        // Old tickers are cancelled before the map is cleared, so none from the previous data is
        // dropped while still started.
        for (String key : countDowns.keySet()) {
            countDowns.get(key).cancel(true);
        }
        countDowns.clear();

        for (ProjectBean project : list) {
            if (ProjectListRenderer.isUpcoming(project)) {
                CountDownView.Ticker countDown = new CountDownView.Ticker();
                countDown.start(new CountDownView.CountDownItem[]{project});
                // Keyed by id, so projects that share a title keep a ticker each, and each
                // ticker is cancelled on the next setData.
                countDowns.put("" + project.id, countDown);
            }
        }

        // Sorts the caller's list in place. Collections.sort is stable, so projects in the same
        // group keep their incoming order.
        Collections.sort(list, new Comparator<ProjectBean>() {
            @Override
            public int compare(ProjectBean o1, ProjectBean o2) {
                return o1.group - o2.group;
            }
        });

        // Index 0 already holds 0 from the fresh array, so counting starts at one run. For
        // example, groups [0,0,1,2,2] record starts at 2 and 3, giving [0,2,3] after the trim. An
        // empty or one-item list keeps just [0].
        int sectionCount = 1;
        if (list.size() > 1) {
            for (int i = 1; i < list.size(); i++) {
                ProjectBean current = list.get(i);
                ProjectBean last = list.get(i - 1);
                if (current.group != last.group) {
                    sectionStarts[sectionCount++] = i;
                }
            }
        }
        sectionStarts = Arrays.copyOf(sectionStarts, sectionCount);
        this.projects = list;
        // Starts the once-a-second refresh loop in refreshHandler.
        this.refreshHandler.sendEmptyMessage(1);
    }

    @Override
    public int getCount() {
        return projects.size();
    }

    public ProjectBean getProject(int position) {
        return projects.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getProject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ProjectBean bean = getProject(position);
        View view = renderer.getItemView(convertView, container, bean, countDowns);

        // Depends on the renderer tagging each item view with a ProjectListRenderer.ItemHolder
        // whose itemLayout has margin layout params.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) ((ProjectListRenderer.ItemHolder) view.getTag()).itemLayout.getLayoutParams();
        String categoryName = categories[bean.group].categoryName;
        // At the first and last positions the neighbour lookup falls back to the row itself, so
        // the names compare equal there.
        String prevCategoryName = categories[getProject(position > 0 ? position - 1 : position).group].categoryName;
        String nextCategoryName = categories[getProject(position < (projects.size() - 1) ? position + 1 : position).group].categoryName;

        // Rows are grouped by category name, not group index. The first row of a name run gets no
        // top gap and later rows get 4dp. The last row of a run gets 25dp below, others 1dp. The
        // very last list row gets 1dp, since it is compared with itself.
        if (position == 0 || !categoryName.equals(prevCategoryName)) {
            p.topMargin = 0;
        } else {
            p.topMargin = DisplayUtils.dpToPx(context, 4.0F);
        }

        if (!categoryName.equals(nextCategoryName)) {
            p.bottomMargin = DisplayUtils.dpToPx(context, 25.0F);
        } else {
            p.bottomMargin = DisplayUtils.dpToPx(context, 1.0F);
        }
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup container) {
        return renderer.getHeaderView(convertView, container, getProject(position), categories);
    }

    public ProjectCategoryBean[] getCategories() {
        return categories;
    }

    @Override
    public Object[] getSections() {
        return getCategories();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Out-of-range section indexes are clamped to the first or last run, and an empty table
        // maps everything to position 0.
        if (sectionStarts.length == 0) {
            return 0;
        }
        if (sectionIndex >= sectionStarts.length) {
            sectionIndex = sectionStarts.length - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        return sectionStarts[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the run before the first start greater than the position. With starts [0,2,3],
        // position 2 stops at index 2 and returns 1, and position 4 passes every start and returns
        // 2.
        for (int i = 0; i < sectionStarts.length; i++) {
            if (position < sectionStarts[i]) {
                return i - 1;
            }
        }
        return sectionStarts.length - 1;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with the same group share one sticky header.
        return projects.get(position).group;
    }

    /**
     * Created with the no-argument constructor, it uses the Looper of the thread that builds the
     * adapter, and handleMessage runs there.
     */
    Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    boolean hasNextSecond = false;

                    for (int i = 0; i < projects.size(); i++) {
                        ProjectBean bean = projects.get(i);
                        // count is set one second below the gap between startTime and
                        // currentSystemTime, or to 0 once that gap is zero or negative.
                        long timeLeft = bean.startTime - bean.currentSystemTime;
                        if (timeLeft > 0) {
                            hasNextSecond = true;
                            bean.count = timeLeft - 1000;
                        } else {
                            bean.count = 0L;
                        }
                    }

                    notifyDataSetChanged();

                    // Another tick is posted only while some project still has a positive gap.
                    // Otherwise the loop stops until the next setData.
                    if (hasNextSecond) {
                        refreshHandler.sendEmptyMessageDelayed(1, 1000);
                    }

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
