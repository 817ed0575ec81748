/*
 * Tests of the list of one project status, reached by tapping "更多" on a group header. more builds
 * a one-project ProjectListAdapter so that its header carries the status and category. It then
 * taps the link and hosts the activity that starts. The test checks the title, the first page of
 * rows, the next page after scrolling to the end, and the refresh back to the first page. Finally
 * it checks that tapping a row opens the project and logs an event.
 */
package com.zenvirio.mars.projectlist;

import android.widget.FrameLayout;
import android.widget.ListView;

import com.zenvirio.mars.CommonActivity;
import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.ProjectBean;
import com.zenvirio.mars.bean.ProjectCategoryBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import unnamed.ProjectListAdapter;

import static org.junit.Assert.*;

/** The project list of a status, opened from a group header's "更多". */
public class ProjectListByStatusTest extends ListPages {

	/** Taps "更多" on the header of a group of the status and category; the page it opens. */
	CommonActivity more(int status, int category) {
		ProjectBean p = new ProjectBean();
		p.status = status;
		p.categoryId = category;
		ProjectCategoryBean c = new ProjectCategoryBean();
		c.categoryName = "往期";
		List<ProjectBean> l = new ArrayList<ProjectBean>();
		l.add(p);
		ProjectListAdapter a = new ProjectListAdapter(app);
		a.setData(l, new ProjectCategoryBean[] { c });
		// The header for position 0 is built in a throwaway parent; its link opens the page for
		// the project's status.
		click(a.getHeaderView(0, null, new FrameLayout(app)), R.id.project_list_header_item_more);
		return host(nextStarted());
	}

	@Test
	public void repaidAndSoldOutListsPagedAndTapOpensProject() {
		CommonActivity a = more(5, 3);
		assertEquals("已还款", text(a.getWindow().getDecorView(), R.id.title_text));
		assertEquals("301 302 303", ids((ListView) a.findViewById(R.id.xListView)));
		assertTrue(events().contains("event=77 "));

		a = more(3, 2);
		assertEquals("已售罄", text(a.getWindow().getDecorView(), R.id.title_text));
		ListView l = a.findViewById(R.id.xListView);
		assertEquals("201 202 203 204 205 206 207 208 209 210", ids(l));
		// Scrolling to the end appends the next page of two rows, and a pull refresh goes back to
		// the first ten.
		bottom(l);
		assertEquals("201 202 203 204 205 206 207 208 209 210 211 212", ids(l));
		pull(l);
		assertEquals("201 202 203 204 205 206 207 208 209 210", ids(l));
		// Position 3 holds project 203, as the opened URL shows.
		l.performItemClick(null, 3, 0);
		assertEquals(System.getProperty("mars.site.base") + "project/203", nextStarted().getDataString());
		assertTrue(events(), events().matches("(?s).*event=27 .*extra=203.*"));
	}
}
