/*
 * A dialog on dialog_confirm, or on a layout the caller supplies, styled with my_dialog. The
 * constructor needs dialog_cancel in the layout, and each setter needs the view it touches. Every
 * button goes through setButton, which replaces the click handler each time, so the last call for
 * a button wins.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvirio.mars.R;

/**
 * A dialog with a title, a message, and confirm and cancel buttons. A button with no listener
 * closes the dialog; a listener closes it itself when it should. Mode 1 is a plain confirmation,
 * mode 2 a request that shows its title.
 */
public class ConfirmDialog extends Dialog {

	public ConfirmDialog(Context context) {
		this(context, R.layout.dialog_confirm);
	}

	public ConfirmDialog(Context context, int layoutRes) {
		super(context, R.style.my_dialog);
		setContentView(layoutRes);
		// Wires cancel to close the dialog from the start, so it works before any caller sets it.
		setButton(R.id.dialog_cancel, null, null);
	}

	public void setMode(int mode) {
		// Any mode other than 2 hides the title.
		findViewById(R.id.dialog_title).setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.dialog_title)).setText(title);
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.dialog_message)).setText(message);
	}

	public void setMessage(String message, int maxLines) {
		setMessage(message);
		((TextView) findViewById(R.id.dialog_message)).setMaxLines(maxLines);
	}

	public void setConfirmButton(String text, View.OnClickListener listener) {
		setButton(R.id.dialog_confirm, text, listener);
	}

	public void setConfirmText(String text) {
		((TextView) findViewById(R.id.dialog_confirm)).setText(text);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		setConfirmButton(text, listener);
	}

	public void setCancelButton(String text, View.OnClickListener listener, int visibility) {
		// setButton returns the button so its visibility can be set here; View.GONE removes cancel
		// from the layout.
		setButton(R.id.dialog_cancel, text, listener).setVisibility(visibility);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setCancelButton(text, listener, View.VISIBLE);
	}

	private View setButton(int id, String text, final View.OnClickListener listener) {
		TextView button = (TextView) findViewById(id);
		// A null text keeps the layout's own text, so only the handler changes.
		if (text != null) {
			button.setText(text);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					dismiss();
				} else {
					listener.onClick(v);
				}
			}
		});
		return button;
	}
}
