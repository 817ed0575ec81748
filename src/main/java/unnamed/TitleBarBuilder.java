/*
 * Looks up the title_bar view once in the given root, then each chained setter finds its child on
 * that bar by id. The icon and right-text setters also make those children visible, while the
 * click setters leave visibility alone, so a click on a hidden child needs its content setter as
 * well.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvirio.mars.R;

/**
 * Fills the title bar included in a page's layout: title, left icon and click, right text and
 * click. build() returns the bar.
 */
public class TitleBarBuilder {

	private final View bar;

	public TitleBarBuilder(View root) {
		// root must contain a view with id title_bar; otherwise bar is null and every setter
		// fails.
		bar = root.findViewById(R.id.title_bar);
	}

	public TitleBarBuilder setTitle(String title) {
		((TextView) bar.findViewById(R.id.title_text)).setText(title);
		return this;
	}

	public TitleBarBuilder setLeftIcon(int drawableRes) {
		ImageView left = (ImageView) bar.findViewById(R.id.title_left);
		left.setImageResource(drawableRes);
		left.setVisibility(View.VISIBLE);
		return this;
	}

	public TitleBarBuilder setLeftClick(View.OnClickListener listener) {
		bar.findViewById(R.id.title_left).setOnClickListener(listener);
		return this;
	}

	public TitleBarBuilder setRightText(String text) {
		TextView right = (TextView) bar.findViewById(R.id.title_right_text);
		right.setText(text);
		right.setVisibility(View.VISIBLE);
		return this;
	}

	public TitleBarBuilder setRightClick(View.OnClickListener listener) {
		bar.findViewById(R.id.title_right_text).setOnClickListener(listener);
		return this;
	}

	public View build() {
		return bar;
	}
}
