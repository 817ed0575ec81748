/*
 * Adapter contract for grouped rows: getHeaderId assigns each position to a group, and
 * getHeaderView builds the header of the group that a position belongs to.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter whose rows are grouped under headers; rows with the same header id share one.
 */
public interface StickyHeaderProvider {

	View getHeaderView(int position, View convertView, ViewGroup container);

	long getHeaderId(int position);
}
