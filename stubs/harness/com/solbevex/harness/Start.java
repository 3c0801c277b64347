/*
 * The start command (README): runs the app's launcher on the Robolectric host, against the stand-in server and
 * band, prints what each screen shows and saves it as a PNG in target/. -Dtaps="Skip,LOGIN" taps the views of
 * those labels (text or id name, or an action-bar item's title or id name) one after another, as a user would; "signinEmailAddress=a@b.example" types
 * into a field.
 */
package com.solbevex.harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.solbevex.device.FirstViewActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h720dp") // a phone tall enough for the whole drawer
public class Start {

	@Test
	public void start() throws Exception {
		Activity screen = Host.launch(FirstViewActivity.class);
		show(screen, 0);
		String taps = System.getProperty("taps", "");
		int n = 0;
		for (String label : taps.split(",")) {
			if (label.trim().isEmpty())
				continue;
			Dialog dialog = ShadowDialog.getLatestDialog();
			View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
			String[] typed = label.trim().split("=", 2);
			View v = find(root, typed[0]);
			if (v == null && menu(screen, typed[0])) {
				screen = next(label);
				show(screen, ++n);
				continue;
			}
			if (v == null)
				v = suggestion(screen.getWindow().getDecorView(), typed[0]);
			if (v == null)
				throw new IllegalArgumentException("nothing labelled " + typed[0] + " on " + screen.getClass().getSimpleName());
			if (typed.length == 2) {
				System.out.println("> type " + label);
				v.requestFocus(); // the user taps into the field first
				shadowOf(screen).setCurrentFocus(v);
				((TextView) v).setText(typed[1]);
				screen = next(label); // typing takes the user a while
				continue;
			}
			System.out.println("> tap " + label);
			View row = v;
			while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView))
				row = (View) row.getParent();
			if (row.getParent() instanceof AdapterView && !v.isClickable()) { // a button in a row takes its own tap
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			} else {
				while (!v.isClickable() && v.getParent() instanceof View) // the tap reaches what takes it
					v = (View) v.getParent();
				v.performClick();
			}
			screen = next(label);
			show(screen, ++n);
		}
	}

	private static final Canvas FRAME = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

	private static Activity next(String label) throws Exception {
		// the device's clock runs on meanwhile, so the app's delayed work (postDelayed) runs too
		for (long t = 0; t < Long.getLong("wait", 1500); t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Activity top = Host.follow(); // and the screens it opens meanwhile start, as they would
			if (top != null) // and draw their frames, so slides (the drawer) go on
				top.getWindow().getDecorView().draw(FRAME);
			Thread.sleep(50);
		}
		return Host.follow();
	}

	/** The row starting with label among the suggestions a field on the screen drops down (once they have come). */
	private static View suggestion(View root, String label) {
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = suggestion(((ViewGroup) root).getChildAt(i), label);
				if (found != null)
					return found;
			}
		if (!(root instanceof AutoCompleteTextView) || !root.hasFocus())
			return null;
		AutoCompleteTextView field = (AutoCompleteTextView) root;
		Host.until(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
		if (field.getAdapter() == null)
			return null;
		field.showDropDown();
		ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
		Host.until(() -> popup.getListView().getChildCount() > 0);
		for (int i = 0; i < popup.getListView().getChildCount(); i++) // a suggestion is tapped by its first words
			if (popup.getListView().getChildAt(i) instanceof TextView
					&& ((TextView) popup.getListView().getChildAt(i)).getText().toString().startsWith(label))
				return popup.getListView().getChildAt(i);
		return null;
	}

	/** Taps the action-bar or options menu item of that title or id name, if the screen has one. */
	private static boolean menu(Activity a, String label) {
		Menu menu = shadowOf(a).getOptionsMenu();
		if (menu == null) // an onCreateOptionsMenu that skips super: the window's own options menu
			menu = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(a.getWindow(), "getPanelState",
					ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false)), "menu");
		for (int i = 0; menu != null && i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			String name = item.getItemId() > 0 ? a.getResources().getResourceEntryName(item.getItemId()) : "";
			if (label.equalsIgnoreCase(String.valueOf(item.getTitle())) || label.equals(name)) {
				System.out.println("> menu " + label);
				a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				return true;
			}
		}
		return false;
	}

	private static void show(Activity a, int n) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
		print(a.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  [dialog]");
			print(dialog.getWindow().getDecorView(), "    ");
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		String file = "target/screen-" + n + ".png";
		try (FileOutputStream o = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("  (saved " + file + ")");
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() != null ? "(" + t.getHint() + ")" : "";
			if (!text.isEmpty())
				System.out.println(indent + v.getClass().getSimpleName() + ": " + text.replace('\n', ' '));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}

	private static View find(View v, String label) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && label.equalsIgnoreCase(((TextView) v).getText().toString()))
			return v;
		if (v.getId() != View.NO_ID && v.getId() > 0) {
			try {
				if (label.equals(v.getResources().getResourceEntryName(v.getId())))
					return v;
			} catch (RuntimeException e) {
			}
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}
}
