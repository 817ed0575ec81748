/*
 * Lists WalletBean rows in red_item_fragment, with a dedicated empty-state image. The type is read
 * from the _TYPE argument, and loadMore sends no request. Each row's redMoney text is set to a
 * fixed amount after the base binding.
 */
package unnamed;

import android.os.Bundle;
import android.widget.TextView;

import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.WalletBean;

import luki.x.inject.content.InjectHolder;

public class WalletDetailFragment extends BaseListFragment<WalletBean> {

    private int type;


    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        // The base arguments are read first, then the type. It defaults to 0 when _TYPE is absent.
        this.type = args.getInt("_TYPE");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.red_item_fragment;
    }

    @Override
    protected void loadMore(int pageNo) {
    }

    @Override
    public int getEmptyImageRes() {
        return R.drawable.empty_wallet_detail;
    }

    @Override
    public void bindView(InjectHolder holder, final int position) {
        super.bindView(holder, position);

        TextView money = (TextView)holder.findViewByString(R.string.redMoney);
        // This runs after super.bindView, so the fixed text replaces whatever the base binding put
        // in that view.
        money.setText("$ 20");
    }
}
