/*
 * The start command (README): runs the app's launcher (or -Dlaunch=CLASS) on the Robolectric host, against the
 * stand-in server and band, prints what each screen shows and saves it as a PNG in target/. -Dtaps="Skip,LOGIN"
 * acts as a user, one step after another: a label taps the view of that text or id name (or an action-bar
 * item's title or id name, a dropped-down choice, a place suggestion), "NAME/ID" the view of that id in the
 * list row that shows NAME; "signinEmailAddress=a@b.example" types into a field (by id name first) or sets a
 * date or time picker (datePicker=1990-03-14, timePicker=07:30); "back" presses Back; "scroll=LIST" scrolls a
 * list to its end; "swipe=left" or "swipe=right" swipes across the chart; "@x,y" taps that point of the PNG;
 * "launch=CLASS" starts an activity as another app's explicit Intent would; "sms=NUMBER", "call=NUMBER" and
 * "hangup" are the phone's texts and calls; "band=away" takes the band out of range. Steps look in the topmost
 * dialog that shows, else the screen. Each printout shows the headers of the frames the band has received since.
 */
package com.solbevex.harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solbevex.band.Band;
import com.solbevex.device.FirstViewActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.achartengine.GraphicalView;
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
		Activity screen = Host.launch(Class.forName(System.getProperty("launch", FirstViewActivity.class.getName())).asSubclass(Activity.class));
		show(screen, 0);
		String taps = System.getProperty("taps", "");
		int n = 0;
		for (String label : taps.split("(?<!@\\d{1,5}),")) { // "@x,y" is one step
			if (label.trim().isEmpty())
				continue;
			if (screen == null)
				throw new IllegalStateException("the app has closed before " + label);
			boolean typing = act(screen, label.trim());
			screen = next(label); // typing takes the user a while too
			if (!typing)
				show(screen, ++n);
		}
	}

	/** Takes one step on the screen, as a user; true if it typed. */
	private static boolean act(Activity screen, String label) {
		String[] typed = label.split("=", 2);
		View decor = screen.getWindow().getDecorView();
		if (label.equals("back")) { // on what is on top: dropped-down choices, the topmost dialog, else the screen
			System.out.println("> back");
			if (choices() != null)
				choices().dismiss();
			else if (dialog() != null)
				dialog().onBackPressed();
			else
				screen.onBackPressed();
			return false;
		}
		if (label.startsWith("@")) { // a tap at a point of the saved PNG
			System.out.println("> tap at " + label.substring(1));
			String[] xy = label.substring(1).split(",");
			touch(decor, Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()), Float.parseFloat(xy[0].trim()));
			return false;
		}
		if (typed[0].equals("swipe")) { // across the chart's middle, from one side to the other
			View chart = chart(decor);
			if (chart == null)
				throw new IllegalArgumentException("no chart to swipe on " + screen.getClass().getSimpleName());
			System.out.println("> swipe " + typed[1]);
			int[] at = new int[2];
			chart.getLocationInWindow(at);
			float from = at[0] + chart.getWidth() * 0.8f, to = at[0] + chart.getWidth() * 0.2f;
			boolean left = typed[1].equals("left");
			touch(decor, left ? from : to, at[1] + chart.getHeight() / 2f, left ? to : from);
			return false;
		}
		if (phone(screen, label))
			return false;
		Dialog dialog = dialog();
		View root = dialog != null ? dialog.getWindow().getDecorView() : decor;
		boolean scroll = typed[0].equals("scroll") && typed.length == 2;
		String name = scroll ? typed[1] : typed[0];
		int choice = typed.length == 1 ? choice(name) : -1;
		if (choice >= 0) { // of the choices a spinner dropped down
			System.out.println("> tap " + label);
			choices().performItemClick(choice);
			return false;
		}
		View v = typed.length == 2 ? find(root, name, false) : null; // a field by its id name first
		if (v == null)
			v = find(root, name, true);
		if (v == null && name.contains("/")) // a control by its id name in the row that shows a text
			v = inRow(root, name.substring(0, name.lastIndexOf('/')), name.substring(name.lastIndexOf('/') + 1));
		if (v == null && menu(screen, name))
			return false;
		if (v == null)
			v = suggestion(decor, name);
		if (v == null)
			throw new IllegalArgumentException("nothing labelled " + name + " on " + screen.getClass().getSimpleName());
		if (scroll) { // to the list's last row, as a user's fling does
			System.out.println("> scroll " + name + " to its end");
			AdapterView<?> list = (AdapterView<?>) v;
			list.setSelection(list.getCount() - 1);
			return false;
		}
		if (typed.length == 2) {
			System.out.println("> type " + label);
			v.requestFocus(); // the user taps into the field first
			shadowOf(screen).setCurrentFocus(v);
			if (v instanceof DatePicker) {
				LocalDate date = LocalDate.parse(typed[1]);
				((DatePicker) v).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
			} else if (v instanceof TimePicker) {
				LocalTime time = LocalTime.parse(typed[1]);
				((TimePicker) v).setHour(time.getHour());
				((TimePicker) v).setMinute(time.getMinute());
			} else
				((TextView) v).setText(typed[1]);
			return true;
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
		return false;
	}

	/**
	 * Takes a step of another app, the phone or the band, if it is one: "launch=CLASS" starts that activity by an
	 * explicit Intent, on top of the screen; "sms=NUMBER" a text arrives; "call=NUMBER" the phone rings; "hangup"
	 * the call ends; "band=away" the band leaves range.
	 */
	private static boolean phone(Activity screen, String label) {
		String[] step = label.split("=", 2);
		if (step[0].equals("launch") && step.length == 2)
			RuntimeEnvironment.getApplication().startActivity(new Intent().setClassName(screen, step[1]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		else if (step[0].equals("sms") && step.length == 2)
			Host.sms(step[1]);
		else if (step[0].equals("call") && step.length == 2)
			Host.call(step[1]);
		else if (label.equals("hangup"))
			Host.call(null);
		else if (label.equals("band=away"))
			Band.get().leave();
		else
			return false;
		System.out.println("> " + label);
		return true;
	}

	/** The topmost dialog that still shows, or null. */
	private static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	/** The choices a spinner (or a field's suggestions) drops down, while they show. */
	private static ListPopupWindow choices() {
		ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	/** What each dropped-down choice shows, in order; none while no choices show. */
	private static List<String> choiceTexts() {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; choices() != null && i < choices().getListView().getAdapter().getCount(); i++)
			texts.add(text(choices().getListView().getAdapter().getView(i, null, choices().getListView())));
		return texts;
	}

	/** The position of the dropped-down choice that shows the label, or -1. */
	private static int choice(String label) {
		List<String> texts = choiceTexts();
		for (int i = 0; i < texts.size(); i++)
			if (label.equalsIgnoreCase(texts.get(i)))
				return i;
		return -1;
	}

	/** The texts a view shows. */
	private static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString().trim();
		String text = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			text = (text + " " + text(((ViewGroup) v).getChildAt(i))).trim();
		return text;
	}

	/** A finger put down at (x, y) of the screen, moved along to (toX, y) and lifted; a tap where toX is x. */
	private static void touch(View decor, float x, float y, float toX) {
		long t = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (toX != x)
			for (int i = 1; i <= 4; i++)
				decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 5, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + (toX != x ? 100 : 50), MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** The chart that shows on the screen, or null. */
	private static View chart(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof GraphicalView)
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = chart(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** The view of that id name inside the list row that shows the text. */
	private static View inRow(View root, String text, String name) {
		View row = find(root, text, true);
		while (row != null && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		return row != null && row.getParent() instanceof AdapterView ? find(row, name, false) : null;
	}

	private static int bandSeen; // the band's frames printed so far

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
		if (a == null) {
			System.out.println("== (the app has closed)");
			return;
		}
		System.out.println("== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
		print(a.getWindow().getDecorView(), "  ");
		for (Dialog dialog : new LinkedHashSet<Dialog>(ShadowDialog.getShownDialogs()))
			if (dialog.isShowing()) {
				System.out.println("  [dialog]");
				print(dialog.getWindow().getDecorView(), "    ");
			}
		if (choices() != null)
			System.out.println("  [choices] " + String.join(" | ", choiceTexts()));
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
		if (Band.get() != null && Band.get().received.size() > bandSeen) { // the frames' headers, since the last printout
			StringBuilder got = new StringBuilder("  [band got]");
			for (; bandSeen < Band.get().received.size(); bandSeen++)
				got.append(String.format(" %02X", Band.get().received.get(bandSeen)[0] & 0xFF));
			System.out.println(got);
		}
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
			if (v instanceof CompoundButton) // a box or switch shows whether it is ticked
				text = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text;
			if (!text.isEmpty())
				System.out.println(indent + v.getClass().getSimpleName() + ": " + text.replace('\n', ' '));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}

	/** The view of that id name, or (byText) of that text or id name, whichever comes first. */
	private static View find(View v, String label, boolean byText) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (byText && v instanceof TextView && label.equalsIgnoreCase(((TextView) v).getText().toString().trim()))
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
				View found = find(((ViewGroup) v).getChildAt(i), label, byText);
				if (found != null)
					return found;
			}
		return null;
	}
}
