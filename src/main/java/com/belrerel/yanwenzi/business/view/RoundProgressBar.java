/*
 * Draws a circular progress ring. The constructor reads max and progress from the layout once.
 * onDraw sizes the stroke from the view, draws a grey full ring, and then draws a blue arc from
 * twelve o'clock whose sweep is progress/max of a full turn.
 */
package com.belrerel.yanwenzi.business.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色圆环上画出进度弧（进度与最大值取自布局的 android:progress / android:max）。
 */
public class RoundProgressBar extends View {

    /**
     * Indices 0 and 1 of the TypedArray follow this array's order: max, then progress.
     */
    private static final int[] ATTRS = { android.R.attr.max, android.R.attr.progress };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        max = a.getInt(0, 100);
        progress = a.getInt(1, 0);
        // A TypedArray must be recycled after use.
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side, at least 2px; a 200x100 view gets 10px.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the whole stroke inside the view bounds.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        //圆环
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        //进度弧，从顶部顺时针
        paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        // Start -90 is the top. Progress 25 of max 100 sweeps 90°. Max is clamped to 1 so that max
        // 0 does not divide by zero.
        canvas.drawArc(oval, -90, 360f * progress / Math.max(1, max), false, paint);
    }
}
