/*
 * Robolectric tests of the pattern-lock screen, opened through ProjectNavigator.openSudoku and
 * through the settings checkbox, checking hints, toasts, stored preferences and which activity
 * starts next. draw() turns a string of cell digits into one touch gesture across the 3×3 grid of
 * the pad's first child, and unlock() builds the pad activity from a captured intent; both call
 * settle() so posted work runs before the assertions.
 */
package com.zenvirio.mars;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.zenvirio.mars.ui.SudokuUnlockActivity;
import com.zenvirio.mars.ui.fragment.SettingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.PrefsStore;
import unnamed.ProjectNavigator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GestureTest extends ScreenTest {

	@Test
	public void firstStartSetsPasswordDrawnTwiceThenHome() {
		// Type 1 is the first-start flow: the pattern is drawn twice, saved under "SUDOKO_PWD",
		// "IS_FIRST" is set false and home opens.
		ProjectNavigator.openSudoku(app, 1);
		Activity pad = unlock(nextStarted());
		draw(pad, "0124");
		assertEquals("请再次绘制手势密码", text(pad.getWindow().getDecorView(), R.id.sudoku_hint));
		// A different second pattern is rejected: nothing is stored and the pad stays open.
		draw(pad, "0125");
		assertEquals("两次绘制不一致，请重新绘制", toast());
		assertFalse(pad.isFinishing());
		assertEquals("", PrefsStore.getInstance().get("SUDOKO_PWD", ""));
		// After a mismatch the flow starts over, so two matching draws are needed again.
		draw(pad, "0124");
		draw(pad, "0124");
		assertEquals("手势密码设置成功", toast());
		assertTrue(pad.isFinishing());
		assertEquals("0124", PrefsStore.getInstance().get("SUDOKO_PWD", ""));
		assertFalse(PrefsStore.getInstance().get("IS_FIRST", true));
		assertEquals("MainActivity", started());
	}

	@Test
	public void settingsCheckboxTurnsPasswordOnAndOff() {
		ProjectNavigator.startFragment(app, SettingFragment.class, "", null);
		ActivityController<CommonActivity> settings = Robolectric.buildActivity(CommonActivity.class, nextStarted()).setup();
		CheckBox box = (CheckBox) settings.get().findViewById(R.id.personal_gesture_pwd);
		assertFalse(box.isChecked());
		box.performClick();
		// The checkbox opens the pad with type 5 instead of toggling itself; after pause and
		// resume it stays unchecked because nothing was drawn.
		assertEquals(5, nextStarted().getIntExtra("_TYPE", 0));
		settings.pause().resume();
		assertFalse("back without drawing", box.isChecked());

		box.performClick();
		Activity pad = unlock(nextStarted());
		draw(pad, "258");
		draw(pad, "258");
		assertTrue(pad.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
		// Unlike the first-start flow, setting the pattern from settings returns RESULT_OK and
		// starts no home screen.
		assertNull("no home from settings", nextStarted());
		settings.pause().resume();
		assertTrue(box.isChecked());

		box.performClick();
		pad = unlock(nextStarted());
		assertEquals("请绘制手势密码以关闭", text(pad.getWindow().getDecorView(), R.id.sudoku_hint));
		// Turning off requires the stored pattern in order: "852" is "258" reversed and is
		// rejected.
		draw(pad, "852");
		assertEquals("手势密码错误，请重试", toast());
		assertFalse(pad.isFinishing());
		draw(pad, "258");
		assertEquals("手势密码已关闭", toast());
		assertTrue(pad.isFinishing());
		settings.pause().resume();
		assertFalse(box.isChecked());
	}

	private Activity unlock(Intent intent) {
		Activity pad = Robolectric.buildActivity(SudokuUnlockActivity.class, intent).setup().get();
		settle();
		return pad;
	}

	/** Draws across the cells (0..8) on the pattern view, lifting the finger at the end. */
	private void draw(Activity pad, String cells) {
		View view = ((ViewGroup) pad.findViewById(R.id.sudoku_pad)).getChildAt(0);
		for (int i = 0; i <= cells.length(); i++) {
			// When i equals the length the index is clamped to the last cell, so ACTION_UP lands
			// where the last move ended; "0124" gives five events, one down, three moves and one
			// up.
			int c = cells.charAt(Math.min(i, cells.length() - 1)) - '0';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < cells.length() ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			// Cell c maps to column c % 3 and row c / 3 and is touched at its centre: cell 5 on a
			// 300-wide view gives x = 2.5 × 100 = 250.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
					(c % 3 + .5f) * view.getWidth() / 3, (c / 3 + .5f) * view.getHeight() / 3, 0));
		}
		settle();
	}
}
