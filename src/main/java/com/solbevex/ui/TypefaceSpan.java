package com.solbevex.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;

/**
 * Span that sets a font from the assets' fonts/ folder, e.g. new TypefaceSpan(ctx, "Oswald-Bold.ttf").
 * Loaded fonts are kept, so each file is read once.
 */
public class TypefaceSpan extends MetricAffectingSpan {

	private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();
	private final Typeface typeface;

	public TypefaceSpan(Context context, String fontName) {
		synchronized (cache) {
			Typeface tf = cache.get(fontName);
			if (tf == null) {
				tf = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + fontName);
				cache.put(fontName, tf);
			}
			typeface = tf;
		}
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(typeface);
		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(typeface);
		tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}
