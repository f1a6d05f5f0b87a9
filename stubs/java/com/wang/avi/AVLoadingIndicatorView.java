// Stand-in for AVLoadingIndicatorView (com.wang.avi, not served): three dots that pulse in turn while shown.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private static final long STEP_MS = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animating;
    private int step;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step = (step + 1) % 3;
            invalidate();
            postDelayed(this, STEP_MS);
        }
    };

    public AVLoadingIndicatorView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    /**
     * Attributes such as the indicator's name and colour are ignored: this stub always draws white
     * pulsing dots.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
    }

    /**
     * Shows and starts at once; the library's show and hide keep a minimum delay and a minimum
     * shown time before changing visibility.
     */
    public void show() {
        setVisibility(VISIBLE);
        animating = true;
        removeCallbacks(tick);
        if (isAttachedToWindow()) {
            postDelayed(tick, STEP_MS);
        }
    }

    public void hide() {
        animating = false;
        removeCallbacks(tick);
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            removeCallbacks(tick);
            postDelayed(tick, STEP_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = getWidth() / 3f;
        float radius = Math.min(slot, getHeight()) / 4f;
        for (int i = 0; i < 3; i++) {
            paint.setAlpha(i == step ? 255 : 100);
            canvas.drawCircle(slot * i + slot / 2f, getHeight() / 2f, i == step ? radius * 1.4f : radius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }
}
