/*
 * Shows the coupons fetched for one project, sorts them so those usable for the entered amount and
 * the project duration come first, and returns the one the user picks when the page goes back.
 * initData reads the arguments and builds the adapter, initView wires up the list, and loadData
 * fetches the coupons. The fetch callback replaces displayRedNews, which both the adapter and
 * onItemClick index into, so both see the same order. A pick is written to the CacheStore under
 * "RedBean", and handleBack reads that entry ahead of any in-memory choice to fill the result
 * Bundle sent under RESULT_CODE.
 */
package com.zenvirio.mars.ui.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.ProjectBean;
import com.zenvirio.mars.bean.RedNew;
import com.zenvirio.mars.net.task.Task;
import com.zenvirio.mars.view.SListView;
import com.zenvirio.mars.view.XListView;

import java.util.ArrayList;
import java.util.List;

import luki.x.task.AsyncResult;

import unnamed.AsyncTaskHandler;
import unnamed.CacheStore;
import unnamed.ProjectNavigator;
import unnamed.RedCheckAdapter;
import unnamed.StringUtils;
import unnamed.TitleBarBuilder;

/**
 * Lists the coupons for one project and lets the user pick one. The pick is handed back under
 * RESULT_CODE when the page goes back.
 */
public class RedbagSelectedFragment extends BaseFragment implements AdapterView.OnItemClickListener {
  /**
   * Id of the coupon already chosen, read from the "position" argument; 0 or less means none, and
   * tapping the coupon with this id again cancels the choice.
   */
  private int selectedRedId;
  private ProjectBean project;
  private List<RedNew> displayRedNews = null;
  private LinearLayout noNetworkView;
  private View titleBarView;
  private SListView listView;
  private RedCheckAdapter adapter;
  /**
   * Planned investment as a decimal string; the filter and the click checks parse it with
   * Integer.valueOf, so it must hold a whole number, and "0" lets every coupon pass the
   * minimum-amount check.
   */
  private String money;
  private boolean usable;
  private int selectedPosition;
  private static final int RESULT_CODE = 5;
  private boolean itemClicked;
  private CacheStore cacheStore;
  private RedNew selectedRedNew;
  private int selectedIndex;
  private AsyncTaskHandler<List<RedNew>> taskHandler;

  @Override protected void initData(Bundle arguments) {
    taskHandler = new AsyncTaskHandler<>(context);
    displayRedNews = new ArrayList<>();
    selectedRedId = arguments.getInt("position");
    project = (ProjectBean) arguments.getSerializable("data");
    money = arguments.getString("money");
    // A missing or empty amount becomes "0" so the later Integer.valueOf calls do not throw.
    if (StringUtils.isEmpty(money)) {
      money = "0";
    }
    // The adapter starts on the empty list; showList swaps in the sorted data later.
    adapter = new RedCheckAdapter(displayRedNews, context, 2);
    cacheStore = CacheStore.get(context);
  }

  @Override protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.read_listview, null);
  }

  @Override protected void loadData() {
    // Used both for the first load and for pull-to-refresh; each call fetches the whole list again
    // for this project id.
    Task.redListNew(taskHandler, project.id + "", new AsyncTaskHandler.ResultCallback<List<RedNew>>() {
      @Override
      public void onSuccess(final List<RedNew> result) {
        listView.stopRefresh();
        showList(result);
      }

      @Override
      public void onFailure(AsyncResult<List<RedNew>> result) {
        // On failure only the refresh spinner stops, so whatever list was shown before stays.
        super.onFailure(result);
        listView.stopRefresh();
      }

      public void showList(final List<RedNew> redNews) {
        // An empty result hides the list and shows the ll_no_network view instead, leaving
        // displayRedNews as it was.
        if (redNews.size() == 0) {
          listView.setVisibility(View.GONE);
          noNetworkView.setVisibility(View.VISIBLE);
        } else {
          listView.setVisibility(View.VISIBLE);
          noNetworkView.setVisibility(View.GONE);
          // displayRedNews is reassigned here rather than filled in place, so the list onItemClick
          // reads is the same sorted one the adapter shows.
          displayRedNews = filterRedNews(redNews);
          adapter.setData(displayRedNews);
          adapter.setSelectedId(selectedRedId);
          adapter.investAmount = money;
          adapter.project = project;
          listView.setBackgroundResource(R.color.white);
        }
      }
    });


  }

  // Usable category 1 first, then usable category 2, then the unusable ones in the same order
  private List<RedNew> filterRedNews(List<RedNew> redNews) {
    // Coupons whose categoryId is neither 1 nor 2 land in none of these lists and are dropped.
    List<RedNew> usableList = new ArrayList<>();
    List<RedNew> unUsableList = new ArrayList<>();
    List<RedNew> maxMoneyUsableList = new ArrayList<>();
    List<RedNew> maxMoneyUnUsableList = new ArrayList<>();
    List<RedNew> displayList = new ArrayList<>();
    for (RedNew rn : redNews) {
      if (rn.categoryId == 2) {
        boolean amountUsable = false;
        if (Integer.valueOf(money) >= rn.minInvest || Integer.valueOf(money) == 0) {
          amountUsable = true;
        }
        if (project.duration >= rn.minDue && amountUsable) {
          usableList.add(rn);
        } else {
          unUsableList.add(rn);
        }
      } else if (rn.categoryId == 1) {
        boolean maxMoneyUsable = true;
        boolean amountUsable = false;
        // Only category 1 has a ceiling: with money "5000" and getMaxInvest() 3000 the coupon
        // fails, while a getMaxInvest() of 0 means no ceiling.
        if (Integer.valueOf(money) > rn.getMaxInvest() && rn.getMaxInvest() != 0) {
          maxMoneyUsable = false;
        }
        // Example: money "500" against minInvest 1000 fails, but money "0" passes any minimum.
        if (Integer.valueOf(money) >= rn.minInvest || Integer.valueOf(money) == 0) {
          amountUsable = true;
        }
        if (project.duration >= rn.minDue && amountUsable && maxMoneyUsable) {
          maxMoneyUsableList.add(rn);
        } else {
          maxMoneyUnUsableList.add(rn);
        }
      }
    }
    displayList.addAll(maxMoneyUsableList);
    displayList.addAll(usableList);
    displayList.addAll(maxMoneyUnUsableList);
    displayList.addAll(unUsableList);
    return displayList;
  }

  @Override protected String getTitle() {
    return "选择券包";
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override protected void initView(View contentView) {
    titleBarView = new TitleBarBuilder(contentView).setTitle("选择券包").setLeftIcon(R.drawable.icon_back).setRightText("使用规则").setRightClick(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ProjectNavigator.openWebPage(activity, "https://wap.finance.example/client/rule");
      }
    }).setLeftClick(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // handleBack sets the result first; the activity's own back handling runs only when it
        // returns false.
        if (!handleBack()) {
          activity.onBackPressed();
        }
      }
    }).build();

    noNetworkView = (LinearLayout) contentView.findViewById(R.id.ll_no_network);
    listView = (SListView) contentView.findViewById(R.id.recorder);
    listView.setOnItemClickListener(this);
    listView.setPullRefreshEnable(true);
    listView.setPullLoadEnable(false);
    listView.setDividerHeight(0);
    listView.setXListViewListener(new XListView.IXListViewListener() {
      @Override public void onRefresh() {
        loadData();
      }

      @Override public void onLoadMore() {

      }
    });
    listView.setAdapter(adapter);
    // A check in the adapter records the coupon in memory only and does not cache it, so a cached
    // "RedBean" entry still wins in handleBack.
    adapter.setOnCheckListener(new RedCheckAdapter.OnCheckListener() {
      @Override public void onCheck(RedNew redNew, int position) {
        selectedRedNew = redNew;
        selectedIndex = position;
      }
    });
    itemClicked = false;
  }

  @Override protected boolean handleBack() {
    Bundle data = new Bundle();
    // The cached coupon takes precedence over one recorded by the adapter's check listener.
    if (cacheStore.get("RedBean") != null) {
      selectedRedNew = (RedNew) cacheStore.get("RedBean");
    }
    // With nothing chosen the Bundle is sent empty, so the receiver gets no "result" key.
    if (selectedRedNew != null) {
      data.putInt("min", (int) selectedRedNew.minInvest);
      data.putInt("money", (int) selectedRedNew.amount);
      data.putString("result", selectedRedNew.id + "");
      data.putInt("categoryId", selectedRedNew.categoryId);
      data.putString("interestRate", selectedRedNew.interestRate + "");
    }
    setResultData(RESULT_CODE, data);
    return super.handleBack();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // List positions arrive one higher than the index into displayRedNews, so the first coupon is
    // at position 1.
    RedNew rn = displayRedNews.get(position - 1);
    itemClicked = true;
    boolean selected = false;
    boolean amountUsable = false;
    if (Integer.valueOf(money) >= rn.minInvest || Integer.valueOf(money) == 0) {
      amountUsable = true;
    }
    boolean maxMoneyUsable = true;
    if (Integer.valueOf(money) > rn.getMaxInvest() && rn.getMaxInvest() != 0) {
      maxMoneyUsable = false;
    }
    // Category 2 ignores the ceiling, matching filterRedNews.
    if (rn.categoryId == 2) {
      maxMoneyUsable = true;
    }
    if (project != null && project.duration >= rn.minDue && maxMoneyUsable && amountUsable) {
      usable = true;
    } else {
      usable = false;
      // An unusable coupon can still be tapped when it is the one already chosen, so the user can
      // cancel it.
      if (selectedRedId > 0 && rn.id == selectedRedId) {
        selected = true;
      }
    }

    if (usable || selected) {
      if (selectedRedId > 0 && rn.id == selectedRedId) {
        Log.i("infos", "取消");
        // Cancelling wipes the whole CacheStore, removing both "RedBean" and "pt", so handleBack
        // no longer finds a cached coupon.
        cacheStore.clear();
      } else {

        selectedRedNew = rn;
        selectedPosition = position - 1;

        // Kept for 3600 * 168 = 604800 units of the cache's expiry time; handleBack reads
        // "RedBean" back when the page goes back.
        cacheStore.put("RedBean", rn, 3600 * 168);
        selectedIndex = selectedPosition;
        cacheStore.put("pt", selectedIndex, 3600 * 168);
      }
      adapter.notifyDataSetChanged();
      closePage();
    }
  }
}
