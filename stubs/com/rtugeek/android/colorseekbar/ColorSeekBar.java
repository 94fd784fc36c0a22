// Stand-in for ColorSeekBar (com.rtugeek.android.colorseekbar.ColorSeekBar): a bar of colours from
// black through the hues to white; a touch or a drag picks the colour under the finger.
package com.rtugeek.android.colorseekbar;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.WHITE};
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    /** Where the thumb stands, from 0 (left end) to 1 (right end). */
    private float position;

    /**
     * Only View reads the attributes here, while the library reads its own colour and bar
     * attributes from them.
     */
    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStrokeWidth(2 * density);
    }

    /** The colour at the thumb, blended between the two nearest colours of the bar. */
    public int getColor() {
        float scaled = position * (COLORS.length - 1);
        int i = Math.min((int) scaled, COLORS.length - 2);
        return (Integer) new ArgbEvaluator().evaluate(scaled - i, COLORS[i], COLORS[i + 1]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        barPaint.setShader(new LinearGradient(h / 2f, 0, w - h / 2f, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        float x = radius + position * (getWidth() - 2 * radius);
        canvas.drawRect(radius, radius / 2, getWidth() - radius, radius * 3 / 2, barPaint);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(getColor());
        canvas.drawCircle(x, radius, radius - thumbPaint.getStrokeWidth(), thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(Color.GRAY);
        canvas.drawCircle(x, radius, radius - thumbPaint.getStrokeWidth(), thumbPaint);
    }

    /**
     * Each touch moves the thumb and redraws, but no colour-change listener is told, as it would
     * be in the library.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float radius = getHeight() / 2f;
        position = Math.max(0, Math.min(1, (event.getX() - radius) / (getWidth() - 2 * radius)));
        invalidate();
        return true;
    }
}
