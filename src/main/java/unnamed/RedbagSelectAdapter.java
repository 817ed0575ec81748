/*
 * Rows and headers for picking a red packet. Each call inflates a fresh row and a fresh header,
 * and the row's selected_redbag image is made visible. The item list only sets the row count and
 * getItem, since rows do not read their item. Section lookups use a fixed two-entry start table.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.zenvirio.mars.R;

import java.util.List;

public class RedbagSelectAdapter extends BaseAdapter implements SectionIndexer, StickyHeaderProvider {

    private Context context;
    /**
     * Both sections start at position 0.
     */
    private int sectionStarts[] = new int[]{0,0};
    private List items;
    public RedbagSelectAdapter(Context context,List items) {
        super();
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The passed-in view is not reused, so each row costs a new inflation.
        view = LayoutInflater.from(context).inflate(R.layout.red_item_fragment,null);
        ((ImageView) view.findViewById(R.id.selected_redbag)).setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        view = LayoutInflater.from(context).inflate(R.layout.fragment_redbag_selected,null);
        return view;
    }

    @Override
    public long getHeaderId(int i) {
        // Each position has its own header id, so every row gets a header of its own.
        return i;
    }


    @Override
    public Object[] getSections() {
        // Returns null for the section objects. Position lookups use only sectionStarts.
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // With starts [0,0], any section index clamps to a value of 0.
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
        // With both starts 0, no position below 0 can occur in a list, so every row reports
        // section 1.
        for (int i = 0; i < sectionStarts.length; i++) {
            if (position < sectionStarts[i]) {
                return i - 1;
            }
        }
        return sectionStarts.length - 1;
    }
}
