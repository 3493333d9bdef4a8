/*
 * Draws a scrolling line chart of the latest mMaxNum float samples, kept in a circular buffer.
 * addValue stores each sample, widening the y range by mExtraValue when the sample falls outside
 * it, clamping range and sample to the limit values, and invalidating the view. onMeasure turns
 * the plot area into pixels per sample slot and per value unit; onDraw redraws title, latest
 * value, unit caption, axes, labels and the polyline from the buffer each time. getStatistics and
 * getSnapShot read the same buffer and geometry.
 */
package com.nordaria.lib.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nordaria.lib.utils.ImageUtils;
import com.nordaria.lib.utils.MathUtils;
import com.nordaria.lib.utils.ResourceUtils;
import com.nordaria.lib.utils.TimeUtils;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;

public class WaveFormView extends View {
	private static final String TAG = "WaveFormView";
	private float mLimitMaxValue = Float.MAX_VALUE;
	private float mLimitMinValue = Float.MIN_VALUE;
	private float mMaxValue = 0f;
	private float mMinValue = 0f;
	/**
	 * Pixels per sample slot along x; mDelYAxis is pixels per value unit along y.
	 */
	private float mDelXAxis;
	private float mDelYAxis;
	/**
	 * Margin added beyond a new extreme, so the curve does not touch the top or bottom edge.
	 */
	private float mExtraValue = 10f;

	private int mExtraLeft;
	private int mExtraTop;
	private int mExtraRight;
	private int mExtraBottom;

	private int mWidth;
	private int mHeight;
	/**
	 * mNextIndex is the slot the next sample is written to, mFirstIndex the oldest stored sample,
	 * and mCount how many slots hold samples, never more than mMaxNum.
	 */
	private int mNextIndex;
	private int mFirstIndex;
	private int mCount;
	private float mValues[];
	/**
	 * Set when the y range changes after measuring, so onDraw recomputes mDelYAxis before drawing.
	 */
	private boolean mYAxisChanged = false;

	private int mMaxNum = 300;
	private int mTitleSize;
	private int mTxtSize;
	private int mTitleColor = 0xff8e9fb4; // 字的颜色
	private int mWaveColor = 0xffe2fbea;
	private int mAxisColor = 0xff4a535e;
	private int mTxtColor = 0xff8e9fb4; // 字的颜色
	private int mAxisThickness = 2;
	private int mWaveThickness = 1;
	private Paint mAxisPaint;
	private Paint mWavePaint;
	private Paint mTitlePaint;
	private Paint mTxtPaint;
	private String mTitle;
	private String mXAxisUnit;
	private String mYAxisUnit;

	public WaveFormView(Context context) {
		this(context, null);
	}

	public WaveFormView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WaveFormView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attr) {
		mTitleSize = getResources().getDimensionPixelSize(
				R.dimen.wave_monitor_title_size);
		mExtraLeft = getResources().getDimensionPixelSize(
				R.dimen.wave_monitor_axis_extra_left);
		mExtraTop = getResources().getDimensionPixelSize(
				R.dimen.wave_monitor_axis_extra_top);
		mExtraRight = getResources().getDimensionPixelSize(
				R.dimen.wave_monitor_axis_extra_right);
		mExtraBottom = getResources().getDimensionPixelSize(
				R.dimen.wave_monitor_axis_extra_bottom);
		mTxtSize = getResources().getDimensionPixelSize(
				R.dimen.wave_monitor_axis_txt_size);

		// Attributes given in XML override the resource dimensions read above and the field
		// defaults.
		if (attr != null) {
			TypedArray array = context.obtainStyledAttributes(attr,
					R.styleable.WaveFormView);
			if (array != null) {
				mTitle = array.getString(R.styleable.WaveFormView_title);
				mTitleSize = array.getDimensionPixelSize(
						R.styleable.WaveFormView_titleSize, mTitleSize);
				mTitleColor = array.getColor(R.styleable.WaveFormView_titleColor,
						mTitleColor);
				mMaxNum = array.getInteger(R.styleable.WaveFormView_maxNum,
						mMaxNum);
				mWaveColor = array.getColor(R.styleable.WaveFormView_waveColor,
						mWaveColor);
				mAxisColor = array.getColor(R.styleable.WaveFormView_axisColor,
						mAxisColor);
				mExtraValue = array.getFloat(R.styleable.WaveFormView_extraValue,
						mExtraValue);
				mMaxValue = array.getFloat(
						R.styleable.WaveFormView_maxValue, mMaxValue);
				mMinValue = array.getFloat(
						R.styleable.WaveFormView_minValue, mMinValue);
				mLimitMaxValue = array.getFloat(
						R.styleable.WaveFormView_limitMaxValue, mLimitMaxValue);
				mLimitMinValue = array.getFloat(
						R.styleable.WaveFormView_limitMinValue, mLimitMinValue);
				mAxisThickness = array.getDimensionPixelSize(
						R.styleable.WaveFormView_axisThickness, mAxisThickness);
				mWaveThickness = array.getDimensionPixelSize(
						R.styleable.WaveFormView_waveThickness, mWaveThickness);
				mExtraLeft = array.getDimensionPixelSize(
						R.styleable.WaveFormView_extraLeft, mExtraLeft);
				mExtraTop = array.getDimensionPixelSize(
						R.styleable.WaveFormView_extraTop, mExtraTop);
				mExtraRight = array.getDimensionPixelSize(
						R.styleable.WaveFormView_extraRight, mExtraRight);
				mExtraBottom = array.getDimensionPixelSize(
						R.styleable.WaveFormView_extraBottom, mExtraBottom);
				mTxtColor = array.getColor(R.styleable.WaveFormView_textColor,
						mTxtColor);
				mTxtSize = array.getDimensionPixelSize(
						R.styleable.WaveFormView_textSize, mTxtSize);

				mXAxisUnit = array
						.getString(R.styleable.WaveFormView_xAxisUnit);
				mYAxisUnit = array
						.getString(R.styleable.WaveFormView_yAxisUnit);
				array.recycle();
			}
		}

		// The buffer size is fixed here, so a maxNum from XML takes effect; setMaxNum later
		// replaces the buffer and empties it.
		mValues = new float[mMaxNum];

		mTitlePaint = new Paint();
		mTitlePaint.setAntiAlias(true);
		mTitlePaint.setColor(mTitleColor);
		mTitlePaint.setTextSize(mTitleSize);

		mAxisPaint = new Paint();
		mAxisPaint.setAntiAlias(true);
		mAxisPaint.setColor(mAxisColor);
		mAxisPaint.setStrokeWidth(mAxisThickness);

		mWavePaint = new Paint();
		mWavePaint.setAntiAlias(true);
		mWavePaint.setColor(mWaveColor);
		mWavePaint.setStrokeWidth(mWaveThickness);

		mTxtPaint = new Paint();
		mTxtPaint.setAntiAlias(true);
		mTxtPaint.setTextSize(mTxtSize);
		mTxtPaint.setColor(mTxtColor);
		mCount = 0;
		mFirstIndex = 0;
		mNextIndex = 0;
		mYAxisChanged = false;
	}

	/**
	 * Discards every stored sample; the y range is reset by the next addValue, since mCount is
	 * then zero.
	 */
	public void setMaxNum(int maxNum) {
		mMaxNum = maxNum;
		mValues = new float[maxNum];
		mCount = 0;
		mFirstIndex = 0;
		mNextIndex = 0;
	}

	public void setWaveColor(int color) {
		mWaveColor = color;
	}

	public void addValue(float value) {
		if (mValues != null) {
			// The first sample sets the range around itself: with mExtraValue 10, a value 50 gives
			// 40 to 60; a later 65 raises the top to 75, while 45 changes nothing. The range only
			// grows while samples remain.
			if (mCount <= 0) {
				mMaxValue = value + mExtraValue;
				mMinValue = value - mExtraValue;
				mYAxisChanged = true;
			} else {
				if (Float.compare(value, mMaxValue) > 0) {
					mMaxValue = value + mExtraValue;
					mYAxisChanged = true;
				}
				if (Float.compare(value, mMinValue) < 0) {
					mMinValue = value - mExtraValue;
					mYAxisChanged = true;
				}
			}

			// Caps the range at the limits, and a sample beyond a limit is stored as the limit:
			// with mLimitMaxValue 100, a value 95 stays 95 but the top becomes 100, and 120 is
			// stored as 100.
			if (Float.compare(mMaxValue, mLimitMaxValue) > 0) {
				mMaxValue = mLimitMaxValue;
				if (Float.compare(value, mLimitMaxValue) > 0) {
					value = mLimitMaxValue;
				}
				mYAxisChanged = true;
			}

			if (Float.compare(mMinValue, mLimitMinValue) < 0) {
				mMinValue = mLimitMinValue;
				if (Float.compare(value, mLimitMinValue) < 0) {
					value = mLimitMinValue;
				}
				mYAxisChanged = true;
			}
			mValues[mNextIndex] = value;
			++mNextIndex;
			mNextIndex = mNextIndex % mMaxNum;
			if (mCount < mMaxNum) {
				++mCount;
			}
			// Recovers the oldest slot: with mMaxNum 300, after 305 samples mNextIndex is 5 and
			// mFirstIndex is (5 - 300 + 300) % 300 = 5; after 3 samples it is 0.
			mFirstIndex = (mNextIndex - mCount + mMaxNum) % mMaxNum;
			invalidate();
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size just measured; getWidth and getHeight would report the previous layout.
		mWidth = this.getMeasuredWidth();
		mHeight = this.getMeasuredHeight();

		// Divides the plot width, less margins and both axis strokes, into mMaxNum slots: (640 -
		// 40 - 20 - 4) / 300 gives 1.92 px per slot.
		mDelXAxis = (mWidth - mExtraLeft - mExtraRight - 2 * mAxisThickness)
				* 1.0f / mMaxNum;
		// Skipped while the range is empty or inverted, as before the first sample when both
		// bounds are 0, to avoid dividing by zero.
		if (mMaxValue > mMinValue) {
			mDelYAxis = (mHeight - mExtraTop - mExtraBottom - 2 * mAxisThickness)
					* 1.0f / (mMaxValue - mMinValue);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mYAxisChanged && mMaxValue > mMinValue) {
			mYAxisChanged = false;
			mDelYAxis = (mHeight - mExtraTop - mExtraBottom - 2 * mAxisThickness)
					* 1.0f / (mMaxValue - mMinValue);
		}
		if (mTitle != null) {
			canvas.drawText(mTitle,
					(mWidth - getTxtWidth(mTitlePaint, mTitle)) / 2,
					getFontHeight(mTitlePaint), mTitlePaint);
		}

		// Shows the most recent sample, the slot before mNextIndex; before any sample this reads
		// an unwritten slot, which holds 0.
		float tmp = mValues[(mNextIndex - 1 + mMaxNum) % mMaxNum];
		String value = MathUtils.getDecimalFormat(tmp, 1) + (mYAxisUnit != null ? mYAxisUnit : "");
		canvas.drawText(
				getResources().getString(R.string.wave_form_current_value_format, value),
				mExtraLeft, mExtraTop - getFontHeight(mTxtPaint) / 2
				, mTxtPaint);

		// The unit caption is drawn right-aligned at the top only when both units are set.
		if (mXAxisUnit != null && mYAxisUnit != null) {
			String axisUnitTitle = getResources().getString(R.string.wave_form_axis_unit_format,
					mXAxisUnit, mYAxisUnit);
			canvas.drawText(
					axisUnitTitle,
					mWidth
							- mExtraRight
							- getTxtWidth(
									mTxtPaint,
									getResources().getString(R.string.wave_form_axis_unit_format,
											mXAxisUnit, mYAxisUnit)),
					mExtraTop - getFontHeight(mTxtPaint) / 2, mTxtPaint);
		}
		// Y轴
		canvas.drawLine(mExtraLeft, mExtraTop, mExtraLeft, mHeight
				- mExtraBottom, mAxisPaint);
		// X轴
		canvas.drawLine(mExtraLeft, mHeight - mExtraBottom, mWidth
				- mExtraRight, mHeight - mExtraBottom, mAxisPaint);

		// The x axis is labelled as the last mMaxNum seconds up to the current time, so 300 slots
		// span five minutes.
		canvas.drawText(getXAxisMinTxt(), mExtraLeft, mHeight - mExtraBottom
				/ 2, mTxtPaint);
		canvas.drawText(getXAxisMaxTxt(), mWidth - mExtraRight
				- getTxtWidth(mTxtPaint, getXAxisMaxTxt()), mHeight
				- mExtraBottom / 2, mTxtPaint);

		// Y labels sit left of the axis, 5 dp clear of it, at the top and bottom of the range.
		canvas.drawText(getYAxisMaxTxt(), mExtraLeft
				- getTxtWidth(mTxtPaint, getYAxisMaxTxt()) - ViewUtils.dp2px(5),
				mExtraTop + getFontHeight(mTxtPaint) / 2, mTxtPaint);
		
		canvas.drawText(getYAxisMinTxt(), mExtraLeft
				- getTxtWidth(mTxtPaint, getYAxisMaxTxt()) - ViewUtils.dp2px(5),
				mHeight - mExtraBottom, mTxtPaint);

		// 曲线
		for (int i = 0; i < mCount - 1; ++i) {
			// Samples fill the rightmost mCount slots so the newest is at the right edge: with 300
			// slots, 100 samples and 1.92 px, the oldest starts 200 × 1.92 = 384 px right of the
			// axis.
			int curPosX = mExtraLeft + mAxisThickness
					+ (int) ((mMaxNum - mCount + i) * mDelXAxis);
			// Screen y grows downward, so the value is measured up from the x axis: range 40 to 60
			// over 200 px gives 10 px per unit, and 50 sits 100 px above it.
			int curPosY = mHeight
					- mExtraBottom
					- (int) ((mValues[(mFirstIndex + i) % mMaxNum] - mMinValue) * mDelYAxis);
			int nextPosX = mExtraLeft + mAxisThickness
					+ (int) ((mMaxNum - mCount + i + 1) * mDelXAxis);
			int nextPosY = mHeight
					- mExtraBottom
					- (int) ((mValues[(mFirstIndex + i + 1) % mMaxNum] - mMinValue) * mDelYAxis);
			canvas.drawLine(curPosX, curPosY, nextPosX, nextPosY, mWavePaint);
		}
	}

	/**
	 * 计算文本的宽度
	 * 
	 * @param paint
	 * @param txt
	 * @return
	 */
	private int getTxtWidth(Paint paint, String txt) {
		return (int) paint.measureText(txt);
	}

	/**
	 * 获取文本高度
	 * 
	 * @param paint
	 * @return
	 */
	private int getFontHeight(Paint paint) {
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Height from the top of the tallest glyph to the descent, rounded up, plus 2 px of
		// padding.
		return (int) (Math.ceil(fontMetrics.descent - fontMetrics.top) + 2);
	}

	protected String getXAxisMaxTxt() {
		return TimeUtils.getDayTimeFormat(System.currentTimeMillis());
	}

	protected String getXAxisMinTxt() {
		// The 1000L literal keeps the millisecond product in long arithmetic.
		return TimeUtils.getDayTimeFormat(System.currentTimeMillis() - mMaxNum
				* 1000L);
	}

	protected String getYAxisMaxTxt() {
		return MathUtils.getDecimalFormat(mMaxValue);
	}

	protected String getYAxisMinTxt() {
		return MathUtils.getDecimalFormat(mMinValue);
	}

	public Bitmap getSnapShot() {
		String mark = ResourceUtils.getString(R.string.app_name);
		Paint paint = new Paint();
		paint.setTextSize(ViewUtils.dp2px(36));
		// Alpha 0x20 keeps the watermark faint.
		paint.setColor(0x201e9dc6);

		int width = mWidth - mExtraLeft - mExtraRight - 2 * mAxisThickness;
		int height = mHeight - mExtraTop - mExtraBottom - 2 * mAxisThickness;
		// Centres the app name horizontally over the plot area; the y value is the text baseline,
		// placed so the text is centred vertically.
		int snapshotTxtPosX = mExtraLeft + (width - getTxtWidth(paint, mark))
				/ 2;
		int snapshotTxtPosY = mExtraTop
				+ (getFontHeight(paint) + height) / 2;
		// The drawing cache is enabled only for the capture and turned off again once the marked
		// bitmap exists.
		this.setDrawingCacheEnabled(true);
		Bitmap src = Bitmap.createBitmap(this.getDrawingCache());
		Bitmap snapshot = ImageUtils.addTxtMark(src, mark, snapshotTxtPosX,
				snapshotTxtPosY, 20, paint);
		this.setDrawingCacheEnabled(false);
		return snapshot;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getCount() {
		return mCount;
	}

	/**
	 * 获取图表里的所有值的统计信息
	 * 
	 * @return 返回[平均值，最大值，最小值]
	 */
	public float[] getStatistics() {
		// Seeds the search with the opposite bounds so any stored sample replaces them; with no
		// samples the average is 0.
		float maxValue = mMinValue;
		float minValue = mMaxValue;
		float avgValue = 0;
		float tmp;
		for (int i = 0; i < mCount; ++i) {
			tmp = mValues[(mFirstIndex + i) % mMaxNum];
			if (Float.compare(tmp, maxValue) > 0) {
				maxValue = tmp;
			}
			if (Float.compare(tmp, minValue) < 0) {
				minValue = tmp;
			}
			avgValue += tmp;
		}
		if (mCount > 0) {
			avgValue /= mCount;
		}
		return new float[] { avgValue, maxValue, minValue };
	}
	
	public String getYAxisUnit() {
		return mYAxisUnit;
	}
}
