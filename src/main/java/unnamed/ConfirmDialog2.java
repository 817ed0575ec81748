/*
 * The same dialog as its parent, with the default layout and nothing added.
 */
package unnamed;

import android.content.Context;

/**
 * The confirm dialog of the settings page.
 */
public class ConfirmDialog2 extends ConfirmDialog {

	public ConfirmDialog2(Context context) {
		super(context);
	}
}
