/*
 * Draws one filled, anti-aliased circle whose color and radius are set from code. Each setter
 * stores its value and calls postInvalidate, which may be called from any thread, to request a
 * redraw.
 */
package com.belrerel.yanwenzi.business.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private Paint paint;
    private float radius;
    private int color;

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new Paint is built on every draw and uses the current color. The circle is centered at
        // (radius, radius), so with radius 10 it spans 0 to 20 on both axes and touches the left
        // and top edges. color starts at 0, which Android treats as fully transparent, so nothing
        // is visible until setCricleColor is called.
        paint = new Paint();
        //抗锯齿

        paint.setAntiAlias(true);
        //给其设置样式为填充
        paint.setStyle(Paint.Style.FILL);
        //设置颜色
        paint.setColor(color);
        //绘制形状 前面两个参数为相对于View的坐标，第三个参数为半径
        canvas.drawCircle(radius, radius, radius, paint);
    }


    /**
     * 设置圆圈颜色
     *
     * @param color
     */
    public void setCricleColor(int color) {
        this.color = color;
        postInvalidate();
    }

    /**
     * 设置圆形半径
     */
    public void setRadius(float radius) {
        this.radius = radius;
        postInvalidate();
    }
}
