/*
 * Draws a ring-shaped progress indicator: a full background circle, then an arc whose sweep is
 * progress as a share of 360 degrees, with a disc, title, icon, label, divider and subtitle in the
 * centre. init reads colours, stroke width and shadow from styled attributes, and onMeasure
 * squares the view and sets the circle bounds. Each setter stores its value and calls invalidate
 * so that onDraw repaints. animateProgressTo drives progress through setProgress on each animator
 * frame. The progress paint, type label and icon are static, so every instance shares them.
 */
package com.solbevex.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torbenix.numafitversiontwo.R;

public class CircularProgressBar extends ProgressBar {
	private static final String TAG = "CircularProgressBar";
    private static final AccelerateDecelerateInterpolator DEFAULT_INTERPOLATER = new AccelerateDecelerateInterpolator();
    /**
     * This is 20 dp in pixels, for example 40 px at density 2; onMeasure pads the view and insets
     * the circle by this amount.
     */
    private final int STROKE_WIDTH = (int) (getResources().getDisplayMetrics().density * 20);

	private final RectF mCircleBounds = new RectF();
    /**
     * Because this is static, a colour set by init or setTitle on any instance is the arc colour
     * for every instance.
     */
    public static final Paint mProgressColorPaint = new Paint();
    public final Paint mTitlePaint = new Paint();
    public final Paint mSubtitlePaint = new Paint();
    public final Paint mSleepPaint = new Paint();
    private final Paint mBackgroundColorPaint = new Paint();
    private final Paint mTextViewPaint = new Paint();
    private String color;
    /**
     * Fill paint for the inner disc behind the centre text.
     */
    Paint paint = new Paint();
    /**
     * init replaces this with the cpb_strokeWidth attribute, falling back to STROKE_WIDTH; it is
     * the width of both ring paints.
     */
    private int mStrokeWidth = (int) (getResources().getDisplayMetrics().density * 20);
    public String mTitle = "";
    public String mSubTitle = "";
    public String mStatus= "";
    /**
     * Because this is static, setmType on one instance changes the small label in every instance's
     * centre.
     */
    public static String mType= "";
    /**
     * A static step icon, decoded again by each init and drawn by onDraw up and to the left of the
     * centre point.
     */
    public static Bitmap icon;
    private boolean mHasShadow = true;
    private int mShadowColor = Color.BLACK;
    private String displayMessage;
	private ImageView stepsImg;
	public static Bitmap iconLine;
	/**
	 * When true, onDraw draws only the title at the centre; setTitle sets it.
	 */
	private boolean showSleep = false;
	
    public CircularProgressBar(Context context) {
		super(context);
        init(null, 0);
	}

    public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(attrs, 0);
	}

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init(attrs, defStyle);
	}

   public void init(AttributeSet attrs, int defStyle) {
		// On many Android versions, shadow layers on shapes such as the arc render only in
		// software, so this view opts out of hardware acceleration.
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		// Attributes are read by their index in R.styleable.CircularProgressBar
		final TypedArray a = getContext().obtainStyledAttributes(
				attrs, R.styleable.CircularProgressBar, defStyle, 0);
		Resources res = getResources();

		// The shadow is on unless the attribute turns it off.
		mHasShadow = a.getBoolean(R.styleable.CircularProgressBar_cpb_hasShadow, true);

		color = a.getString(R.styleable.CircularProgressBar_cpb_progressColor);
		// Colour attributes are strings parsed with Color.parseColor, such as "#RRGGBB". A missing
		// attribute falls back to the matching colour resource, and an unparseable string throws
		// IllegalArgumentException.
		if (color == null) {
			mProgressColorPaint.setColor(res
					.getColor(R.color.circular_progress_default_progress));
		} else {
			mProgressColorPaint.setColor(Color.parseColor(color));
		}

		color = a.getString(R.styleable.CircularProgressBar_cpb_backgroundColor);
		if (color == null) {
			mBackgroundColorPaint.setColor(res.getColor(R.color.circular_progress_default_background));
		} else {
			mBackgroundColorPaint.setColor(Color.parseColor(color));
		}

		color = a.getString(R.styleable.CircularProgressBar_cpb_titleColor);
		if (color == null) {
			mTitlePaint.setColor(res.getColor(R.color.circular_progress_default_title));
		} else {
			mTitlePaint.setColor(Color.parseColor(color));
		}

		color = a.getString(R.styleable.CircularProgressBar_cpb_subtitleColor);
		if (color == null) {
			mSubtitlePaint.setColor(res.getColor(R.color.circular_progress_default_subtitle));
		} else {
			mSubtitlePaint.setColor(Color.parseColor(color));
		}
		if (color == null) {
			mTextViewPaint.setColor(res.getColor(R.color.circular_progress_default_title));
		} else {
			mTextViewPaint.setColor(res.getColor(R.color.circular_progress_default_title));
		}
		if (color == null) {
			paint.setColor(res.getColor(R.color.circular_progress_inner_circle));
		} else {
			paint.setColor(res.getColor(R.color.circular_progress_inner_circle));
		}

		String titleText = a.getString(R.styleable.CircularProgressBar_cpb_title);
		Log.d("TITLE OF CIRCLE",""+titleText);
		titleText = "- - - -";
		if (titleText != null) {
            mTitle = titleText;
		}

        String subtitle = a.getString(R.styleable.CircularProgressBar_cpb_subtitle);
        subtitle = "- - - -";
        if (subtitle != null) {
        	mSubTitle = subtitle;
		}

        // The value goes unscaled to setStrokeWidth, so it is taken as pixels.
        mStrokeWidth = a.getInt(R.styleable.CircularProgressBar_cpb_strokeWidth, STROKE_WIDTH);
		// recycle returns the TypedArray to the system, so no attribute may be read after this
		// line.
		a.recycle();
		
		// Loaded from assets on each construction and set last on each text paint, replacing the
		// Roboto typeface set just before it.
		Typeface myFont = Typeface.createFromAsset(getResources().getAssets(),	"fonts/Oswald-Bold.ttf");

		// Set up the paint for the progress arc
		mProgressColorPaint.setAntiAlias(true);
		// Stroke style with round caps and joins gives the arc rounded ends; the background paint
		// below gets the same settings, so both rings have one width.
		mProgressColorPaint.setStyle(Paint.Style.STROKE);
		mProgressColorPaint.setStrokeWidth(mStrokeWidth);
		mProgressColorPaint.setStrokeJoin(Paint.Join.ROUND);
		mProgressColorPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressColorPaint.setPathEffect(new CornerPathEffect(345));

		mBackgroundColorPaint.setAntiAlias(true);
		mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
		mBackgroundColorPaint.setStrokeWidth(mStrokeWidth);
		mBackgroundColorPaint.setStrokeJoin(Paint.Join.ROUND);
		mBackgroundColorPaint.setStrokeCap(Paint.Cap.ROUND);
		mBackgroundColorPaint.setPathEffect(new CornerPathEffect(345));

		// Text sizes are dp scaled by density: 35 dp becomes 105 px at density 3.
		mTitlePaint.setTextSize(35 * getResources().getDisplayMetrics().density);
		mTitlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mTitlePaint.setTypeface(Typeface.create("Roboto-Thin",	Typeface.BOLD));
		mTitlePaint.setShadowLayer(0.1f, 0f, 1f, res.getColor(R.color.circular_progress_default_title));
		mTitlePaint.setTypeface(myFont);
		// Centre alignment lets onDraw pass the view's horizontal centre as the text x.
		mTitlePaint.setTextAlign(Paint.Align.CENTER);
		
		mSleepPaint.setTextSize(20 * getResources().getDisplayMetrics().density);
		mSleepPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mSleepPaint.setTypeface(Typeface.create("Roboto-Thin",	Typeface.BOLD));
		mSleepPaint.setShadowLayer(0.1f, 0f, 1f, res.getColor(R.color.circular_progress_default_title));
		mSleepPaint.setTypeface(myFont);
		mSleepPaint.setTextAlign(Paint.Align.CENTER);

		mSubtitlePaint.setTextSize(35 * getResources().getDisplayMetrics().density);
		mSubtitlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mSubtitlePaint.setAntiAlias(true);
		mSubtitlePaint.setTypeface(Typeface.create("Roboto-Thin", Typeface.BOLD));
		mSubtitlePaint.setShadowLayer(1f, 0f, 1f, res.getColor(R.color.circular_progress_default_subtitle));
		mSubtitlePaint.setTypeface(myFont);
		mSubtitlePaint.setTextAlign(Paint.Align.CENTER);

		// This paint keeps the default left alignment, so the type label drawn at x starts at the
		// centre instead of being centred on it.
		mTextViewPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
		mTextViewPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mTextViewPaint.setTypeface(Typeface.create("Roboto-Thin", Typeface.BOLD));
		mTextViewPaint.setShadowLayer(0.1f, 0f, 1f, Color.GRAY);
		mTextViewPaint.setTypeface(myFont);
		paint.setStyle(Paint.Style.FILL);

		icon = BitmapFactory.decodeResource(getResources(),R.drawable.numa_circle_step_icon);
		
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// The full 360-degree background ring is drawn first, so the progress arc paints over it.
		canvas.drawArc(mCircleBounds, 0, 360, false, mBackgroundColorPaint);

		final int progress = getProgress();
		final float progressAngle;
		// A max of zero or less gives no arc and avoids dividing by zero; otherwise progress 25 of
		// max 100 gives 25 / 100 * 360 = 90 degrees.
		if (getMax() > 0) {
			progressAngle = progress / (float) getMax() * 360;
		} else {
			progressAngle = 0;
		}
		// drawing the shadow
		if (mHasShadow) {
			// Applied on every draw while mHasShadow is true, using the colour from setShadow.
			mProgressColorPaint.setShadowLayer(3, 0f, 1f, mShadowColor);
		}

		// Angles run clockwise from 3 o'clock, so the arc starts at 95, just past the bottom; a
		// 90-degree sweep ends at 185, just past 9 o'clock.
		canvas.drawArc(mCircleBounds, 95, progressAngle, false,  mProgressColorPaint);
		if (!TextUtils.isEmpty(mTitle)) {
			final int horizontalTextOffset = (int) (getMeasuredWidth()/2  - mTitlePaint.measureText(mTitle) / 2);
			
			int Y = getMeasuredHeight() / 2;// for y position
			int x = (canvas.getWidth() / 2);
			// Subtracting half of descent plus ascent moves the baseline so the glyphs are centred
			// vertically; the offsets below are density-scaled shifts from this point.
			int y = (int) ((canvas.getHeight() / 2) - ((mTitlePaint.descent() + mTitlePaint.ascent()) / 2));
			if(!showSleep){
				// Inner disc of radius 80 dp centred 15 dp above the text centre; it is drawn
				// first, so the title, icon, label, divider and subtitle sit on top.
				canvas.drawCircle(x, y -(15 * getResources().getDisplayMetrics().density), 80 * getResources().getDisplayMetrics().density, paint);
				canvas.drawText(mTitle, x,	y -(30 * getResources().getDisplayMetrics().density),mTitlePaint);
				// The bitmap's top-left corner is placed 24 dp left of and 24 dp above the centre
				// point.
				canvas.drawBitmap(icon, x-(24 * getResources().getDisplayMetrics().density), y -(24 * getResources().getDisplayMetrics().density) ,mTitlePaint);
				canvas.drawText(mType, x,y- (12 * getResources().getDisplayMetrics().density), mTextViewPaint);
				// A horizontal divider 120 dp wide, drawn with the title paint, separating the
				// upper group from the subtitle below it.
				canvas.drawLine(x - (60 * getResources().getDisplayMetrics().density), y - (6 * getResources().getDisplayMetrics().density), x + (60 * getResources().getDisplayMetrics().density),y - (6 * getResources().getDisplayMetrics().density), mTitlePaint);
				canvas.drawText(mSubTitle, x,y + (35 * getResources().getDisplayMetrics().density), mSubtitlePaint);
			}else{
				// Sleep mode shows only the title, centred within the ring.
				canvas.drawText(mTitle, x, y, mTitlePaint);
			}
		}
		// ProgressBar's own drawing runs last, over the custom content.
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize takes the spec size for AT_MOST and EXACTLY, and the suggested minimum
		// for UNSPECIFIED.
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int min = Math.min(width, height);
		// The square side is the smaller dimension plus a STROKE_WIDTH margin on each side; at
		// density 2 (stroke 40) with 300x400 offered, the view measures 380x380.
		setMeasuredDimension(min + (STROKE_WIDTH * 2), min + (STROKE_WIDTH * 2));
		// The circle's bounding box sits inside that margin, here (40,40) to (340,340), so a
		// stroke centred on it stays inside the view.
		mCircleBounds.set(STROKE_WIDTH, STROKE_WIDTH, min + STROKE_WIDTH, min + STROKE_WIDTH);
	}

	@Override
	public synchronized void setProgress(int progress) {
		// ProgressBar stores the value clamped to 0..max; invalidate then makes onDraw redraw the
		// arc at the new angle.
		super.setProgress(progress);
		invalidate();
	}

	/**
	 * Animate the progress bar from the provided startProgress to the
	 * endProgress
	 * 
	 * @param startProgress
	 *            The progress to start animating from
	 * @param endProgress
	 *            The end position for the progress bar
	 * @param listener
	 *            callback notifier when the animation has started and stopped.
	 */
	public void animateProgressTo(int startProgress, final int endProgress, final ProgressAnimationListener listener) {
		// A start of zero is not applied here, so the bar keeps its current progress until the
		// first animator update changes it.
		if (startProgress != 0) {
			setProgress(startProgress);
		}
		// Animates between the starting and ending position of the progress bar.
		final ObjectAnimator progressBarAnimator = ObjectAnimator.ofFloat(this,"animateProgress", new float[] { startProgress, endProgress });
		// Eases in at the start and out at the end.
		progressBarAnimator.setInterpolator(DEFAULT_INTERPOLATER);
		progressBarAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (listener != null) {
					listener.onAnimationStart();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Sets the exact end value, because truncated frames can stop short (49.97
				// truncates to 49). Animator also calls this after a cancel, so a cancelled run
				// still jumps to endProgress and reports finish.
				setProgress(endProgress);
				if (listener != null) {
					listener.onAnimationFinish();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		progressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// intValue truncates, so several frames can map to the same integer; only a change
				// triggers a redraw and a listener callback.
				int newProgress = ((Float) animation.getAnimatedValue()).intValue();
				if (newProgress != getProgress()) {
					Log.d(TAG,""+newProgress);
					setProgress(newProgress);
					if (listener != null) {
						listener.onAnimationProgress(newProgress);
					}
				}
			}
		});
		progressBarAnimator.start();
	}

	/**
	 * [Optional] Set the sub title for the Circular Progress Bar
	 */
	public synchronized void setSubTitle(String subTitle) {
		mSubTitle = subTitle;
		// Each call resets the subtitle size to 35 dp before the redraw.
		mSubtitlePaint.setTextSize(35 * getResources().getDisplayMetrics().density);
		invalidate();
	}
	
	/**
	 * [Optional] Set the type text drawn on the Circular Progress Bar
	 */
	public synchronized void setmType(String mType) {
		// This assigns the static field, so the label changes for every instance; only this
		// instance is invalidated, and the others show the new label on their next draw.
		CircularProgressBar.mType = mType;
		invalidate();
	}

	public synchronized void setStatus(String status) {
		mStatus = status;
		invalidate();
	}

	/**
	 * [Optional] Set the color of the sub title.
	 */
	public synchronized void setSubTitleColor(int color) {
		mSubtitlePaint.setColor(color);
		invalidate();
	}

	/**
	 * [Optional] Set the color of the title.
	 */
	public synchronized void setTitleColor(int color) {
		this.mTitlePaint.setColor(color);
		invalidate();
	}

	/**
	 * [Optional] Set the shadow color.
	 */
	public synchronized void setShadow(int color) {
		mShadowColor = color;
		invalidate();
	}

	/**
	 * @return The title used for the Circular Progress Bar
	 */
	public String getTitle() {
		return mTitle;
	}
	
	/**
	 * @param title the title to display for the Circular Progress Bar
	 */
	public synchronized void setTitle(String title, boolean sleep , String mtype) {

		// With sleep true, onDraw switches to title-only mode and the arc takes a fixed colour
		// chosen by mtype, compared ignoring case: one for "deepSleep", one for "lightSleep", a
		// third for anything else. mtype must then be non-null. With sleep false, the default
		// progress colour resource comes back. Because the paint is static, the colour change
		// reaches every instance.
		if(sleep == true){
			this.showSleep = true;
			if(mtype.equalsIgnoreCase("deepSleep")){
				mProgressColorPaint.setColor(Color.parseColor("#483D8B"));
			}else if(mtype.equalsIgnoreCase("lightSleep")){
				mProgressColorPaint.setColor(Color.parseColor("#7B68EE"));
			}else{
				mProgressColorPaint.setColor(Color.parseColor("#ffc04d"));
			}
		}else{
			this.showSleep = false;
			mProgressColorPaint.setColor(getResources().getColor(R.color.circular_progress_default_progress));
		}
		mTitle = title;
		invalidate();
	}

	/**
	 * Returns whether the Circular Progress Bar has a shadow.
	 * 
	 * @return True Circular Progress Bar's painted shadow, false otherwise
	 */
	public boolean getHasShadow() {
		return mHasShadow;
	}

	/**
	 * Set whether to display a shadow or not.
	 * 
	 * @param hasShadow
	 *            True to have the Circular Progress Bar's painted shadow, false
	 *            otherwise
	 */
	public synchronized void setHasShadow(boolean hasShadow) {
		mHasShadow = hasShadow;
		invalidate();
	}

	/**
	 * Callbacks from animateProgressTo: start when the animator begins, progress for each changed
	 * integer value, and finish after the end value is set.
	 */
	public interface ProgressAnimationListener {
		public void onAnimationStart();

		public void onAnimationFinish();

		public void onAnimationProgress(int progress);
	}
	CornerPathEffect effects;

}
