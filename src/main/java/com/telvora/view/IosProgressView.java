/*
 * Draws a ring of dots that spins without end, with the dots fading in steps around the ring. A
 * ValueAnimator repeats from 0 to 1 every five seconds, writes the value to rotation and
 * invalidates; onDraw turns the canvas by rotation × 360 degrees and gives each dot the alpha from
 * calculateAlpha. The animation starts when the view is attached and stops when it is detached.
 */
package com.telvora.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class IosProgressView extends View {
    private Paint mPaint;
    private int centerX, centerY;
    private float rotation = 0f;
    private ValueAnimator animator;

    // 默认属性
    private static final int DEFAULT_DOT_COUNT = 10;
    private static final int DEFAULT_DOT_COLOR = 0xFF888888;
    private static final int DEFAULT_DOT_RADIUS_DP = 20;
    private static final int DEFAULT_ANIMATION_DURATION = 5000;

    private int dotCount;
    private int dotColor;
    private float dotRadius;
    private float minAlpha = 0.1f;


    public IosProgressView(Context context) {
        this(context, null);
    }

    public IosProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        dotCount = DEFAULT_DOT_COUNT;
        dotColor = DEFAULT_DOT_COLOR;
        dotRadius = dpToPx(context, DEFAULT_DOT_RADIUS_DP);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(dotColor);

        setupAnimator();
    }

    private void setupAnimator() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DEFAULT_ANIMATION_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            rotation = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float angleStep = 360f / dotCount;
        // Insets the ring by two dot radii, e.g. a 200 px square view with 20 dp dots at density 2
        // gives 100 − 80 = 20 px.
        float radius = Math.min(centerX, centerY) - dotRadius * 2;

        canvas.save();
        // Saved and restored around the rotation so that it does not carry over to later drawing
        // on the canvas.
        canvas.rotate(rotation * 360, centerX, centerY);

        for (int i = 0; i < dotCount; i++) {
            float alpha = calculateAlpha(i);
            mPaint.setAlpha((int) (alpha * 255));

            float angle = i * angleStep;
            float x = centerX + (float) (radius * Math.cos(Math.toRadians(angle)));
            float y = centerY + (float) (radius * Math.sin(Math.toRadians(angle)));

            canvas.drawCircle(x, y, dotRadius, mPaint);
        }

        canvas.restore();
    }

    private float calculateAlpha(int dotIndex) {
        float normalizedIndex = (float) dotIndex / dotCount;
        // rotationFraction is how far the animation is through the current 1/dotCount step; e.g.
        // with 10 dots and rotation 0.25 it is 0.5, so dot 3 gets (1 − 0.3 + 0.5) % 1 = 0.2.
        float rotationFraction = (rotation % (1f / dotCount)) * dotCount;
        // Alpha never drops below minAlpha; e.g. dot 0 at rotation 0 computes 0 and is drawn at
        // 0.1.
        return Math.max(minAlpha, (1 - normalizedIndex + rotationFraction) % 1f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    public void startAnimation() {
        if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    public void stopAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    private float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    // 设置自定义属性的方法
    public void setDotColor(int color) {
        this.dotColor = color;
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * The count must be positive, because onDraw and calculateAlpha divide by it.
     */
    public void setDotCount(int count) {
        this.dotCount = count;
        invalidate();
    }

    /**
     * Takes dp and stores pixels, just as init does with the default.
     */
    public void setDotRadius(float radiusDp) {
        this.dotRadius = dpToPx(getContext(), radiusDp);
        invalidate();
    }

    public void setAnimationSpeed(float speedMultiplier) {
        if (animator != null) {
            // A multiplier of 2 gives 2500 ms; if the animator is running, start() restarts it
            // from the beginning.
            animator.setDuration((long) (DEFAULT_ANIMATION_DURATION / speedMultiplier));
            if (animator.isRunning()) {
                animator.start();
            }
        }
    }
}
