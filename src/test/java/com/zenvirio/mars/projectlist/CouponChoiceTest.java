/*
 * Tests of the coupon chooser for a 6000 investment in a 90-day project. choose opens
 * RedbagSelectedFragment with the project, the amount and the id of the coupon already chosen. row
 * renders an adapter row into a summary of its amount, unit, highlight and chosen mark. The test
 * checks the list order, which coupons fit this investment, the result the page returns, clearing
 * a choice, the rule link, and pull-to-refresh. For the refresh it changes the stub server's
 * coupon data through reflection.
 */
package com.zenvirio.mars.projectlist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.ProjectBean;
import com.zenvirio.mars.ui.fragment.RedbagSelectedFragment;

import org.junit.Test;

import java.lang.reflect.Field;

import stubserver.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a coupon for an investment of 6000 in project 103 (90 days). */
public class CouponChoiceTest extends ListPages {

	/**
	 * Coupon list of the page last opened by choose.
	 */
	ListView list;

	Activity choose(int selected) {
		Bundle b = new Bundle();
		b.putSerializable("data", JSON.parseObject("{id:103,duration:90,status:2}", ProjectBean.class));
		b.putString("money", "6000");
		// "position" carries the id of the chosen coupon, 0 for none, as choose(502) shows.
		b.putInt("position", selected);
		BaseFragment f = open(RedbagSelectedFragment.class, b);
		page = f.getView();
		list = page.findViewById(R.id.recorder);
		wait(100);
		return f.getActivity();
	}

	/** The row of list position p: its amount, unit, whether it is highlighted and whether it is the chosen one. */
	String row(int p) {
		// Builds a fresh view for position p rather than reading an on-screen row, so no layout
		// pass is needed.
		View r = list.getAdapter().getView(p, null, list);
		return text(r, R.id.coupon_amount) + text(r, R.id.coupon_unit)
				+ (shadowOf(r.findViewById(R.id.coupon_center).getBackground()).getCreatedFromResId() == R.color.ff534c ? " usable" : "")
				+ (shadowOf(((android.widget.ImageView) r.findViewById(R.id.coupon_selected)).getDrawable()).getCreatedFromResId() == R.mipmap.icon_selected ? " chosen" : "");
	}

	@Test
	public void orderChoiceClearAndReload() throws Exception {
		login();
		Activity a = choose(0);
		assertEquals("501 502 505", ids(list));
		assertEquals("1.50% usable", row(1));
		assertEquals("50元 usable", row(2));
		// The 2.00% coupon is not highlighted, and tapping it leaves the page open; tapping the
		// highlighted 50 coupon returns it and finishes.
		assertEquals("2.00%", row(3));
		list.performItemClick(null, 3, 0);
		assertFalse(a.isFinishing());
		list.performItemClick(null, 2, 0);
		assertTrue(a.isFinishing());
		Bundle r = shadowOf(a).getResultIntent().getExtras();
		// The result carries the coupon's minimum investment, amount, id, category and rate, which
		// is 0.0 for this amount coupon.
		assertEquals("5000 50 502 2 0.0", r.getInt("min") + " " + r.getInt("money") + " " + r.getString("result") + " "
				+ r.getInt("categoryId") + " " + r.getString("interestRate"));

		a = choose(502);
		assertEquals("50元 usable chosen", row(2));
		// Tapping the coupon that is already chosen returns no id, which clears the choice.
		list.performItemClick(null, 2, 0);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getResultIntent().getStringExtra("result"));

		choose(0);
		page.findViewById(R.id.title_right_text).performClick();
		assertEquals("https://wap.finance.example/client/rule", nextStarted().getDataString());
		pull(list);
		assertEquals("501 502 505", ids(list));
		// every coupon used meanwhile: the next pull finds none
		Field data = ApiServer.class.getDeclaredField("data");
		data.setAccessible(true);
		for (Object c : ((JSONObject) data.get(server)).getJSONArray("users").getJSONObject(0).getJSONArray("coupons"))
			((JSONObject) c).put("status", 1);
		pull(list);
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_no_network).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}
}
