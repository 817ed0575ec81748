/*
 * Hosts a single ResourceFragment in content_frame and can show it again when asked for the
 * account tab.
 */
package com.zenvirio.mars.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenvirio.mars.BaseActivity;
import com.zenvirio.mars.R;
import com.zenvirio.mars.ui.fragment.account.ResourceFragment;

/**
 * Home: the account page, the one tab of this version (tab 4).
 */
public class MainActivity extends BaseActivity {

	public static final int TAB_ACCOUNT = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check skips adding when the fragment manager has restored one after recreation, so a
		// rotation does not stack a second copy.
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new ResourceFragment()).commit();
		}
	}

	public void selectTab(int index) {
		Fragment account = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Any other index, a missing fragment or one that is already shown is ignored.
		if (index == TAB_ACCOUNT && account != null && account.isHidden()) {
			getSupportFragmentManager().beginTransaction().show(account).commit();
		}
	}
}
