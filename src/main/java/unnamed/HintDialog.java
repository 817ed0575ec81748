/*
 * Shows a confirm dialog built on the given layout resource, with all behavior inherited from
 * ConfirmDialog.
 */
package unnamed;

import android.content.Context;

/**
 * A confirm dialog on a layout of its own, e.g. the WeChat binding hint.
 */
public class HintDialog extends ConfirmDialog {

	public HintDialog(Context context, int layoutRes) {
		super(context, layoutRes);
	}
}
