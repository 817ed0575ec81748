package com.zenvirio.mars.projectlist;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvirio.mars.CommonActivity;
import com.zenvirio.mars.R;
import com.zenvirio.mars.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

/** The system messages, opened from the account page's "个人消息". */
public class SystemMessagesTest extends ListPages {

	ListView list;

	/** Row p's title and text, with "|grey" when it is greyed. */
	String row(int p) {
		View r = list.getAdapter().getView(p, null, list);
		TextView t = r.findViewWithTag("title");
		return t.getText() + "|" + ((TextView) r.findViewWithTag("descDisplay")).getText()
				+ (t.getCurrentTextColor() == 0xffcccccc ? "|grey" : "");
	}

	@Test
	public void pagedGreyedReadOnTapAndKept() {
		login();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		m.findViewById(R.id.rl_mesage).performClick();
		Intent i = nextStarted();
		while (!i.hasExtra("_CLASS")) i = nextStarted();
		CommonActivity a = host(i);
		assertEquals("个人消息", text(a.getWindow().getDecorView(), R.id.title_text));
		list = a.findViewById(R.id.xListView);
		assertEquals("183 182 181 180 179 178 177 176 175 174", ids(list));
		String more = "您投资的项目有新的进展，请在“我的投资”中查看详情。本通知编";
		assertEquals("项目满标通知 14|" + more + "...", row(1));
		assertTrue(((TextView) list.getAdapter().getView(1, null, list).findViewWithTag("formatTime")).getText()
				.toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		bottom(list);
		assertEquals("183 182 181 180 179 178 177 176 175 174 173 172 171 170 169 168 167 166 165 164", ids(list));
		assertEquals("回款到账通知 4|" + more + "...", row(11));
		assertEquals("活动上线提醒 3|" + more + "...|grey", row(12));
		assertEquals("平台公告 10|尊敬的用户：平台第10号公告已发布。...|grey", row(15));

		list.performItemClick(null, 1, 0);
		assertEquals("项目满标通知 14|" + more + "号 183，感谢您的支持。|grey", row(1));
		list.performItemClick(null, 2, 0);
		assertEquals("项目满标通知 14|" + more + "...|grey", row(1));
		assertEquals("回款到账通知 13|" + more + "号 182，感谢您的支持。|grey", row(2));
		pull(list);
		assertEquals("183 182 181 180 179 178 177 176 175 174", ids(list));
		assertEquals("项目满标通知 14|" + more + "...|grey", row(1));
		assertEquals("活动上线提醒 12|" + more + "...", row(3));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 0);
		assertTrue(events().contains("event=31 package=com.zenvirio.mars attrs={type=2}"));
	}
}
