// Stand-in for the luki.x library's WidgetUtils: maps a ListView click position to a data position
// by taking off the header rows.
package luki.x.util;

import android.widget.ListView;

public final class WidgetUtils {

    private WidgetUtils() {
    }

    public static int a(ListView list, int position) {
        return list == null ? position : position - list.getHeaderViewsCount();
    }
}
