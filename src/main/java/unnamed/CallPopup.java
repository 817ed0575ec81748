/*
 * A full-screen focusable popup around a view the caller supplies, which must contain
 * dialog_phone, dialog_call and dialog_cancel. The number is only displayed, and the popup closes
 * before the listener is told.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvirio.mars.R;

/**
 * Asks before calling a number: its view (dialog_make_phone) shows the number; confirm calls the
 * listener, cancel closes.
 */
public class CallPopup extends PopupWindow {

	public interface CallListener {
		void onCall(int which);
	}

	public CallPopup(Activity activity, View view, final CallListener listener, String phone) {
		super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		((TextView) view.findViewById(R.id.dialog_phone)).setText(phone);
		view.findViewById(R.id.dialog_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Always reports 0 as which; listener is not checked for null.
				listener.onCall(0);
			}
		});
		view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
