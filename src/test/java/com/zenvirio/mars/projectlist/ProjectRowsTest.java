/*
 * Tests of how ProjectListRenderer binds project rows and group headers, and of
 * ProjectListAdapter's timers and sections. row binds a project from JSON into the reused row
 * field, the way a list recycles views, and joins the visible texts. shown and full read single
 * views of that row. novice opens the coupon 501 projects page and unwraps its adapter for the
 * timer and section tests. Because row and parent carry over between calls, the order of calls
 * inside a test matters.
 */
package com.zenvirio.mars.projectlist;

import android.content.Intent;
import android.provider.AlarmClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.ProjectBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.ProjectListAdapter;
import unnamed.ProjectListRenderer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The project rows and the grouped list. */
public class ProjectRowsTest extends ListPages {

	/**
	 * Parent the rows inflate into; novice replaces it with the real list.
	 */
	ViewGroup parent;
	/**
	 * Row view reused by every row call, as a list recycles its views.
	 */
	View row;

	/** Binds the project (JSON fields) into the last row, as a list recycles it; returns the row's texts. */
	String row(String json) {
		if (parent == null) parent = new FrameLayout(app);
		row = new ProjectListRenderer().getItemView(row, parent, JSON.parseObject("{" + json + "}", ProjectBean.class), null);
		// Joins the percent sold, the rate, the subsidy, two tags, the new-user tag and the full
		// mark, in that order.
		return shown(R.id.project_list_buy_rate) + "|" + shown(R.id.project_list_item_rate) + "|" + shown(R.id.x_count)
				+ "|" + shown(R.id.tv_tag_1) + "|" + shown(R.id.tv_tag_2) + "|" + shown(R.id.project_list_item_tag)
				+ "|" + (row.findViewById(R.id.project_list_item_full).getVisibility() == View.VISIBLE ? "full" : "");
	}

	/** The view's text, or "-" when it is not shown. */
	String shown(int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE ? text(row, id) : "-";
	}

	/** The image of the sold-out / repaid mark. */
	int full() {
		return shadowOf(((ImageView) row.findViewById(R.id.project_list_item_full)).getDrawable()).getCreatedFromResId();
	}

	/** Percent rounding, the rate less the subsidy, closed rows, tags (also on a recycled row), wallet and H5 rows. */
	@Test
	public void rowRules() {
		// Percent rounds half up, except that a share above 0 shows at least 1 and a share below
		// 100 never shows 100: 0.3 gives 1, 45.49 gives 45, 45.5 gives 46, 99.9 gives 99.
		assertEquals("1", row("percent:0.3,status:2").split("\\|")[0]);
		assertEquals("45", row("percent:45.49,status:2").split("\\|")[0]);
		assertEquals("46", row("percent:45.5,status:2").split("\\|")[0]);
		assertEquals("99", row("percent:99.9,status:2").split("\\|")[0]);
		assertEquals("100", row("percent:100,status:2").split("\\|")[0]);
		// The rate shown is userInterest less the subsidy, 8.5 - 1.2 = 7.30%. Only the first two
		// title tags show, and newPreferential 5 adds the new-user tag.
		assertEquals("50|7.30%|1.20%|a|b|新手+5%|", row("percent:50,status:2,userInterest:8.5,userPlatformSubsidy:'1.2',"
				+ "titleTag:['a','b','c'],newPreferential:5"));
		// Status 3 shows the full mark and the subsidy without a percent sign. The second tag,
		// shown in the previous binding, is hidden again on the recycled row, and -1 empties the
		// new-user tag.
		assertEquals("100|7.30%|1.20|a|-||full", row("percent:100,status:3,userInterest:8.5,userPlatformSubsidy:'1.2',"
				+ "titleTag:['a'],newPreferential:-1"));
		assertEquals(R.drawable.tag_full, full());
		// A zero subsidy hides the subsidy view, and status 5 switches the mark to the repaid
		// image.
		assertEquals("100|8.00%|-|-|-||full", row("percent:100,status:5,userInterest:8,userPlatformSubsidy:'0',newPreferential:-1"));
		assertEquals(R.drawable.tag_repayment, full());
		// Id -1 is the wallet row, which has its own fixed texts.
		row("id:-1,title:'钱包',status:2,newPreferential:-1");
		assertEquals("钱包|一元起存   随存随取|立即购买", text(row, R.id.project_list_item_name) + "|"
				+ text(row, R.id.project_list_item_leave_time_name) + "|" + text(row, R.id.project_detail_right_now));
		// An H5 row hides the detail layout and loads a web page for the project id into the
		// holder's WebView.
		row("id:105,status:2,isH5:1,newPreferential:-1");
		assertEquals(View.INVISIBLE, row.findViewById(R.id.project_list_item_detail_layout).getVisibility());
		WebView web = ((ProjectListRenderer.ItemHolder) row.getTag()).itemWebView;
		assertEquals("https://wap.finance.example/AppBlock/plist/id/105", shadowOf(web).getLastLoadedUrl());
		row("id:105,status:2,isH5:1,newPreferential:-1");
		// Binding the same id again keeps the loaded WebView, while a different id destroys it.
		assertSame(web, ((ProjectListRenderer.ItemHolder) row.getTag()).itemWebView); // the same page stays
		row("id:106,status:2,isH5:1,newPreferential:-1");
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	/** The adapter of the projects that fit coupon 501 (novice project 101, then 102..104). */
	ProjectListAdapter novice() throws InterruptedException {
		login();
		// The same coupon as in CouponProjectsTest, so novice project 101 comes first.
		ListView l = suitable("id:501,categoryId:1,interestRate:1.5,minInvest:1000,maxInvest:50000,minDue:7");
		parent = l;
		// Unwrapping the HeaderViewListAdapter makes position 0 the first project, without header
		// offsets.
		return (ProjectListAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	/** Seconds of a countdown text such as "01时 29分 58秒". */
	static int secs(CharSequence t) {
		// Splits on runs of non-digits, so the text must start with a digit for f[0] to be the
		// hours.
		String[] f = t.toString().split("\\D+");
		return Integer.parseInt(f[0]) * 3600 + Integer.parseInt(f[1]) * 60 + Integer.parseInt(f[2]);
	}

	static View dialog(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** The countdown of the novice project runs each second; its reminder asks leave, then sets an alarm. */
	@Test
	public void countdownAndSaleReminder() throws Exception {
		ProjectListAdapter a = novice();
		row = a.getView(0, null, parent);
		// The countdown is recomputed each second: rebinding after 1000 ms shows exactly one
		// second less.
		int s = secs(text(row, R.id.xt_js));
		wait(1000);
		row = a.getView(0, null, parent);
		assertEquals(s - 1, secs(text(row, R.id.xt_js)));
		assertEquals("开售提醒", shown(R.id.tv_remind));

		click(row, R.id.tv_remind);
		assertEquals("示例应用想要访问您的闹钟|允许|不允许", ((TextView) dialog(R.id.dialog_title)).getText() + "|"
				+ ((TextView) dialog(R.id.dialog_confirm)).getText() + "|" + ((TextView) dialog(R.id.dialog_cancel)).getText());
		// The first confirm only moves the dialog to its second step, with the title hidden and
		// the dialog still showing; the second confirm closes it and starts the alarm intent.
		dialog(R.id.dialog_confirm).performClick();
		assertNull(nextStarted());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, dialog(R.id.dialog_title).getVisibility());
		dialog(R.id.dialog_confirm).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent alarm = nextStarted();
		assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
		assertEquals("新手专享 第18期 即将开售", alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(a.getProject(0).startTime);
		// The alarm is set to the hour and minute of the project's start time in local time.
		assertEquals(c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE),
				alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1) * 60 + alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
		wait(1000);
		// A second later the rebound row shows the subscribed state.
		assertEquals("已订阅", text(a.getView(0, null, parent), R.id.tv_remind));
		// a row of a project not subscribed to, reused for the subscribed one and back
		ProjectBean other = JSON.parseObject("{id:999,isCountdown:1,count:3600000,canSubscribe:1,status:2}", ProjectBean.class);
		// Binding the subscribed project into a row made for another project still shows it as
		// subscribed with no click listener; binding the other project back clears the background
		// left by that state.
		row = a.getView(0, new ProjectListRenderer().getItemView(null, parent, other, null), parent);
		assertEquals("已订阅", shown(R.id.tv_remind));
		assertFalse(row.findViewById(R.id.tv_remind).hasOnClickListeners());
		row = new ProjectListRenderer().getItemView(row, parent, other, null);
		assertNull(row.findViewById(R.id.tv_remind).getBackground());

		// a project 2.5 s before its start: the countdown runs down, then the row shows as on sale
		a.setData(new ArrayList<ProjectBean>(java.util.Collections.singletonList(JSON.parseObject(
				"{isCountdown:1,currentSystemTime:0,startTime:2500,status:2}", ProjectBean.class))), a.getCategories());
		settle();
		row = a.getView(0, null, parent);
		// 2.5 s shows as 1 s, then 0 s a second later; one more second swaps the countdown part
		// for the on-sale part.
		assertEquals(1, secs(shown(R.id.xt_js)));
		wait(1000);
		row = a.getView(0, null, parent);
		assertEquals(0, secs(shown(R.id.xt_js)));
		wait(1000);
		row = a.getView(0, null, parent);
		assertEquals(View.GONE, row.findViewById(R.id.ll_tj).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_pt).getVisibility());
	}

	/** Sections of the list (groups 0 and 1 of four categories); "更多" only on sold-out / repaid headers. */
	@Test
	public void groupHeadersAndSectionIndex() throws Exception {
		ProjectListAdapter a = novice();
		// Position 0 is section 0 and positions 1 to 3 are section 1. getPositionForSection
		// clamps: 9 gives 1, the start of the last section, and -1 gives 0.
		assertEquals(0, a.getSectionForPosition(0));
		assertEquals(1, a.getSectionForPosition(1));
		assertEquals(1, a.getSectionForPosition(3));
		assertEquals(1, a.getPositionForSection(1));
		assertEquals(1, a.getPositionForSection(9));
		assertEquals(0, a.getPositionForSection(-1));

		ProjectBean p = new ProjectBean();
		p.status = 3;
		p.categoryId = 2;
		p.group = 2;
		// A header built straight from the renderer for status 3 shows the sold-out name with a
		// working "更多" link.
		View h = new ProjectListRenderer().getHeaderView(null, parent, p, a.getCategories());
		assertEquals("已售罄|更多", text(h, R.id.project_list_header_item_name) + "|" + text(h, R.id.project_list_header_item_more));
		assertEquals(View.GONE, h.findViewById(R.id.iv_star_left).getVisibility());
		assertTrue(h.findViewById(R.id.project_list_header_item_more).hasOnClickListeners());
		// Reusing that view for group 0 resets it to the new-user header: the star shows, the
		// right text changes and the link's click listener is removed.
		h = a.getHeaderView(0, h, parent);
		assertEquals("新手专享|新用户首投专享", text(h, R.id.project_list_header_item_name) + "|" + text(h, R.id.project_list_header_item_more));
		assertEquals(View.VISIBLE, h.findViewById(R.id.iv_star_left).getVisibility());
		assertFalse(h.findViewById(R.id.project_list_header_item_more).hasOnClickListeners());
	}
}
