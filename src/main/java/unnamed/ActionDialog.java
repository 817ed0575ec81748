/*
 * Holds only the ActionDialogListener callback, which is given the index of the tapped action.
 */
package unnamed;

/**
 * A dialog of actions; a page that offers one is told which was tapped.
 */
public class ActionDialog {

	public interface ActionDialogListener {
		void onActionClick(int which);
	}
}
