/*
 * Draws outlined text by pairing this view with a second TextView, borderText, which gets the same
 * layout params, measure specs and bounds and paints its text as a black 4-pixel stroke. The white
 * fill that super.onDraw draws then lands on top of that outline.
 */
package com.unity3d.hookplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A TextView whose text is drawn outlined: borderText draws the same text as a stroke behind it.
 * Callers set text, gravity and alignment on both.
 */
public class StrokeTextView extends TextView {
    public final TextView borderText;

    public StrokeTextView(Context context) {
        super(context);
        borderText = new TextView(context);
        borderText.setTextColor(Color.BLACK);
        borderText.getPaint().setStrokeWidth(4);
        borderText.getPaint().setStyle(Paint.Style.STROKE);
        setTextColor(Color.WHITE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        borderText.setLayoutParams(params);
        super.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is drawn before super so the fill covers its inner half; with the order
        // swapped the outline would paint over the white text.
        borderText.draw(canvas);
        super.onDraw(canvas);
    }
}
