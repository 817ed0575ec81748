package com.zenvirio.mars.projectlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.zenvirio.mars.R;
import com.zenvirio.mars.ui.fragment.projectlist.ProjectHasSellFragment;
import com.zenvirio.mars.view.RedCursorView;
import com.zenvirio.mars.view.XListView;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

/** The sold-out and repaid pages. */
public class SoldOutPagesTest extends ListPages {

	static XListView list(ProjectHasSellFragment f, int status) {
		for (Fragment c : f.getChildFragmentManager().getFragments())
			if (c.getArguments().getInt("status") == status)
				return (XListView) c.getView().findViewById(R.id.xListView);
		return null;
	}

	@Test
	public void pagesTabsCursorAndPagedLists() throws Exception {
		Bundle b = new Bundle();
		b.putInt("current", 1);
		ProjectHasSellFragment f = open(ProjectHasSellFragment.class, b);
		ViewPager pager = f.getView().findViewById(R.id.vp_has_sell);
		RadioButton sold = f.getView().findViewById(R.id.rbtn_has_sell);
		RadioButton paid = f.getView().findViewById(R.id.rbtn_has_pay);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(paid.isChecked() && !sold.isChecked());
		assertEquals("301 302 303", ids(list(f, 5)));

		// a quarter of a swipe back towards page 0
		pager.beginFakeDrag();
		pager.fakeDragBy(pager.getWidth() / 4f);
		Field pos = RedCursorView.class.getDeclaredField("position");
		pos.setAccessible(true);
		assertEquals(0.75f, (Float) pos.get(f.getView().findViewById(R.id.cursor)), 0.01f);
		pager.endFakeDrag();

		sold.performClick();
		settle();
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertTrue(paid.isChecked());
		pager.setCurrentItem(0);
		assertTrue(sold.isChecked());

		XListView l = list(f, 3);
		assertEquals("201 202 203 204 205 206 207 208 209 210", ids(l));
		bottom(l);
		assertEquals("201 202 203 204 205 206 207 208 209 210 211 212", ids(l));
		pull(l);
		assertEquals("201 202 203 204 205 206 207 208 209 210", ids(l));
		l.performItemClick(null, 2, 0);
		assertEquals(System.getProperty("mars.site.base") + "project/202", nextStarted().getDataString());
	}
}
