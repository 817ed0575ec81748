/*
 * Turns navigation requests into Intents: in-app pages become a CommonActivity intent carrying the
 * page class, title and argument bundle, list pages are swapped for StoneListFragment2 with the
 * list class put in the bundle, and pages without a screen open as URLs under AppConfig.siteBase()
 * through ACTION_VIEW. Every launch goes through start(), which uses startActivityForResult only
 * for a nonzero request code from an Activity, and adds FLAG_ACTIVITY_NEW_TASK when the context is
 * not an Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.CommonActivity;
import com.zenvirio.mars.bean.ProjectBean;
import com.zenvirio.mars.bean.RedNew;
import com.zenvirio.mars.ui.MainActivity;
import com.zenvirio.mars.ui.SudokuUnlockActivity;
import com.zenvirio.mars.ui.fragment.account.TotalFragment;
import com.zenvirio.mars.ui.fragment.base.StoneListFragment2;
import com.zenvirio.mars.ui.fragment.base.StonePagerFragment;
import com.zenvirio.mars.ui.fragment.mine.CustomerServiceFragment;
import com.zenvirio.mars.ui.fragment.personal.LoginFragment2;
import com.zenvirio.mars.ui.fragment.personal.LoginSuccessFragment;

/**
 * Opens the app's pages: its screens in a CommonActivity, and the pages this version has no
 * screen for on the mobile site.
 */
public class ProjectNavigator {

	public static void startFragment(Context context, Class<?> cls, String title, Bundle args) {
		// Request code 0 makes start() take the plain startActivity path.
		start(context, pageIntent(context, cls, title, args), 0);
	}

	public static void startFragmentForResult(Context context, Class<?> cls, String title, Bundle args, int requestCode) {
		// The caller's bundle is written into directly, so "_REQUEST_CODE" remains in it after the
		// call.
		Bundle b = args == null ? new Bundle() : args;
		b.putInt("_REQUEST_CODE", requestCode);
		start(context, pageIntent(context, cls, title, b), requestCode);
	}

	public static void startPagerForResult(Context context, StonePagerFragment.PagerTab tab, String title, Bundle args, int requestCode) {
		Bundle b = args == null ? new Bundle() : args;
		// After the tabs are added, the normal for-result path adds the request code and builds
		// the CommonActivity intent for the pager fragment.
		b.putParcelableArrayList("_TABS", tab.tabs);
		startFragmentForResult(context, StonePagerFragment.class, title, b, requestCode);
	}

	/** A list class (BaseListFragment) is shown through StoneListFragment2. */
	private static Intent pageIntent(Context context, Class<?> cls, String title, Bundle args) {
		Bundle b = args == null ? new Bundle() : args;
		// isAssignableFrom also matches subclasses, e.g. RecordListAdapter extends
		// BaseListFragment, so it goes into the bundle as "LIST_ADAPTER" and the activity receives
		// StoneListFragment2 as "_CLASS".
		if (BaseListFragment.class.isAssignableFrom(cls)) {
			b.putSerializable("LIST_ADAPTER", cls);
			cls = StoneListFragment2.class;
		}
		return new Intent(context, CommonActivity.class).putExtra("_CLASS", cls)
				.putExtra("_TITLE", title).putExtra("_ARGS", b);
	}

	private static void start(Context context, Intent intent, int requestCode) {
		// A nonzero code from a non-Activity context falls to the else branch, so that launch
		// delivers no result.
		if (requestCode != 0 && context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			if (!(context instanceof Activity)) {
				// Starting an activity from a context that is not an Activity, such as the
				// Application, requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

	public static void openWebPage(Context context, String url) {
		// The URL goes to whichever installed app handles ACTION_VIEW for it, through the same
		// start() rules.
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
	}

	private static void openSitePage(Context context, String path) {
		// The path is concatenated to AppConfig.siteBase() as is, with no separator added between
		// them.
		openWebPage(context, AppConfig.siteBase() + path);
	}

	public static void openHome(Context context) {
		start(context, new Intent(context, MainActivity.class), 0);
	}

	public static void openSudoku(Context context, int type) {
		// "_TYPE" selects the mode of the pattern screen; the tests drive it with 1, 3 and 5.
		start(context, new Intent(context, SudokuUnlockActivity.class).putExtra("_TYPE", type), 0);
	}

	public static void openLoginOrRegister(Context context, boolean forResult, boolean isLogin) {
		Bundle b = new Bundle();
		b.putBoolean("IS_LOGIN", isLogin);
		// The login page's result reaches the caller under BaseFragment.REQUEST_CODE only when
		// context is an Activity.
		if (forResult) {
			startFragmentForResult(context, LoginFragment2.class, "", b, BaseFragment.REQUEST_CODE);
		} else {
			startFragment(context, LoginFragment2.class, "", b);
		}
	}

	public static void openLoginSuccess(Context context, String actionJson) {
		Bundle b = new Bundle();
		// The action JSON is passed unparsed, as text under "_DATA".
		b.putString("_DATA", actionJson);
		startFragment(context, LoginSuccessFragment.class, "", b);
	}

	public static void openTotalDetail(Context context, Bundle args) {
		startFragment(context, TotalFragment.class, "", args);
	}

	public static void openCustomerService(Context context) {
		startFragment(context, CustomerServiceFragment.class, "", null);
	}

	public static void openProject(Context context, ProjectBean project) {
		openProject(context, project, null);
	}

	/** With a coupon under "RedBeans", the page opens with that coupon chosen. */
	public static void openProject(Context context, ProjectBean project, Bundle extras) {
		// Without extras or the "RedBeans" key the coupon is null and the URL has no query; e.g.
		// project 12 with coupon 7 opens "project/12?coupon=7".
		RedNew coupon = extras == null ? null : (RedNew) extras.getSerializable("RedBeans");
		openSitePage(context, "project/" + project.id + (coupon == null ? "" : "?coupon=" + coupon.id));
	}

	public static void openCommonQuestion(Context context) {
		openSitePage(context, "client/commonQuestion");
	}

	public static void openMore(Context context) {
		openSitePage(context, "client/help");
	}

	public static void openAttention(Context context) {
		openSitePage(context, "client/attention");
	}

	public static void openBankCard(Context context) {
		openSitePage(context, "client/bankCard");
	}

	public static void openInvestRecord(Context context) {
		openSitePage(context, "client/investRecord");
	}

	public static void openInvestDetail(Context context, int type, double amount) {
		// The double amount uses Java's default text, e.g. amount 100 becomes "amount=100.0".
		openSitePage(context, "client/investDetail?type=" + type + "&amount=" + amount);
	}

	public static void showAccountDetail(Context context, int type, double amount) {
		// Same query layout as openInvestDetail, with the same default formatting of the amount.
		openSitePage(context, "client/accountDetail?type=" + type + "&amount=" + amount);
	}

	public static void openWalletOut(Context context, Bundle args) {
		openSitePage(context, "client/walletOut");
	}

	public static void openVip(Context context, int type, double amount) {
		// Same type and amount query as the detail pages, e.g. type 2 and amount 5 give
		// "client/vip?type=2&amount=5.0".
		openSitePage(context, "client/vip?type=" + type + "&amount=" + amount);
	}
}
