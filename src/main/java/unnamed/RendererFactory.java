/*
 * Returns the given renderer when it is non-null, otherwise the fallback, which may itself be
 * null.
 */
package unnamed;

import android.content.Context;

/**
 * Picks the renderer of a project list: the one given, else the fallback.
 */
public class RendererFactory {

	public static ItemRenderer create(Context context, ItemRenderer renderer, ItemRenderer fallback) {
		return renderer != null ? renderer : fallback;
	}
}
