/*
 * A horizontal bar that fills from the left edge to the given percentage of its width.
 * onSizeChanged keeps the size that onDraw uses, setProgress stores the percentage and triggers a
 * redraw, and setColor changes the fill color, which shows on the next redraw.
 */
package com.garrorix.aaw.metronome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {

    private int progress;
    private Paint mPaint;

    private int mWidth;
    private int mHeight;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(10F);

        mPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: width 200 and progress 25 fill 50 px; progress is not clamped, so values above
        // 100 draw past the right edge.
        canvas.drawRect(0, 0, mWidth * progress / 100F, mHeight, mPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stays 0 until the first layout, so nothing is drawn before that.
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setProgress(int progress) {
        // Any int is accepted; 0 clears the bar.
        this.progress = progress;
        invalidate();
    }
}
