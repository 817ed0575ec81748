/*
 * Pages of system messages, with a read flag kept in the XParser database. Each loaded page takes
 * isRead from stored copies, saves the page on a background thread, and hands it to the base list.
 * Ids at or below LAST_BUILTIN_ID always count as read and are neither looked up nor updated. A
 * click marks the message read, expands it, collapses all others, and logs an event.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.MessageResultBean;
import com.zenvirio.mars.bean.StatisticBean;
import com.zenvirio.mars.net.task.Task;

import java.util.List;

import luki.x.XParser;
import luki.x.inject.content.InjectHolder;
import luki.x.task.AsyncResult;

@PageTitle("系统消息")
public class SystemMessageFragment extends BaseListFragment<MessageResultBean> {

    /**
     * Ids at or below this value are treated as read in bindView and onSuccess, and skip database
     * reads and updates.
     */
    private static final int LAST_BUILTIN_ID = 169;

    private AsyncTaskHandler<List<MessageResultBean>> loader;

    private DatabaseHelper db = XParser.INSTANCE.getDBHelper();

    @Override
    protected void loadMore(int pageNo) {
        if (loader == null) {
            loader = new AsyncTaskHandler<List<MessageResultBean>>(listView.getContext());
        }
        Task.getMessage(loader, 1, pageNo, new AsyncTaskHandler.ResultCallback<List<MessageResultBean>>() {
            @Override
            public void onSuccess(final List<MessageResultBean> messages) {

                // 设置已读
                if (messages != null && !messages.isEmpty()) {
                    for (MessageResultBean message : messages) {
                        // These messages are forced read and skip the database lookup.
                        if (message.id <= LAST_BUILTIN_ID) {
                            message.isRead = 1;
                            continue;
                        }
                        // A stored copy carries its read flag over to the fresh message, so
                        // reading survives a reload.
                        MessageResultBean old = db.find(message);
                        if (old != null) {
                            message.isRead = old.isRead;
                        }
                    }
                }

                // The save runs on its own thread and is not awaited, so onPageLoaded may show the
                // page before it is stored.
                new Thread() {
                    @Override
                    public void run() {
                        db.saveAll(messages);
                    }
                }.start();

                onPageLoaded(messages);
            }

            @Override
            public void onFailure(AsyncResult error) {
                // Both list indicators stop before the base failure handling runs.
                listView.stopRefresh();
                listView.stopLoadMore();
                super.onFailure(error);
            }
        });
    }

    @Override
    public void bindView(InjectHolder holder, int position) {
        View divider = holder.findViewByString(R.string.divider);
        // The first row hides its divider but keeps its space.
        if (position == 0) {
            divider.setVisibility(View.INVISIBLE);
        }else {
            divider.setVisibility(View.VISIBLE);
        }


        MessageResultBean item = items.get(position);

        TextView title = (TextView) holder.findViewByString(R.string.message_title);
        TextView time = (TextView) holder.findViewByString(R.string.formatTime);
        TextView desc = (TextView) holder.findViewByString(R.string.descDisplay);

        // Read rows use opaque light grey for all three texts. Unread rows use a darker title and
        // slightly lighter time and description.
        if (item.isRead == 1 || item.id <= LAST_BUILTIN_ID ) {
            title.setTextColor(0xffcccccc);
            time.setTextColor(0xffcccccc);
            desc.setTextColor(0xffcccccc);
        } else {
            title.setTextColor(0xff333333);
            time.setTextColor(0xff666666);
            desc.setTextColor(0xff666666);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_find_system_item;
    }

    @Override
    public void onItemClick(int position) {
        MessageResultBean item = items.get(position);
        // The flag is set in memory for every message, but only ids above LAST_BUILTIN_ID are
        // written back.
        item.isRead = 1;
        if (item.id > LAST_BUILTIN_ID) {
            //不是内置消息才保存到数据库
            db.update(item);
        }

        // Only one message is open at a time: clicking toggles that one and closes all others, so
        // a second click on an open message collapses it.
        for (int i = 0; i < items.size(); i++) {
            if (i == position) {
                items.get(i).isOpen = !items.get(i).isOpen;
            } else {
                items.get(i).isOpen = false;
            }
        }

        notifyDataSetChanged();

        StatisticBean.onEvent("31", "1");
    }

    @Override
    public boolean onItemLongClick(int position) {
        StatisticBean.onEvent("31","2");
        // Logs event "31","2" and then defers to the base long-click result.
        return super.onItemLongClick(position);
    }
}
