package unnamed;

/**
 * Draws the wallet's rate chart; the wallet page of this version shows none.
 */
public class ChartRenderer {
}
