/*
 * Gives a WebView rounded corners by clipping what it draws to a rounded rectangle. init sets each
 * corner radius to 10 dp through setRadius. onMeasure records the measured size, and onDraw builds
 * the clip from that size and the current scroll offset before WebView draws its content.
 */
package com.telvora.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.telvora.utils.DensityUtil;
import com.telvora.utils.QGSdkUtils;

public class AnnouncementWebView extends WebView {
    private Paint paint1;
    private Paint paint2;
    private float top_left = QGSdkUtils.dp2px(getContext(), 10);
    private float top_right = QGSdkUtils.dp2px(getContext(), 10);
    private float bottom_left = QGSdkUtils.dp2px(getContext(), 10);
    private float bottom_right = QGSdkUtils.dp2px(getContext(), 10);
    /**
     * Holds an x and y radius for each corner, in the top-left, top-right, bottom-right,
     * bottom-left order that Path.addRoundRect reads; all zero until init calls setRadius.
     */
    private float[] radiusArray = {0, 0, 0, 0, 0, 0, 0, 0};
    private int vWidth;
    private int vHeight;
    private int activityOrientation;
    private int x;
    private int y;

    public AnnouncementWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The orientation is read once, at construction: 1 for portrait, 0 for landscape. Only
        // this constructor sets it.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            activityOrientation = 1;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            activityOrientation = 0;
        }
        init(context);
    }

    public AnnouncementWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        //实例化画笔
        paint1 = new Paint();
        paint1.setColor(Color.WHITE);
        //抗锯齿
        paint1.setAntiAlias(true);
        // 设置Paint的颜色混合模式为DST_OUT
        paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        //实例化画笔
        paint2 = new Paint();
        //画笔正常模式
        paint2.setXfermode(null);
        setRadius(DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10));
    }

    //设置四个角的圆角大小
    public void setRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Each corner gets equal x and y radii, so every corner is a circular arc; setRadius(a, b,
        // c, d) yields {a, a, b, b, c, c, d, d}.
        radiusArray[0] = topLeft;
        radiusArray[1] = topLeft;
        radiusArray[2] = topRight;
        radiusArray[3] = topRight;
        radiusArray[4] = bottomRight;
        radiusArray[5] = bottomRight;
        radiusArray[6] = bottomLeft;
        radiusArray[7] = bottomLeft;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        vWidth = this.getMeasuredWidth();
        vHeight = this.getMeasuredHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The canvas is already shifted by the scroll offset, so the clip starts at the scroll
        // position to stay fixed on screen; with scroll (0, 300) and size 400×600 it spans (0,
        // 300) to (400, 900).
        x = this.getScrollX();
        y = this.getScrollY();
        Path path = new Path();
        path.addRoundRect(new RectF(x, y, x + vWidth, y + vHeight), radiusArray, Path.Direction.CW); //Path.Direction 参数是Path的绘制方向
        // Clipping before super.onDraw confines all web content to the rounded shape; clipping
        // afterwards would not affect what was already drawn.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
