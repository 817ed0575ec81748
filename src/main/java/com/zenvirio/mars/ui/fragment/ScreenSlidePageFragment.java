/*
 * Shows one page of a three-image guide, starting each page's image as an animation when its view
 * is built, and moves on to the rest of the app when the guide ends. newInstance stores the page
 * number in the arguments and the click listener in a static field shared by every page. Only the
 * last page's image gets that listener. If building a page throws, enterApp leaves the guide at
 * once.
 */
package com.zenvirio.mars.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvirio.mars.R;
import com.zenvirio.mars.ui.ScreenSlideActivity;

import unnamed.AppConfig;
import unnamed.PrefsStore;
import unnamed.ProjectNavigator;

public class ScreenSlidePageFragment extends Fragment {
  static View.OnClickListener clickListener = null;

  public static ScreenSlidePageFragment newInstance(int page, View.OnClickListener listener) {
    ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_PAGE, page);
    fragment.setArguments(args);
    // The field is static, so creating a later page replaces the listener for every page.
    clickListener = listener;
    return fragment;
  }

  public static final String ARG_PAGE = "page";

  private int pageIndex;
  int[] guideImages = new int[] {
      R.drawable.guid_1, R.drawable.guid_2, R.drawable.guid_3,
  };
  int[] guideColors = new int[] {
      Color.WHITE, Color.WHITE, Color.WHITE,
  };

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);



    pageIndex = getArguments().getInt(ARG_PAGE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater
        .inflate(R.layout.fragment_screen_slide_page, container, false);
  try{
    ImageView image = (ImageView) rootView.findViewById(R.id.image);
    image.setBackgroundColor(guideColors[pageIndex]);
    image.setImageResource(guideImages[pageIndex]);
    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    ((AnimationDrawable) image.getDrawable()).start();
    if (pageIndex == guideImages.length - 1) {
      image.setOnClickListener(clickListener);
    }
  }catch (Throwable e){
    enterApp();
  }
    return rootView;
  }
  void enterApp () {
    // Inside ScreenSlideActivity the activity chooses where to go; elsewhere this method records
    // the guide version, opens the next screen, and finishes the host activity.
    if (getActivity() instanceof ScreenSlideActivity) {
      ((ScreenSlideActivity) getActivity()).enterApp();
    } else {
      PrefsStore preferences = PrefsStore.getInstance();
      preferences.put("SLIDE_VERSION", AppConfig.version);
      boolean noSudokuPassword = android.text.TextUtils.isEmpty(preferences.get("SUDOKO_PWD", ""));
      boolean isFirst = preferences.get("IS_FIRST", true);
      if (isFirst) {//第一次
        ProjectNavigator.openSudoku(getActivity(), 1);
      } else if (noSudokuPassword) {//解锁密码没设置
        ProjectNavigator.openSudoku(getActivity(), 3);
      } else {
        ProjectNavigator.openHome(getActivity());//直接到主页
      }
      getActivity().finish();
    }
  }

  public int getPageIndex() {
    return pageIndex;
  }
}
