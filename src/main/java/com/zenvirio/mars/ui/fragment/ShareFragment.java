/*
 * Page for sharing the app, with a single button that opens a share popup each time it is tapped.
 */
package com.zenvirio.mars.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvirio.mars.BaseFragment;
import com.zenvirio.mars.R;

import unnamed.SharePopup;

public class ShareFragment extends BaseFragment {

    private View shareButton;

    @Override
    protected String getTitle() {
        return "分享APP";
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    protected void initView(View contentView) {
        // Base setup runs first so the content view is in place before findView looks up the
        // button.
        super.initView(contentView);
        shareButton = findView(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new popup is built on every tap, in share mode 4.
                new SharePopup(context, 4, "").show();
            }
        });
    }
}
