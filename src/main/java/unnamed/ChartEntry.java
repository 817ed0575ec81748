/*
 * An immutable pair of a chart slice's value and its colour int.
 */
package unnamed;

/**
 * One slice of an amounts chart: its value and colour.
 */
public class ChartEntry {

	public final float value;
	public final int color;

	public ChartEntry(float value, int color) {
		this.value = value;
		this.color = color;
	}
}
