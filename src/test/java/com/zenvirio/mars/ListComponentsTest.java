/*
 * Robolectric tests of list adapters: the coupon rows of CheckedRedAdapter, sections built across
 * pages by SectionedListAdapter, the section mapping of RedbagSelectAdapter, and the empty state
 * and rows of WalletDetailFragment. The helpers build RedBean coupons and Row items whose section
 * number also serves as header id and whose views are plain TextViews labeled with the position or
 * the section.
 */
package com.zenvirio.mars;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvirio.mars.bean.ISectionBean;
import com.zenvirio.mars.bean.RedBean;
import com.zenvirio.mars.bean.WalletBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CheckedRedAdapter;
import unnamed.RedbagSelectAdapter;
import unnamed.SectionedListAdapter;
import unnamed.WalletDetailFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ListComponentsTest extends ScreenTest {

	@Test
	public void checkedRedAdapterBoundsAndStatusTexts() {
		CheckedRedAdapter adapter = new CheckedRedAdapter(null, app, 0);
		// Four coupons cover each bound case: both bounds, only an upper (minimum 0), only a lower
		// (maximum 0), and none; status 0, 1 and 2 select the plain title and two different
		// suffixes.
		adapter.setData(Arrays.asList(red(1000, 50000, 30, 90, 0), red(0, 50000, 0, 90, 1),
				red(5000, 0, 90, 0, 2), red(0, 0, 1, 0, 0)));
		// Amount 10.6 shows as "11", so the row rounds the amount to a whole number; the last
		// row's minimum term of 1 with maximum 0 reads the same as its zero investment bounds.
		String[] rows = {
				"券|11|投资金额: 1000 - 50000元|投资期限: 30 - 90天",
				"券(已使用)|11|投资金额: ≤ 50000元|投资期限: ≤ 90天",
				"券(已过期)|11|投资金额: ≥ 5000元|投资期限: ≥ 90天",
				"券|11|投资金额: 无限制|投资期限: 无限制" };
		for (int i = 0; i < rows.length; i++) {
			View row = adapter.getView(i, null, new FrameLayout(app));
			assertEquals(rows[i], text(row, R.id.coupon_title) + "|" + text(row, R.id.coupon_amount) + "|"
					+ text(row, R.id.coupon_content) + "|" + text(row, R.id.coupon_time_limit));
			assertEquals("抵扣券 适用标签: 精选理财", text(row, R.id.coupon_kind) + " " + text(row, R.id.coupon_tag));
		}
	}

	/**
	 * minInvest is a double yet shows as "1000", not "1000.0", beside the int maxInvest.
	 */
	private static RedBean red(double minInvest, int maxInvest, int minDue, int maxDue, int status) {
		RedBean red = new RedBean();
		red.title = "券";
		red.amount = 10.6;
		red.tag = "精选理财";
		red.minInvest = minInvest;
		red.maxInvest = maxInvest;
		red.minDue = minDue;
		red.maxDue = maxDue;
		red.status = status;
		return red;
	}

	@Test
	public void sectionedListAdapterRunsAcrossPages() {
		SectionedListAdapter<Row> adapter = new SectionedListAdapter<Row>();
		// Two appends act as two pages: sections 3,3 then 3,5,5,3 give six rows but three
		// sections, because the run of 3 across the page boundary merges while the later 3 starts
		// a new section.
		adapter.append(rows(3, 3));
		adapter.append(rows(3, 5, 5, 3));
		assertEquals(6, adapter.getCount());
		assertEquals(3, adapter.getSections().length);
		// getPositionForSection returns the section number stored at an index, not a row position:
		// indices 0, 1, 2 give 3, 5, 3, and out-of-range 9 and -1 both give 3, the value at either
		// end.
		assertEquals("3 5 3 3 3", adapter.getPositionForSection(0) + " " + adapter.getPositionForSection(1) + " "
				+ adapter.getPositionForSection(2) + " " + adapter.getPositionForSection(9) + " " + adapter.getPositionForSection(-1));
		// A position's header id is its row's section number: row 3 is in section 5.
		assertEquals(5, adapter.getHeaderId(3));
		ViewGroup parent = new FrameLayout(app);
		// Views come from the rows themselves: position 4 yields "row 4", and the header for
		// position 3 comes from that row's getHeaderView.
		assertEquals("row 4", ((TextView) adapter.getView(4, null, parent)).getText());
		assertEquals("section 5", ((TextView) adapter.getHeaderView(3, null, parent)).getText());
		adapter.clear();
		// append(null) adds nothing; after clear the sections start over, so sections 0 and 7 give
		// two entries and index 1 maps to 7.
		adapter.append(null);
		adapter.append(rows(0, 7));
		assertEquals(2, adapter.getSections().length);
		assertEquals(7, adapter.getPositionForSection(1));
	}

	private static List<Row> rows(int... sections) {
		List<Row> list = new ArrayList<Row>();
		for (int s : sections) {
			list.add(new Row(s));
		}
		return list;
	}

	/**
	 * Minimal ISectionBean whose views ignore convertView and are built anew on each call.
	 */
	static class Row implements ISectionBean {
		final int section;

		Row(int section) {
			this.section = section;
		}

		public int section() {
			return section;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView t = new TextView(parent.getContext());
			t.setText("row " + position);
			return t;
		}

		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			TextView t = new TextView(parent.getContext());
			t.setText("section " + section);
			return t;
		}
	}

	@Test
	public void redbagSelectAdapterSections() {
		RedbagSelectAdapter adapter = new RedbagSelectAdapter(app, Arrays.asList("a", "b", "c"));
		// Without section objects getSections is null, yet the mapping still answers: section
		// indices -1, 1 and 5 give position 0, positions 0 and 2 give section 1, and position 2
		// has header id 2.
		assertNull(adapter.getSections());
		assertEquals("0 0 0 1 1", adapter.getPositionForSection(-1) + " " + adapter.getPositionForSection(1) + " "
				+ adapter.getPositionForSection(5) + " " + adapter.getSectionForPosition(0) + " " + adapter.getSectionForPosition(2));
		assertEquals(2, adapter.getHeaderId(2));
		View row = adapter.getView(1, null, new FrameLayout(app));
		// Row 1's selection marker is visible without any prior selection call.
		assertEquals(View.VISIBLE, row.findViewById(R.id.selected_redbag).getVisibility());
	}

	@Test
	public void walletDetailShowsEmptyImageThenRows() {
		// Opened with no arguments, the fragment's list starts empty and shows its empty image.
		View page = open(WalletDetailFragment.class, null).getView();
		ImageView empty = (ImageView) page.findViewById(R.id.list_empty);
		assertEquals(R.drawable.empty_wallet_detail, shadowOf(empty.getDrawable()).getCreatedFromResId());
		assertEquals("empty list shows its image", View.VISIBLE, empty.getVisibility());
		ListView list = (ListView) page.findViewById(R.id.xListView);
		// The list wraps the fragment in a HeaderViewListAdapter because it carries a header, so
		// the fragment itself is reached as the wrapped adapter.
		WalletDetailFragment rows = (WalletDetailFragment) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(0, rows.getCount());
		// setItems with one row hides the empty image immediately.
		rows.setItems(Arrays.asList(new WalletBean()));
		assertEquals(View.GONE, empty.getVisibility());
		View row = rows.getView(0, null, list);
		// A new WalletBean with no fields set still renders "$ 20" in the view tagged with the
		// redMoney string.
		assertEquals("$ 20", ((TextView) row.findViewWithTag(app.getString(R.string.redMoney))).getText().toString());
	}
}
