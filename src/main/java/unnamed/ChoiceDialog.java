/*
 * Holds only the ChoiceListener callback, which is given the int index of the chosen entry.
 */
package unnamed;

/**
 * A dialog of choices; a page that offers one is told which was chosen.
 */
public class ChoiceDialog {

	public interface ChoiceListener {
		void onChoice(int choice);
	}
}
