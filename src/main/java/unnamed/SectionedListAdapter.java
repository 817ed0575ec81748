/*
 * Keeps a growing list of beans that draw their own rows and headers, plus a table of section
 * runs. append adds a page, starting a new run whenever an item's section differs from the one
 * before, across page boundaries too. clear resets both the items and the runs. Header ids come
 * from each bean's section, and the SectionIndexer methods read the run table.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.zenvirio.mars.bean.ISectionBean;

import java.util.ArrayList;
import java.util.List;

public class SectionedListAdapter<T extends ISectionBean> extends BaseAdapter implements SectionIndexer, StickyHeaderProvider {

    /**
     * Maps each run's ordinal (0, 1, 2…) to the section value of that run, not to a list position.
     */
    private SparseIntArray sectionStarts = new SparseIntArray();
    private List<T> items = new ArrayList<T>();

    public void clear() {
        sectionStarts.clear();
        items.clear();
    }

    public void append(List<? extends T> list) {
        if (list == null) {
            list = new ArrayList<T>();
        }
        // The first run is seeded from the first item of the first non-empty page.
        if (items.isEmpty() && !list.isEmpty()) {
            sectionStarts.put(0, list.get(0).section());
        }
        // The scan continues from the last stored run's section. For example, with runs {0:5},
        // appending sections [5,5,7,5] adds {1:7} and {2:5}, so a section seen again starts a new
        // run. With no runs stored, SparseIntArray.get returns its default 0.
        int runCount = sectionStarts.size();
        int section = sectionStarts.get(runCount - 1);
        for (T item : list) {
            int current = item.section();
            if (current != section) {
                sectionStarts.put(runCount++, current);
                section = current;
            }
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ISectionBean getBean(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ISectionBean bean = getBean(position);
        return bean.getView(position, convertView, container);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup container) {
        return getBean(position).getHeaderView(position, convertView, container);
    }

    public String[] getSectionTitles() {
        // The array's length equals the run count, and no entries are filled in.
        return new String[sectionStarts.size()];
    }

    @Override
    public Object[] getSections() {
        return getSectionTitles();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // The index is clamped into the stored runs, and the stored section value for that run is
        // returned.
        if (sectionStarts.size() == 0) {
            return 0;
        }
        if (sectionIndex >= sectionStarts.size()) {
            sectionIndex = sectionStarts.size() - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        return sectionStarts.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Compares the position against the stored section values and returns the run before the
        // first value greater than it. If none is greater, it returns the last run.
        for (int i = 0; i < sectionStarts.size(); i++) {
            if (position < sectionStarts.get(i)) {
                return i - 1;
            }
        }
        return sectionStarts.size() - 1;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose beans report the same section share one sticky header.
        return getBean(position).section();
    }
}
