/*
 * The start command (README): runs the app's launcher on the Robolectric host, against the stand-in server and
 * band, prints what each screen shows and saves it as a PNG in target/. -Dtaps="Skip,LOGIN" taps the views of
 * those labels (text or id name) one after another, as a user would; "signinEmailAddress=a@b.example" types
 * into a field.
 */
package com.solbevex.harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevex.device.FirstViewActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
			if (v == null)
				throw new IllegalArgumentException("nothing labelled " + typed[0] + " on " + screen.getClass().getSimpleName());
			if (typed.length == 2) {
				System.out.println("> type " + label);
				((TextView) v).setText(typed[1]);
				continue;
			}
			System.out.println("> tap " + label);
			v.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(Long.getLong("wait", 1500));
			screen = Host.follow();
			show(screen, ++n);
		}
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
