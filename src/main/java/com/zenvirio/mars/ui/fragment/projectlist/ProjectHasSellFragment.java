/*
 * Shows two project lists in a ViewPager with a radio group as tabs and a red cursor that follows
 * the swipe. Both lists are SingleProjectFragment: page 0 has status 3 and page 1 has status 5.
 * The pager and the radio group keep each other in step. A page change checks the matching radio,
 * and checking a radio moves the pager to its page. An argument can choose the starting page.
 */
package com.zenvirio.mars.ui.fragment.projectlist;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.R;
import com.zenvirio.mars.adapter.TabAdapter;
import com.zenvirio.mars.view.RedCursorView;

import java.util.ArrayList;
import java.util.List;

public class ProjectHasSellFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener{

    private List<Fragment> fragments;
    ViewPager viewPager;
    RedCursorView cursorView;
    ImageView backButton;
    RadioGroup tabGroup;
    RadioButton hasSellRadio;
    RadioButton hasPayRadio;
    //初始显示的tab页
    private int initialTab;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is inflated with no parent.
        return inflater.inflate(R.layout.fragment_has_sell_all,null);
    }

    @Override
    protected void initArguments(Bundle bundle) {
        super.initArguments(bundle);
        initialTab = bundle.getInt("current", 0);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        hasSellRadio = (RadioButton) view.findViewById(R.id.rbtn_has_sell);
        hasPayRadio = (RadioButton) view.findViewById(R.id.rbtn_has_pay);
        viewPager = (ViewPager) view.findViewById(R.id.vp_has_sell);
        cursorView = (RedCursorView) view.findViewById(R.id.cursor);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        tabGroup = (RadioGroup) view.findViewById(R.id.rgb);

        backButton.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(this);
        fragments = new ArrayList<Fragment>();
        SingleProjectFragment fHasSell = new SingleProjectFragment();
        Bundle bHasSell = new Bundle();
        bHasSell.putInt("status", 3);
        fHasSell.setArguments(bHasSell);
        // The list order sets the page indexes: status 3 is page 0 and status 5 is page 1.
        // onPageSelected and onCheckedChanged rely on that mapping.
        fragments.add(fHasSell);

        SingleProjectFragment fHasPay = new SingleProjectFragment();
        Bundle bHasPay = new Bundle();
        bHasPay.putInt("status", 5);
        fHasPay.setArguments(bHasPay);
        fragments.add(fHasPay);

        TabAdapter adapter = new TabAdapter(getChildFragmentManager(), fragments, this);
        viewPager.setAdapter(adapter);
        // The listener is added before the starting page is set, so that selection can reach
        // onPageSelected and check the matching radio.
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(initialTab);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The cursor gets the left page and the swipe fraction. Halfway from page 0 to page 1,
        // that is (0, 0.5).
        cursorView.setPosition(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 1 checks the first radio.
        if (position == 1) {
            // Checking a radio also calls onCheckedChanged, which asks for the page that is
            // already shown.
            hasPayRadio.setChecked(true);
        } else {
            hasSellRadio.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            closePage();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Any other checked id, including the first radio, selects page 0.
        if (checkedId == R.id.rbtn_has_pay) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }
}
