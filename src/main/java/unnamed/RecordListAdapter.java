/*
 * A paged list page of wallet records: readArguments takes the type filter, loadMore asks
 * Task.walletDetail for the requested page with that filter and hands it resultCallback, and
 * bindView fills one row from items at the given position. One loader is created on the first load
 * and reused for every later page.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.WalletBean;
import com.zenvirio.mars.net.task.Task;

import java.util.List;

import luki.x.inject.content.InjectHolder;

/**
 * The wallet's records, paged: "_TYPE" 1 income, 2 expense, none all.
 */
@PageTitle("资金记录")
public class RecordListAdapter extends BaseListFragment<WalletBean> {

	private int type;
	private AsyncTaskHandler<List<WalletBean>> loader;

	@Override
	protected void readArguments(Bundle args) {
		// getInt returns 0 when "_TYPE" is absent, which is the all-records case.
		type = args.getInt("_TYPE");
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.fragment_wallet_item;
	}

	@Override
	protected void loadMore(int pageNo) {
		if (loader == null) {
			// Built on the first load from the list view's context, so listView must exist by the
			// time loadMore first runs.
			loader = new AsyncTaskHandler<List<WalletBean>>(listView.getContext());
		}
		Task.walletDetail(loader, type, pageNo, resultCallback);
	}

	@Override
	public void bindView(InjectHolder holder, int position) {
		View row = holder.getRoot();
		WalletBean record = items.get(position);
		((TextView) row.findViewById(R.id.tv_name)).setText(record.title);
		((TextView) row.findViewById(R.id.tv_time)).setText(record.formatTime());
		((TextView) row.findViewById(R.id.tv_status)).setText(record.statusName);
		((TextView) row.findViewById(R.id.tv_money)).setText("" + record.value);
	}
}
