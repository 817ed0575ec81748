/*
 * Tests of the page that lists the projects a coupon can be used on. ListPages.suitable opens the
 * page with a coupon built from JSON fields. card joins the coupon card's texts with bars, and bg
 * reads which drawable a view's background came from. Three coupons cover the main cases: a usable
 * rate coupon, a used amount coupon and an expired cash coupon. For each, the test checks the card
 * text, the grey backgrounds of unusable coupons and which projects are listed. A last case edits
 * the server's data so that no project fits.
 */
package com.zenvirio.mars.projectlist;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zenvirio.mars.R;

import org.junit.Test;

import java.lang.reflect.Field;

import stubserver.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The projects that fit a coupon. */
public class CouponProjectsTest extends ListPages {

	/** The coupon card's texts. */
	String card() {
		return text(page, R.id.coupon_title) + "|" + text(page, R.id.coupon_amount) + text(page, R.id.coupon_unit)
				+ "|" + text(page, R.id.coupon_use) + "|" + text(page, R.id.coupon_tag) + "|" + text(page, R.id.coupon_details);
	}

	int bg(int id) {
		// Resource id that the background drawable was created from, compared with drawable ids in
		// the test.
		return shadowOf(page.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void cardsFittingProjectsAndTap() throws Exception {
		login();
		// The coupon's limits appear in the details line, and the expiry comes from the fixed
		// expireTime that suitable adds.
		ListView l = suitable("id:501,title:'新手加息券',categoryId:1,interestRate:1.5,minInvest:1000,maxInvest:50000,minDue:7,tag:'全部产品'");
		assertEquals("新手加息券|1.50%|立即使用|适用标签: 全部产品|产品期限≥7天，投资金额1000-50000元\n有效期至2025-12-31", card());
		assertEquals(R.drawable.bg_redbag_yellow, bg(R.id.coupon_background));
		assertEquals("101 102 103 104", ids(l));
		// Position 3 holds project 102, because the adapter's positions include the header rows;
		// the tap opens that project with the coupon id as a query parameter.
		l.performItemClick(null, 3, 0);
		assertEquals(System.getProperty("mars.site.base") + "project/102?coupon=501", nextStarted().getDataString());
		assertTrue(events().contains("event=check"));

		// Status 1 marks the coupon as used in the title and the button; its 30 to 90 day range
		// limits the list to projects 102 and 103.
		l = suitable("id:503,title:'10元抵扣券',categoryId:2,amount:10,minInvest:1000,minDue:30,maxDue:90,tag:'精选理财',status:1");
		assertEquals("10元抵扣券(已使用)|10元|已使用|适用标签: 精选理财|产品期限30-90天，投资金额≥1000元\n有效期至2025-12-31", card());
		assertEquals(R.drawable.bg_redbag_rebate_grey, bg(R.id.coupon_icon));
		assertEquals(R.drawable.bg_redbag_grey, bg(R.id.coupon_background));
		assertEquals("102 103", ids(l));

		// Status 2 is expired; with no tag given, the tag text stays empty.
		l = suitable("id:504,title:'8元现金券',categoryId:4,amount:8,status:2");
		assertEquals("8元现金券(已过期)|8元|已过期||有效期至2025-12-31", card());
		assertEquals(R.drawable.bg_redbag_cash_grey, bg(R.id.coupon_icon));
		assertEquals(R.drawable.bg_redbag_grey, bg(R.id.coupon_background));

		// a coupon for projects longer than any on sale
		Field data = ApiServer.class.getDeclaredField("data");
		data.setAccessible(true);
		((JSONObject) data.get(server)).getJSONArray("users").getJSONObject(0).getJSONArray("coupons")
				.getJSONObject(4).put("minDue", 400);
		l = suitable("id:505,title:'加息券 2%',categoryId:1,interestRate:2,minInvest:10000,minDue:400");
		assertEquals(View.VISIBLE, page.findViewById(R.id.lin_no_project).getVisibility());
		assertEquals("", ids(l));
	}
}
