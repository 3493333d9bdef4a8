/*
 * Draws a horizontal stage track: background circles joined by a bar, foreground circles and a
 * progress bar whose length follows a 0 to 100 percent, and a label centred on each circle.
 * initArgs turns the measured size and the stage count into point arrays and rects. It runs from
 * onMeasure when the size changes, or from setStages once the view has been measured. onDraw only
 * reads those arrays plus mPercent, and its null checks skip any part not yet laid out. Sizes and
 * colours start from dp/sp defaults converted to pixels, and XML attributes can override them.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.R;

public class ChargingStageView extends View {

	private static final String TAG = "ChargingStageView";

	private static final int mDefBgColor = Color.WHITE;
	private static final int mDefBgCircleRadius = 15;
	private static final int mDefBgLineThickness = 10;
	private static final int mDefFgColor = Color.RED;
	private static final int mDefFgCircleRadius = 10;
	private static final int mDefFgLineThickness = 5;
	private static final int mDefTxtColor = Color.WHITE;
	private static final int mDefTxtSize = 13;
	private static final int mDefLeftMargin = 20;
	private static final int mDefRightMargin = 20;

	private int mBgColor;
	private int mFgColor;
	private int mTxtColor = mDefTxtColor;
	private int mBgCircleRadius = mDefBgCircleRadius;
	private int mBgLineThickness = mDefBgLineThickness;
	private int mFgCircleRadius = mDefFgCircleRadius;
	private int mFgLineThickness = mDefFgLineThickness;
	private int mLeftMargin = 2 * mDefLeftMargin;
	private int mRightMargin = 2 * mDefRightMargin;
	private int mTxtSize = mDefTxtSize;
	private Paint mFgPaint;
	private Paint mBgPaint;
	private Paint mTxtPaint;

	private PointF[] mBgCirclePoints;
	private RectF mBgLineRectF;

	private PointF[] mFgCirclePoints;
	private RectF mFgLineRectF;
	private RectF mFgProgressLineRectF;

	private PointF[] mTxtPoints;

	/**
	 * Set on the first measure pass. Until then setStages only stores labels, because every
	 * position depends on the measured size.
	 */
	private boolean mIsMeasured = false;
	
	private boolean mInvalidate = true;
	
	/**
	 * -1 until measured, so the first onMeasure always sees a size change.
	 */
	private int mViewWidth = -1;
	private int mViewHeight = -1;
	
	private boolean mShowing = false;

	private String[] mStages = null;
	private String[] mDescs = null;
	
	private float mPercent = 0;

	public ChargingStageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	public ChargingStageView(Context context) {
		this(context, null);
	}

	public ChargingStageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initViews(Context context, AttributeSet attrs) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mBgColor = mDefBgColor;
		// Defaults are in dp (text in sp) and the int cast truncates them to whole pixels; each
		// attribute read below falls back to these converted values.
		mBgCircleRadius = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mDefBgCircleRadius, dm);
		mBgLineThickness = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mDefBgLineThickness, dm);
		mFgColor = mDefFgColor;
		mFgCircleRadius = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mDefFgCircleRadius, dm);
		mFgLineThickness = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mDefFgLineThickness, dm);
		mTxtColor = mDefTxtColor;
		mTxtSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, mDefTxtSize, dm);
		mLeftMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mDefLeftMargin, dm);
		mRightMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mDefRightMargin, dm);
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.CharingStageViewStyle);
		if (typeArray != null) {
			mBgColor = typeArray.getColor(
					R.styleable.CharingStageViewStyle_circleBgColor, mBgColor);
			mBgCircleRadius = typeArray
					.getDimensionPixelSize(
							R.styleable.CharingStageViewStyle_circleBgRadius,
							mBgCircleRadius);
			mBgLineThickness = typeArray
					.getDimensionPixelSize(
							R.styleable.CharingStageViewStyle_lineBgThickness,
							mBgLineThickness);
			mFgColor = typeArray.getColor(
					R.styleable.CharingStageViewStyle_circleFgColor, mFgColor);
			mFgCircleRadius = typeArray
					.getDimensionPixelSize(
							R.styleable.CharingStageViewStyle_circleFgRadius,
							mFgCircleRadius);
			mFgLineThickness = typeArray
					.getDimensionPixelSize(
							R.styleable.CharingStageViewStyle_lineFgThickness,
							mFgLineThickness);
			mTxtColor = typeArray.getColor(
					R.styleable.CharingStageViewStyle_stageTxtColor, mTxtColor);
			mTxtSize = typeArray.getDimensionPixelSize(
					R.styleable.CharingStageViewStyle_stageTxtSize, mTxtSize);
			mLeftMargin = typeArray.getDimensionPixelSize(
					R.styleable.CharingStageViewStyle_leftMargin, mLeftMargin);
			mRightMargin = typeArray
					.getDimensionPixelSize(
							R.styleable.CharingStageViewStyle_rightMargin,
							mRightMargin);
			// The TypedArray goes back to the framework pool and must not be read after this.
			typeArray.recycle();
		}
		mBgPaint = new Paint();
		mBgPaint.setColor(mBgColor);
		mBgPaint.setStyle(Style.FILL);
		mBgPaint.setAntiAlias(true);
		mFgPaint = new Paint();
		mFgPaint.setColor(mFgColor);
		mFgPaint.setStyle(Style.FILL);
		mFgPaint.setAntiAlias(true);
		mTxtPaint = new Paint();
		mTxtPaint.setColor(mTxtColor);
		mTxtPaint.setTextSize(mTxtSize);
		mTxtPaint.setStyle(Style.FILL);
		mTxtPaint.setAntiAlias(true);
		mTxtPaint.setTextAlign(Align.CENTER);
		// Makes sure onDraw is called for this view.
		setWillNotDraw(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Layout depends only on width, height and stage count, so it is rebuilt on the first pass
		// or when the measured size changes, not on every measure call.
		if (!mIsMeasured || mViewWidth != this.getMeasuredWidth() || mViewHeight != this.getMeasuredHeight()) {
			mIsMeasured = true;
			mViewWidth = this.getMeasuredWidth();
			mViewHeight = this.getMeasuredHeight();
			LogUtils.d(TAG, "onMeasure:mViewWidth:" + mViewWidth
				+ " mViewHeight:" + mViewHeight);
			initArgs();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		LogUtils.d(TAG, "onDraw");
		// Order matters: background circles and bar first, foreground circles and progress bar
		// over them, labels last on top.
		if (mBgCirclePoints != null) { // paint bg circle
			int len = mBgCirclePoints.length;
			for (int i = 0; i < len; i++) {
				LogUtils.d(TAG, "onDraw:mBgCirclePoints" + mBgCirclePoints[i].x + ":" + mBgCirclePoints[i].y + ":" + mBgCircleRadius);
				canvas.drawCircle(mBgCirclePoints[i].x, mBgCirclePoints[i].y,
						mBgCircleRadius, mBgPaint);
			}
		}
		if (mBgLineRectF != null) { // paint bg line
			canvas.drawRect(mBgLineRectF, mBgPaint);
		}
		if (mFgLineRectF != null) { // paint foregrond line
			//1.caculate the progress rect
			if (mFgProgressLineRectF == null) {
				mFgProgressLineRectF = new RectF();
			}
			// Starts the progress bar at the first circle's centre: mFgLineRectF.left is
			// leftMargin + 2 * bgRadius, one bgRadius right of that centre.
			mFgProgressLineRectF.left = mFgLineRectF.left - mBgCircleRadius;
			mFgProgressLineRectF.top = mFgLineRectF.top;
			if (Float.compare(mPercent, 100) < 0) { //准确地判断是否等于某个浮点数是个问题。因为精度丢失等，很可能一个浮点数细微地和另一个浮点数差那么一点点，但是从小数点后某个位置开始就差很大。
				// Below 100 the right edge moves proportionally along the foreground track; with a
				// track from 100 to 300, 50 gives 200. At 100 or above it goes to the last
				// circle's centre (300 + bgRadius = 330 with bgRadius 30).
				mFgProgressLineRectF.right = mFgLineRectF.left + (mFgLineRectF.right - mFgLineRectF.left)*mPercent/100;
			} else {
				mFgProgressLineRectF.right = mFgLineRectF.right + mBgCircleRadius;
			}
			mFgProgressLineRectF.bottom = mFgLineRectF.bottom;
		}
		// Relies on mFgProgressLineRectF having been filled above; initArgs creates
		// mFgCirclePoints and mFgLineRectF together.
		if (mFgCirclePoints != null) { // paint foregrond circle
			for (int i = 0; i < mFgCirclePoints.length; i++) {
				// The first circle is always drawn, even at 0 percent; the loop stops at the first
				// later circle whose left edge the bar has not reached.
				if (i > 0 && mFgProgressLineRectF.right < mFgCirclePoints[i].x - mFgCircleRadius) { //当前进度位置小于这个点的位置，则这个点不用画
					break;
				}
				//防止精度丢失导致底部背景露出虚线位置
				if (mFgProgressLineRectF.right >= mFgCirclePoints[i].x - mFgCircleRadius && mFgProgressLineRectF.right < mFgCirclePoints[i].x) {
					// Example with fgRadius 20 and a circle at x 200: a right edge of 180 lies in
					// [180, 200) and moves to 200, so the bar reaches the circle centre. At 170
					// the loop already stopped at the check above.
					mFgProgressLineRectF.right += mFgCircleRadius;
				}
				canvas.drawCircle(mFgCirclePoints[i].x,
						mFgCirclePoints[i].y, mFgCircleRadius, mFgPaint);
			}
		}
		if (mFgProgressLineRectF != null) {
			// Drawn after the circles because the loop above can lengthen it.
			canvas.drawRect(mFgProgressLineRectF, mFgPaint);
		} 
		// mTxtPoints is sized from mStages at the last measure or setStages.
		if (mStages != null && mTxtPoints != null) { // paint text
			for (int i = 0; i < mStages.length; i++) {
					canvas.drawText(mStages[i], mTxtPoints[i].x,
							mTxtPoints[i].y, mTxtPaint);
			}
		}
	}
	
	/**
	 * Resolves each string resource id through the context. A null id array stays null, and the
	 * String overload then ignores a null stages array.
	 */
	public void setStages(int[] stages, int[] descs) {
		String[] s = null;
		if (stages != null) {
			s = new String[stages.length];
			for (int i = 0; i < stages.length; i++) {
				s[i] = getContext().getString(stages[i]);
			}
		}
		String[] d = null;
		if (descs != null) {
			d = new String[descs.length];
			for (int i = 0; i < descs.length; i++) {
				d[i] = getContext().getString(descs[i]);
			}
		}
		setStages(s, d);
	}

	/**
	 * A null stages array is ignored, so the previous labels stay. Once the view is measured the
	 * circle layout is recomputed here for the new stage count.
	 */
	public void setStages(String[] stages, String[] descs) {
		if (stages != null) {
			mStages = stages;
			mDescs = descs;
			if (mIsMeasured) {
				initArgs();
			}
			this.invalidate();
		}
	}
	
	public void setPercent(float percent) {
		// Scale is 0 to 100, since onDraw divides by 100. Only a redraw is requested, because the
		// layout does not depend on the percent.
		mPercent = percent;
		this.invalidate();
	}

	private void initArgs() {
		// With no stages n is 0, which gives empty point arrays; both bar rects are still built.
		int n = mStages==null ? 0 : mStages.length;
		// caculate bg argus
		int layoutW = mViewWidth;
		int paintW = layoutW - mLeftMargin - mRightMargin;
		// The first circle touches the left margin and the last the right: width 400, margins 40,
		// bgRadius 30 and five stages give paintW 320 and delX (320 - 60) / 4 = 65, so centres 70,
		// 135, 200, 265, 330. One stage gets delX 0 and sits at the left.
		int delX = n > 1 ? (paintW - 2 * mBgCircleRadius) / (n - 1) : 0;
		LogUtils.d(TAG, "setArgs:delX" + delX);
		mBgCirclePoints = new PointF[n];
		for (int i = 0; i < n; i++) {
			mBgCirclePoints[i] = new PointF();
			mBgCirclePoints[i].x = mBgCircleRadius + delX * i + mLeftMargin;
			mBgCirclePoints[i].y = mViewHeight / 2;
		}
		// The background bar runs from the first circle's centre to the last (70 to 330 in the
		// example above).
		mBgLineRectF = new RectF(mLeftMargin + mBgCircleRadius, (mViewHeight - mBgLineThickness)/2, 
				mLeftMargin + paintW - mBgCircleRadius, (mViewHeight + mBgLineThickness)/2);
		
		// caculate foreground argus
		mFgCirclePoints = new PointF[n];
		for (int i = 0; i < n; i++) {
			mFgCirclePoints[i] = new PointF();
			mFgCirclePoints[i].x = mBgCircleRadius + delX * i + mLeftMargin;
			mFgCirclePoints[i].y = mViewHeight / 2;
		}
		// The foreground track is inset one more bgRadius on each side, 100 to 300 in the example;
		// onDraw maps percent onto this span.
		mFgLineRectF = new RectF(mLeftMargin + 2 * mBgCircleRadius, (mViewHeight - mFgLineThickness)/2, 
				mLeftMargin + paintW - 2 * mBgCircleRadius, (mViewHeight + mFgLineThickness)/2);
		
		// caculate text position
		mTxtPoints = new PointF[n];
		for (int i = 0; i < n; i++) {
			mTxtPoints[i] = new PointF();
			mTxtPoints[i].x = mBgCircleRadius + delX * i + mLeftMargin;
			Paint.FontMetricsInt fontMetrics = mTxtPaint.getFontMetricsInt();
			// Always 2 * fgRadius, the foreground circle's diameter.
			int fontHeight = (mViewHeight/2 +  mFgCircleRadius)  - (mViewHeight/2 -  mFgCircleRadius);
			// This works out to centreY - (top + bottom) / 2, which centres the font box on the
			// circle centre, apart from integer rounding in the last term.
			float baseline = mViewHeight/2 -  mFgCircleRadius  - fontMetrics.top + (fontHeight - fontMetrics.bottom + fontMetrics.top) / 2;  
			mTxtPoints[i].y = baseline;
		}
	}
}
