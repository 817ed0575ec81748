/*
 * Collects a URL and a placeholder drawable through chained calls, then into() hands both to the
 * shared Universal Image Loader instance. The same placeholder is shown while loading, on failure
 * and for an empty URI, and loaded images are cached in memory.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * with(ctx).load(url).placeholder(res).into(view), through Universal Image Loader.
 */
public class ImageLoadHelper {

	private String url;
	/**
	 * Stays 0 unless placeholder() is called before into().
	 */
	private int placeholder;

	public static ImageLoadHelper with(Context context) {
		return new ImageLoadHelper();
	}

	public ImageLoadHelper load(String url) {
		this.url = url;
		return this;
	}

	public ImageLoadHelper placeholder(int drawableRes) {
		this.placeholder = drawableRes;
		return this;
	}

	public void into(ImageView view) {
		// Options are built anew on every into() call, so the placeholder set last before that
		// call is the one used.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(placeholder).showImageOnFail(placeholder)
				.showImageForEmptyUri(placeholder).build();
		ImageLoader.getInstance().displayImage(url, view, options);
	}
}
