/*
 * Draws a filled, moving wave whose level follows a percentage, using points that alternate
 * between the level and one amplitude above or below it. A square measure sizes the wave and lays
 * out the points. After that, start or resume runs refreshWaveStatus, which shifts every point
 * right, resets their heights from the percent, and posts itself again every INTERVAL_MILLS while
 * the status is RUNNING. onDraw joins the points with quadratic curves and closes the shape along
 * the bottom edge.
 */
package com.nordaria.lib.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class XWaveView extends View {
    private static final String TAG = "XWaveView";

    public enum WAVE_STATUS {
        IDLE, RUNNING, WAITING;
    }

    /**
     * Tick period in milliseconds; setSpeed scales its argument by it.
     */
    private static final long INTERVAL_MILLS = 10;
    private static final long DELAY_MILLS = 100;

    private Paint mPaint;

    private Path mWavePath;
    private List<PointF> mPointsList;

    /**
     * IDLE before start or after stop, RUNNING while ticks repeat, WAITING after pause until
     * resume.
     */
    private WAVE_STATUS mWaveStatus = WAVE_STATUS.IDLE;
    private float mPercent = 0;
    private float mAmplitude = -1;
    private float mAmplitudeScale = 0.1f;
    private float mWaveLength = -1;
    private float mWaveLengthScale = 2.f;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * X of the bottom-left corner of the filled shape; it starts at the first point's x and moves
     * with it.
     */
    private float mLeftSide;
    private float mLevelHeight;
    private float mSpeed = 1.7f;
    /**
     * Distance moved since the points were last reset, compared with mWaveLength.
     */
    private float mMoveLen;
    private boolean mIsMeasured = false;
    private boolean mIsRunning = false;

    public XWaveView(Context context) {
        this(context, null);
    }

    public XWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    private void initViews() {
        mPointsList = new ArrayList<>();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xff1e9dc6);

        mWavePath = new Path();

        mIsRunning = false;
        mWaveStatus = WAVE_STATUS.IDLE;
    }

    private void initWaveArgs() {
        mLevelHeight = (100 - mPercent) * mViewHeight;
        mWaveLength = mViewWidth * mWaveLengthScale;
        mAmplitude = mViewHeight * mAmplitudeScale;

        mLeftSide = -mWaveLength;

        mPointsList.clear();
        // Example: a 200 by 200 view with the default scales gives a wavelength of 400 and an
        // amplitude of 20. Then waveNum = round(200 / 400 + 0.5) = 1, so 4 * 1 + 5 = 9 points are
        // made, spaced 100 apart from x = -400 to x = 400.
        int waveNum = (int) Math.round(mViewWidth / mWaveLength + 0.5);
        for (int i = 0; i < 4 * waveNum + 5; i++) {
            float x = (i * mWaveLength) / 4 - mWaveLength;
            float y = 0;

            // Points repeat every four: on the level, one amplitude lower on screen, on the level,
            // one amplitude higher, so every four steps span one full wavelength.
            switch (i % 4) {
                case 0:
                case 2:
                    y = mLevelHeight;
                    break;
                case 1:
                    y = mLevelHeight + mAmplitude;
                    break;
                case 3:
                    y = mLevelHeight - mAmplitude;
                    break;
            }

            mPointsList.add(new PointF(x, y));
        }
    }

    private void refreshWaveStatus() {
        mIsRunning = true;
        mMoveLen += mSpeed;
        // Y grows downward, so a higher percent raises the surface: at 30 percent in a 200 high
        // view the level is 140.
        mLevelHeight = (1 - mPercent / 100) * mViewHeight;

        mLeftSide += mSpeed;
        for (int i = 0; i < mPointsList.size(); i++) {
            mPointsList.get(i).x += mSpeed;
            switch (i % 4) {
                case 0:
                case 2:
                    mPointsList.get(i).y = mLevelHeight;
                    break;
                case 1:
                    mPointsList.get(i).y = mLevelHeight + mAmplitude;
                    break;
                case 3:
                    mPointsList.get(i).y = mLevelHeight - mAmplitude;
                    break;
            }
        }
        // Once the points have moved a whole wavelength the pattern repeats, so they jump back to
        // their starting x and the wave keeps looping.
        if (mMoveLen >= mWaveLength) {
            mMoveLen = 0;
            resetPoints();
        }

        // Schedules the next tick before redrawing; the runnable only continues while the status
        // is still RUNNING.
        postDelayed(mWaveRunnable, INTERVAL_MILLS);
        invalidate();
    }

    private void resetPoints() {
        mLeftSide = -mWaveLength;
        for (int i = 0; i < mPointsList.size(); i++) {
            mPointsList.get(i).x = (i * mWaveLength) / 4 - mWaveLength;
        }
    }

    private Runnable mWaveRunnable = new Runnable() {
        @Override
        public void run() {

            if (mWaveStatus == WAVE_STATUS.RUNNING) {
                refreshWaveStatus();
            }
        }
    };

    public void start() {

        if (mWaveStatus != WAVE_STATUS.RUNNING) {
            mWaveStatus = WAVE_STATUS.RUNNING;
        } else {
            // Already running.
            return;
        }

        // Removes any queued tick so only one chain of ticks runs, then ticks at once.
        if (mWaveRunnable != null) {
            removeCallbacks(mWaveRunnable);
        }
        refreshWaveStatus();
    }

    /**
     * Only a running wave moves to WAITING; clearing mIsRunning makes the next draw empty.
     */
    public void pause() {
        mIsRunning = false;
        if (mWaveStatus == WAVE_STATUS.RUNNING) {
            mWaveStatus = WAVE_STATUS.WAITING;
        }

        if (mWaveRunnable != null) {
            removeCallbacks(mWaveRunnable);
        }
    }

    /**
     * Resumes only from WAITING, so it cannot start a wave that was stopped or never started.
     */
    public void resume() {

        if (mWaveStatus == WAVE_STATUS.WAITING) {
            mWaveStatus = WAVE_STATUS.RUNNING;
        } else {
            // Nothing to do.

            return;
        }

        if (mWaveRunnable != null) {
            removeCallbacks(mWaveRunnable);
        }
        refreshWaveStatus();
    }

    public void stop() {
        mWaveStatus = WAVE_STATUS.IDLE;
        mIsRunning = false;

        if (mWaveRunnable != null) {
            removeCallbacks(mWaveRunnable);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!mIsMeasured || mViewWidth != getMeasuredWidth() || mViewHeight != getMeasuredHeight()) {
            // Wave arguments are set only for a square measure; any other size leaves the last
            // values, and a new square size replaces the old points.
            if (getMeasuredWidth() == getMeasuredHeight()) {
                mIsMeasured = true;

                mViewWidth = getMeasuredWidth();
                mViewHeight = getMeasuredHeight();
                initWaveArgs();
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing before a square measure or until a tick has run after start or resume,
        // and nothing after pause or stop.
        if (mIsRunning && mIsMeasured) {
            mWavePath.reset();

            int i = 0;

            // The list always holds 4n + 5 points, an odd count, so stepping by two ends the
            // curves exactly on the last point, the one used by the lineTo below.
            mWavePath.moveTo(mPointsList.get(i).x, mPointsList.get(i).y);

            for (i = 0; i < mPointsList.size() - 2; i += 2) {
                mWavePath.quadTo(mPointsList.get(i + 1).x, mPointsList.get(i + 1).y,
                        mPointsList.get(i + 2).x, mPointsList.get(i + 2).y);
            }

            // 补全波形闭合区域
            mWavePath.lineTo(mPointsList.get(i).x, mViewHeight);
            mWavePath.lineTo(mLeftSide, mViewHeight);// 左下角

            mWavePath.close();

            canvas.drawPath(mWavePath, mPaint);
        }

    }

    /**
     * Clamps to 0..100, so -5 becomes 0 and 120 becomes 100; the level follows on the next tick.
     */
    public void setPercent(float percent) {
        if (Float.compare(percent, 0.f) < 0) {
            percent = 0.f;
        }

        mPercent = Float.compare(percent, 100.f) > 0 ? 100.f: percent;
    }

    public void setAmplitude(float height) {
        mAmplitude = height;
    }

    public void setWaveLength(float width) {
        mWaveLength = width;
    }

    public void setAmplitudeScale(float scale) {
        mAmplitudeScale = scale;
    }

    public void setWaveLengthScale(float scale) {
        mWaveLengthScale = scale;
    }

    public void setSpeed(float speed) {
        // Converts a speed per second into a step per tick: 170 gives 10 * 170 / 1000 = 1.7, which
        // is the default step.
        mSpeed = INTERVAL_MILLS * speed / 1000;
    }
}
