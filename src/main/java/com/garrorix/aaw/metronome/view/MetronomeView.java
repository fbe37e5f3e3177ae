/*
 * A round dial control with a centered bitmap, a ring of 100 ticks and a pointer, which the user
 * turns by dragging or steps with addProgress and reduceProgress. Its state is two numbers:
 * mProgress is the tick (1 to 100) the pointer sits on, and mRealProgress is the reported value,
 * kept within 20 to 400 by the step methods and pulled back into that range when a drag ends.
 * onMeasure must run before onDraw, because it builds the center bitmap and every radius used for
 * drawing. Steps and drag moves pass mRealProgress to the optional listener; the end-of-drag clamp
 * does not.
 */
package com.garrorix.aaw.metronome.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.garrorix.aaw.metronome.R;

import app.base.util.display.DensityUtil;

/**
 * 模拟节拍器
 **/
public class MetronomeView extends View {

    private static final String TAG = MetronomeView.class.getSimpleName();

    // 刷新时使用的锁对象
    private final Object mObject = new Object();
    /**
     * Side length of the square view in px, set in onMeasure; starts at 0 so the first nonzero
     * measure always builds the bitmap.
     */
    private int mSize;
    /**
     * Margin between the view edge and the center bitmap, one seventeenth of mSize; the tick lines
     * fill this band.
     */
    private int mScaleSize;

    private Paint mScalePaint;
    private Paint mPointerPaint;

    private Bitmap mBitmapCenter;
    private float mBitmapCenterRadius;

    /**
     * Tick index 1..100 that the pointer and highlight use; 0 is never stored because the drag
     * code maps it to 1.
     */
    private int mProgress;
    /**
     * Reported value; after a step it maps to the tick as 100 - value % 100, so the initial 120
     * gives tick 80.
     */
    private int mRealProgress;

    /**
     * Touch-down point, the reference direction for calcAngle during the rest of the gesture.
     */
    private float mStartX;
    private float mStartY;

    /**
     * Half of mSize, used as both the x and y coordinate of the dial center.
     */
    private float mRadius;

    /**
     * Inner and outer distances from the center between which the pointer line is drawn.
     */
    private float mPointerPosition;
    private float mPointerPositionEnd;

    private final int mScaleColor = Color.parseColor("#767676");
    private final int mScaleSelColor = Color.parseColor("#4079FF");

    /**
     * Tick at touch-down; drag moves are measured from it.
     */
    private int mStartProgress;
    /**
     * Rotation in ticks (0..99) seen on the previous move event, reset to 0 on each touch-down.
     */
    private int mLastProgress;

    private OnProgressChangeListener mListener;

    public MetronomeView(Context context) {
        super(context);
        mRealProgress = 120;
        mProgress = 80;
        mStartProgress = mProgress;
        init();
    }

    public MetronomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRealProgress = 120;
        mProgress = 80;
        mStartProgress = mProgress;
        init();
    }

    public MetronomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRealProgress = 120;
        mProgress = 80;
        mStartProgress = mProgress;
        init();
    }

    /**
     * 获得每次旋转的角度
     */
    private float calcAngle(float x, float y) {
        // Law of cosines on the triangle center, start point, current point: a2 and b2 are squared
        // distances from the center, c2 the squared distance between the two touches.
        float a2 = (mStartX - mRadius) * (mStartX - mRadius) + (mStartY - mRadius) * (mStartY - mRadius);
        float b2 = (x - mRadius) * (x - mRadius) + (y - mRadius) * (y - mRadius);
        // Cross product of the two center vectors; on screen (y down) a positive value means the
        // finger turned clockwise from the start point.
        int sign = ((mStartX - mRadius) * (y - mRadius) - (mStartY - mRadius) * (x - mRadius)) > 0 ? 1 : 0;
        float c2 = (mStartX - x) * (mStartX - x) + (mStartY - y) * (mStartY - y);
        double cos = (a2 + b2 - c2) / (2 * Math.sqrt(a2) * Math.sqrt(b2));

        // Float rounding can push the ratio slightly outside [-1, 1], where Math.acos would return
        // NaN.
        if (cos > 1) {
            cos = 1;
        } else if (cos < -1) {
            cos = -1;
        }

        double acos = Math.acos(cos);

        // Result is in degrees between -180 and 180, positive for clockwise rotation.
        if (sign != 0) {
            return (float) Math.toDegrees(acos);
        }

        return -(float) Math.toDegrees(acos);
    }

    private void init() {
        mScalePaint = new Paint();
        mScalePaint.setAntiAlias(true);
        mScalePaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));

        mPointerPaint = new Paint();
        mPointerPaint.setAntiAlias(true);
        mPointerPaint.setColor(mScaleSelColor);
        mPointerPaint.setStrokeCap(Paint.Cap.ROUND);
        mPointerPaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 6));
    }

    private void log(String message) {
        Log.i(TAG, message);
    }

    private void onDrawInvalidate() {
        synchronized (mObject) {
            invalidate();
        }
    }

    /**
     * Only one bound can apply per call, so at most one redraw is queued, and the listener is not
     * called for this clamp.
     */
    private void resetValue() {
        // Called only when a touch ends. Tick 100 is shown at the upper bound and tick 80 at the
        // lower bound.
        if (mRealProgress > 400) {
            mProgress = 100;
            mRealProgress = 400;
            onDrawInvalidate();
        }

        if (mRealProgress < 20) {
            mProgress = 80;
            mRealProgress = 20;
            onDrawInvalidate();
        }
    }

    /**
     * The bitmap is scaled to mSize minus the margin on both sides and drawn at offset mScaleSize,
     * which centers it.
     */
    private void scaleBitmapCenter() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_metronome_center);

        int scaleWidth = mSize - mScaleSize * 2;
        float scale = 1.0F * scaleWidth / bitmap.getWidth();

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        mBitmapCenter = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public void addProgress() {
        // Stops at the 400 upper bound, as reduceProgress below stops at 20.
        if (mRealProgress == 400) {
            return;
        }

        // Example: 120 becomes 121 and the tick becomes 100 - 21 = 79, so a higher value moves the
        // pointer clockwise.
        mRealProgress++;
        mProgress = 100 - mRealProgress % 100;
        onDrawInvalidate();
        if (mListener != null) {
            mListener.onProgressChange(mRealProgress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // After this turn, tick 100 (360 degrees) sits at the top and tick numbers increase
        // counterclockwise.
        canvas.rotate(-90, mRadius, mRadius);

        canvas.drawBitmap(mBitmapCenter, mScaleSize, mScaleSize, null);

        // Neighbours of the current tick wrap around the ring, 100 next to 1, so three ticks are
        // always highlighted.
        int progressMore = mProgress + 1;
        if (mProgress == 100) {
            progressMore = 1;
        }

        int progressLess = mProgress - 1;
        if (mProgress == 1) {
            progressLess = 100;
        }

        for (int i = 1; i <= 100; i++) {
            double angle = 3.6F * i;
            float x = (float) Math.cos(Math.toRadians(angle));
            float y = (float) Math.sin(Math.toRadians(angle));

            if (i == progressLess || i == mProgress || i == progressMore) {
                mScalePaint.setColor(mScaleSelColor);
            } else {
                mScalePaint.setColor(mScaleColor);
            }

            // Each tick runs from the edge of the center bitmap out to the view edge.
            canvas.drawLine(mRadius + x * mBitmapCenterRadius, mRadius - y * mBitmapCenterRadius,
                    mRadius + x * mRadius, mRadius - y * mRadius, mScalePaint);
        }

        float pointerX = (float) Math.cos(Math.toRadians(3.6F * mProgress));
        float pointerY = (float) Math.sin(Math.toRadians(3.6F * mProgress));

        canvas.drawLine(mRadius + pointerX * mPointerPosition, mRadius - pointerY * mPointerPosition,
                mRadius + pointerX * mPointerPositionEnd, mRadius - pointerY * mPointerPositionEnd, mPointerPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The view is square, using the smaller of the two offered sizes.
        int measureWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int scaleSize = measureWidth / 17;

        // Sizes are recomputed and the bitmap is rescaled only when the side length changes.
        if (mSize != measureWidth) {
            mSize = measureWidth;
            mScaleSize = scaleSize;
            scaleBitmapCenter();
            // Example at 340 px: mScaleSize 20, bitmap 300 wide, bitmap radius 150, pointer from
            // 150 - 45 = 105 to 150 - 21 = 129, ticks from 150 to 170.
            mRadius = mSize / 2.0F;


            mBitmapCenterRadius = mBitmapCenter.getWidth() / 2.0F;
            mPointerPosition = mBitmapCenterRadius - mBitmapCenter.getWidth() / 10.0F * 1.5F;
            mPointerPositionEnd = mBitmapCenterRadius - mPointerPosition / 5.0F;
        }

        setMeasuredDimension(mSize, mSize);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = event.getX();
                mStartY = event.getY();
                mStartProgress = mProgress;
                mLastProgress = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float angle = calcAngle(event.getX(), event.getY());
                if (angle < 0) {
                    // Turns a negative (counterclockwise) angle into its clockwise equivalent, so
                    // -30 becomes 330 and the angle lies in [0, 360).
                    angle = 180 - Math.abs(angle) + 180;
                }
                // One tick per 3.6 degrees; 330 degrees gives 91 ticks of clockwise turn since
                // touch-down.
                int progress = (int) (angle * 100 / 360);
                // Clockwise drag lowers the tick; results below 0 wrap by adding 100, for example
                // 80 - 91 + 100 = 89.
                mProgress = mStartProgress - progress;

                if (mProgress < 0) {
                    mProgress += 100;
                }

                if (mProgress == 0) {
                    mProgress = 1;
                }

                // The value changes by the difference in turn between events; a jump over 90 means
                // the turn crossed the start direction, which is counted as a single step, for
                // example 2 to 98 lowers the value by 1.
                if (mLastProgress != progress) {
                    log("progress=" + progress + ", mLastProgress=" + mLastProgress);
                    if (mLastProgress < progress) {
                        if (progress - mLastProgress > 90) {
                            log("-1");
                            mRealProgress--;
                        } else {
                            mRealProgress += progress - mLastProgress;
                        }
                    } else {
                        if (mLastProgress - progress > 90) {
                            log("+1");
                            mRealProgress++;
                        } else {
                            mRealProgress -= mLastProgress - progress;
                        }
                    }
                }

                // The listener is called on every move event, even when the value did not change.
                if (mListener != null) {
                    mListener.onProgressChange(mRealProgress);
                }

                mLastProgress = progress;
                onDrawInvalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // During a drag the value can leave 20..400; it is pulled back only here when the
                // finger lifts or the gesture is cancelled.
                if (mRealProgress > 400 || mRealProgress < 20) {
                    resetValue();
                }
                break;
            default:
                break;
        }

        return true;
    }

    public void reduceProgress() {
        // Example: 120 becomes 119 and the tick becomes 100 - 19 = 81.
        if (mRealProgress == 20) {
            return;
        }

        mRealProgress--;
        mProgress = 100 - mRealProgress % 100;
        onDrawInvalidate();
        if (mListener != null) {
            mListener.onProgressChange(mRealProgress);
        }
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    public interface OnProgressChangeListener {
        void onProgressChange(int progress);
    }
}
