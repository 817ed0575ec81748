/*
 * Builds a share dialog whose grid lists the platforms from three parallel arrays, and on a tap
 * sends a plain-text ACTION_SEND intent limited to that platform's package. An empty link is
 * replaced by AppConfig.siteBase() + "app", and setParam adds a "param" query parameter at share
 * time. share() can also be called without show(), using the same platform indices the grid is
 * built from.
 */
package unnamed;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.zenvirio.mars.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shares a link: a dialog of five platforms; a tap hands the text and link (with its parameter)
 * to that platform's app. With no link, the app's own link is shared.
 */
public class SharePopup {

	/**
	 * ICONS, LABELS and PACKAGES are parallel: index i in each describes the same grid cell, so
	 * all three must keep the same length and order.
	 */
	private static final int[] ICONS = { R.mipmap.icon_wechat, R.mipmap.icon_wechat_friend,
			R.mipmap.icon_sina, R.mipmap.icon_qq, R.mipmap.icon_qzone };
	private static final int[] LABELS = { R.string.wechat_friend, R.string.wechat_friend_circel,
			R.string.sina_weibo, R.string.qq, R.string.qzone };
	/**
	 * The first two entries name the same package, so both cells send an identical intent and
	 * differ only in icon and label.
	 */
	private static final String[] PACKAGES = { "com.tencent.mm", "com.tencent.mm",
			"com.sina.weibo", "com.tencent.mobileqq", "com.qzone" };

	private final Context context;
	private final String url;
	private final String title;
	private final String content;
	/**
	 * Not final: may be set any time before share(); null or empty leaves the link unchanged.
	 */
	private String param;

	public SharePopup(Context context, int type, String url) {
		// Short form: the title is the app name and the content is empty.
		this(context, type, url, context.getString(R.string.app_name), "");
	}

	public SharePopup(Context context, int type, String url, String title, String content) {
		this.context = context;
		this.url = TextUtils.isEmpty(url) ? AppConfig.siteBase() + "app" : url;
		this.title = title;
		this.content = content;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void show() {
		final Dialog dialog = new Dialog(context, R.style.my_dialog);
		dialog.setContentView(R.layout.dialog_share_new);
		dialog.setCanceledOnTouchOutside(true);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// One map per platform, keyed "icon" and "label" to match the from-array passed to
		// SimpleAdapter below.
		for (int i = 0; i < ICONS.length; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("icon", ICONS[i]);
			row.put("label", context.getString(LABELS[i]));
			rows.add(row);
		}
		GridView grid = (GridView) dialog.findViewById(R.id.gv_share);
		grid.setAdapter(new SimpleAdapter(context, rows, R.layout.item_share,
				new String[] { "icon", "label" }, new int[] { R.id.iv_share_icon, R.id.tv_share }));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is the platform index, because the rows were built in array
				// order.
				share(position);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** Sends the share to the app of platform 0..4, in the order of the dialog. */
	public void share(int platform) {
		// A "?" already in the link selects "&": "x?a=1" with param "p" gives "x?a=1&param=p",
		// while "x" gives "x?param=p".
		String link = TextUtils.isEmpty(param) ? url : url + (url.contains("?") ? "&" : "?") + "param=" + param;
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, title + " " + content + " " + link)
				.setPackage(PACKAGES[platform]);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// A missing app ends in a toast instead of an uncaught exception.
			DisplayUtils.showToast("未安装该应用");
		}
	}
}
