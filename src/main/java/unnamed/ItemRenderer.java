/*
 * Contract for drawing a project list: one method builds a project row given the shared map of
 * countdown tickers, the other builds a group header for a project from the category array; both
 * receive a recycled convertView.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.zenvirio.mars.bean.ProjectBean;
import com.zenvirio.mars.bean.ProjectCategoryBean;
import com.zenvirio.mars.view.CountDownView;

import java.util.Map;

/**
 * Draws the project rows and group headers of a project list.
 */
public interface ItemRenderer {

	View getItemView(View convertView, ViewGroup parent, ProjectBean bean, Map<String, CountDownView.Ticker> tickers);

	View getHeaderView(View convertView, ViewGroup parent, ProjectBean bean, ProjectCategoryBean[] categories);
}
