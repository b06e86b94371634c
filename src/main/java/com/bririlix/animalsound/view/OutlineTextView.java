/*
 * Draws the text twice when strokeWidth is positive: first as a stroked outline in strokeColor,
 * then filled in the view's own colours on top, so only the outer part of the stroke stays
 * visible. The two setters store their value and ask for a redraw. The invalidate override and the
 * drawingOutline flag keep the colour swaps made inside onDraw from scheduling yet another draw.
 */
package com.bririlix.animalsound.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws an outline of strokeWidth pixels in strokeColor around its text.
 */
public class OutlineTextView extends TextView {

    private float strokeWidth;
    private int strokeColor = Color.WHITE;
    // Set while onDraw swaps the text colour, so the invalidate that setTextColor makes does
    // not schedule another draw.
    private boolean drawingOutline;

    public OutlineTextView(Context context) {
        super(context);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    @Override
    public void invalidate() {
        if (!drawingOutline) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero or negative width skips both passes and draws the text once, the plain TextView
        // way.
        if (strokeWidth <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The whole colour state list is saved, not only the current colour, so the second pass
        // puts back every state's colour.
        ColorStateList textColors = getTextColors();
        Paint paint = getPaint();
        drawingOutline = true;

        setTextColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        super.onDraw(canvas);

        setTextColor(textColors);
        // Going back to FILL lets the second pass paint the glyph interiors over the inner half of
        // the stroke.
        paint.setStyle(Paint.Style.FILL);
        super.onDraw(canvas);

        drawingOutline = false;
    }
}
