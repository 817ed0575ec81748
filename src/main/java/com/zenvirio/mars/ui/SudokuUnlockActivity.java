/*
 * Turns a finger path over a 3x3 grid into a string of cell digits and either records it as the
 * stored pattern or, in turn-off mode, compares it with the stored one. PatternView reports each
 * finished gesture to onPattern. onPattern keeps the two-draw state in firstPattern and picks its
 * branch by turningOff, which is fixed once in onCreate. Success goes through done, which sets
 * RESULT_OK and finishes; failures go through refuse, which only updates the hint so the user can
 * draw again.
 */
package com.zenvirio.mars.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvirio.mars.BaseActivity;
import com.zenvirio.mars.R;

import unnamed.PrefsStore;
import unnamed.ProjectNavigator;

/**
 * The 3x3 gesture password, kept under "SUDOKO_PWD". "_TYPE" 1 and 3 set one, drawn twice, then
 * go home; 5 (from settings) sets one, or with one stored, turns it off once it is drawn right.
 */
public class SudokuUnlockActivity extends BaseActivity {

	private static final String PWD_KEY = "SUDOKO_PWD";
	private int type;
	private boolean turningOff;
	private String firstPattern;
	private TextView hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("手势密码");
		getLayoutInflater().inflate(R.layout.activity_sudoku, (ViewGroup) findViewById(R.id.content_frame));
		// A missing "_TYPE" is read as 1.
		type = getIntent().getIntExtra("_TYPE", 1);
		// Turn-off mode needs type 5 and a nonempty stored pattern; type 5 with nothing stored
		// falls through to setting one.
		turningOff = type == 5 && !TextUtils.isEmpty(PrefsStore.getInstance().get(PWD_KEY, ""));
		hint = (TextView) findViewById(R.id.sudoku_hint);
		hint.setText(turningOff ? "请绘制手势密码以关闭" : "请绘制手势密码");
		((FrameLayout) findViewById(R.id.sudoku_pad)).addView(new PatternView(this));
	}

	/** A pattern is the cells it went through, 0 to 8, in order. */
	void onPattern(String pattern) {
		PrefsStore prefs = PrefsStore.getInstance();
		if (turningOff) {
			if (pattern.equals(prefs.get(PWD_KEY, ""))) {
				prefs.put(PWD_KEY, "");
				done("手势密码已关闭");
			} else {
				refuse("手势密码错误，请重试");
			}
		} else if (firstPattern == null) {
			// The first draw waits here until a second draw confirms it; a mismatch clears it
			// below, so the next draw counts as a first draw again.
			firstPattern = pattern;
			hint.setText("请再次绘制手势密码");
		} else if (pattern.equals(firstPattern)) {
			prefs.put(PWD_KEY, pattern);
			prefs.put("IS_FIRST", false);
			// Every type other than 5 goes on to home; type 5 only returns to its caller with
			// RESULT_OK.
			if (type != 5) {
				ProjectNavigator.openHome(this);
			}
			done("手势密码设置成功");
		} else {
			firstPattern = null;
			refuse("两次绘制不一致，请重新绘制");
		}
	}

	private void done(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}

	private void refuse(String message) {
		hint.setText(message);
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/** Nine dots; a finger drawn across them makes the pattern. */
	class PatternView extends View {
		private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final StringBuilder path = new StringBuilder();

		PatternView(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Cells are found by thirds of the view; for example, x 250 in a 300-wide view gives
			// col 250*3/300 = 2, and the cell index is row*3+col.
			int col = (int) (event.getX() * 3 / getWidth());
			int row = (int) (event.getY() * 3 / getHeight());
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (path.length() > 0) {
					onPattern(path.toString());
				}
				// The path is cleared after every lift, whether or not it was reported, so the
				// next gesture starts empty.
				path.setLength(0);
			} else if (col >= 0 && col < 3 && row >= 0 && row < 3 && path.indexOf("" + (row * 3 + col)) < 0) {
				path.append(row * 3 + col);
			}
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float cw = getWidth() / 3f;
			float ch = getHeight() / 3f;
			for (int i = 0; i < 9; i++) {
				// Cells already in the path get the highlight colour; the dot radius is a fifth of
				// the smaller cell side.
				dot.setColor(path.indexOf("" + i) >= 0 ? 0xffff6e42 : 0xffcccccc);
				canvas.drawCircle(cw * (i % 3 + 0.5f), ch * (i / 3 + 0.5f), Math.min(cw, ch) / 5, dot);
			}
		}
	}
}
