/*
 * Draws a progress ring in onDraw from values that initViews reads once from XML attributes into
 * fields. Each draw works out the geometry again from the current size and padding. It reuses one
 * RectF and two Paints, switching their colour and text size between drawing steps, so each step
 * sets what it needs before it draws.
 */
package com.nordaria.lib.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;

/**
 * Open ring whose arc is filled in proportion to progress/max, with the progress number and its
 * suffix in the centre and a bottom text in the ring's opening. Everything comes from the
 * XArcProgress attributes; the ring fills the largest square that fits inside the padding.
 */
public class XArcProgress extends View {
    private static final String TAG = "XArcProgress";

    private int mProgress = 0;
    private int mMax = 100;
    /**
     * Sweep of the whole ring in degrees; the gap of 360 - angle is centred at the bottom.
     */
    private float mArcAngle = 288f;
    private float mStrokeWidth = ViewUtils.dp2px(4);
    private int mUnfinishedColor = 0x6699a9ba;
    private int mFinishedColor = 0xff38a8e0;
    private float mTextSize = ViewUtils.dp2px(40);
    private int mTextColor = 0xff38a8e0;
    private String mSuffixText = "%";
    private float mSuffixTextSize = ViewUtils.dp2px(15);
    private float mSuffixTextPadding = ViewUtils.dp2px(4);
    private String mBottomText;
    private float mBottomTextSize = ViewUtils.dp2px(10);

    private Paint mArcPaint;
    private Paint mTextPaint;
    private RectF mRect = new RectF();

    public XArcProgress(Context context) {
        this(context, null);
    }

    public XArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XArcProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is passed as the default style attribute and 0 as the default style resource;
        // each getter below falls back to the field's initial value, so those initialisers are the
        // defaults for absent attributes.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.XArcProgress, defStyle, 0);
        mProgress = array.getInt(R.styleable.XArcProgress_arc_progress, mProgress);
        mArcAngle = array.getFloat(R.styleable.XArcProgress_arc_angle, mArcAngle);
        mStrokeWidth = array.getDimension(R.styleable.XArcProgress_arc_stroke_width, mStrokeWidth);
        mMax = array.getInt(R.styleable.XArcProgress_arc_max, mMax);
        mUnfinishedColor = array.getColor(R.styleable.XArcProgress_arc_unfinished_color, mUnfinishedColor);
        mFinishedColor = array.getColor(R.styleable.XArcProgress_arc_finished_color, mFinishedColor);
        mTextSize = array.getDimension(R.styleable.XArcProgress_arc_text_size, mTextSize);
        mTextColor = array.getColor(R.styleable.XArcProgress_arc_text_color, mTextColor);
        // Without this check getString returns null for an absent attribute and the "%" default
        // would be lost; an explicit empty string still clears the suffix, and onDraw then skips
        // it.
        if (array.hasValue(R.styleable.XArcProgress_arc_suffix_text)) {
            mSuffixText = array.getString(R.styleable.XArcProgress_arc_suffix_text);
        }
        mSuffixTextSize = array.getDimension(R.styleable.XArcProgress_arc_suffix_text_size, mSuffixTextSize);
        mSuffixTextPadding = array.getDimension(R.styleable.XArcProgress_arc_suffix_text_padding, mSuffixTextPadding);
        // The bottom text has no default, so it stays null when the attribute is absent and onDraw
        // draws nothing below the ring.
        mBottomText = array.getString(R.styleable.XArcProgress_arc_bottom_text);
        mBottomTextSize = array.getDimension(R.styleable.XArcProgress_arc_bottom_text_size, mBottomTextSize);
        // The TypedArray must not be touched after recycle, so every attribute is read above.
        array.recycle();

        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        // Round caps stick out half a stroke width past each end of an arc, so the visible ring is
        // slightly longer than mArcAngle.
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(mStrokeWidth);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        // Drawing is skipped when the square is no wider than the stroke, since the radius would
        // be zero or negative.
        if (size <= mStrokeWidth) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // Half a stroke is taken off each side so the stroke stays inside the square: size 200 and
        // stroke 12 give radius 94, so the outer edge sits 100 from the centre.
        float radius = (size - mStrokeWidth) / 2f;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // 270 degrees is straight up, so the ring is symmetric about the vertical axis.
        float startAngle = 270f - mArcAngle / 2f;
        // Clamped to 0..1, and a max of zero or less shows an empty ring; progress 30 of max 120
        // gives 0.25, so the default 288-degree sweep fills 72 degrees, starting at 126 degrees.
        float ratio = mMax > 0 ? Math.max(0f, Math.min(1f, mProgress * 1.0f / mMax)) : 0f;
        mArcPaint.setColor(mUnfinishedColor);
        // The full track is drawn first, and the finished arc is drawn over it from the same
        // start, filling clockwise from the lower-left end.
        canvas.drawArc(mRect, startAngle, mArcAngle, false, mArcPaint);
        if (ratio > 0f) {
            mArcPaint.setColor(mFinishedColor);
            canvas.drawArc(mRect, startAngle, mArcAngle * ratio, false, mArcPaint);
        }

        // Number and suffix share one baseline and are centred together.
        String text = String.valueOf(mProgress);
        mTextPaint.setTextSize(mTextSize);
        float textWidth = mTextPaint.measureText(text);
        // This centres the ascent-to-descent box on cy; ascent is negative, so ascent -40 and
        // descent 10 give a baseline of cy + 15.
        float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        float suffixWidth = 0f;
        if (!TextUtils.isEmpty(mSuffixText)) {
            mTextPaint.setTextSize(mSuffixTextSize);
            suffixWidth = mSuffixTextPadding + mTextPaint.measureText(mSuffixText);
        }
        float left = cx - (textWidth + suffixWidth) / 2f;
        // The paint is shared and measuring the suffix changed its size, so the number's size is
        // set again before drawing.
        mTextPaint.setTextSize(mTextSize);
        canvas.drawText(text, left, baseline, mTextPaint);
        if (suffixWidth > 0f) {
            mTextPaint.setTextSize(mSuffixTextSize);
            // The suffix reuses the number's baseline, so a smaller suffix sits on the number's
            // line instead of being centred on its own.
            canvas.drawText(mSuffixText, left + textWidth + mSuffixTextPadding, baseline, mTextPaint);
        }

        // The bottom text is centred on the height of the ring's two ends.
        if (!TextUtils.isEmpty(mBottomText)) {
            // cos of half the gap gives the ends' depth below the centre: the default 288 leaves a
            // 72-degree gap, half is 36 degrees, cos is about 0.809, so radius 94 puts the text
            // about 76 px below cy.
            double halfGap = Math.toRadians((360f - mArcAngle) / 2f);
            float y = cy + radius * (float) Math.cos(halfGap);
            mTextPaint.setTextSize(mBottomTextSize);
            // The width is measured after the bottom text size is set, so the text is centred on
            // cx at its own size.
            canvas.drawText(mBottomText, cx - mTextPaint.measureText(mBottomText) / 2f,
                    y - (mTextPaint.descent() + mTextPaint.ascent()) / 2f, mTextPaint);
        }
    }
}
