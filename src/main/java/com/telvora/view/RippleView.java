/*
 * Draws an animated ripple in the theme red. Three rings, a third of a period apart, grow from
 * half to the full inner radius while they fade, over a solid centre disc, and each frame
 * schedules the next.
 */
package com.telvora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.telvora.R;

/**
 * 删除区域的水波纹：中心一个实心圆，外面三圈不断扩大并变淡
 */
public class RippleView extends View {
    private static final long PERIOD = 1500;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getColor(R.color.nut_theme_red));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float max = Math.min(cx, cy);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            // Example at now % 1500 = 0: the rings get phases 0, 1/3 and 2/3, so their radii are
            // 0.5, 0.67 and 0.83 of max and their alphas 160, 106 and 53.
            float phase = ((now + i * PERIOD / 3) % PERIOD) / (float) PERIOD;
            paint.setAlpha((int) (160 * (1 - phase)));
            canvas.drawCircle(cx, cy, max * (0.5f + 0.5f * phase), paint);
        }
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, max * 0.5f, paint);
        // 显示期间持续重绘，移出窗口后自然停止
        postInvalidateDelayed(16);
    }
}
