/*
 * Draws the touch areas of the layout number chosen with setLayoutNumber on top of whatever image
 * the ImageView shows. Each area gets a translucent cyan fill and an inset outline, plus a centred
 * 1-based number when there is more than one area. setLayoutNumber invalidates the view, so onDraw
 * recomputes the rectangles from the current width and height. Numbers 2 to 5 give two columns,
 * two rows, a 2x2 grid and a 2x3 grid. Any other value draws one area covering the whole view.
 */
package com.belreren.scv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Preview of a touch layout: draws the touch areas of the layout the way SCVView.updateAreaRects splits the screen.
 */
public class PreviewImageView extends ImageView {

    private int mLayoutNumber = 0;
    private final Paint mFillPaint = new Paint();
    private final Paint mLinePaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFillPaint.setColor(Color.argb(60, 0, 255, 255));
        mLinePaint.setColor(Color.argb(200, 0, 160, 160));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2);
        mTextPaint.setColor(Color.argb(200, 0, 120, 120));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(context.getResources().getDisplayMetrics().density * 18);
    }

    public void setLayoutNumber(int layoutNumber) {
        mLayoutNumber = layoutNumber;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        Rect[] rects;
        switch (mLayoutNumber) {
            case 2:
                rects = new Rect[] { new Rect(0, 0, w / 2, h), new Rect(w / 2, 0, w, h) };
                break;
            case 3:
                // The second area starts one pixel past the shared edge: with h = 800 the rows
                // span 0..400 and 401..800.
                rects = new Rect[] { new Rect(0, 0, w, h / 2), new Rect(0, h / 2 + 1, w, h) };
                break;
            case 4:
                rects = new Rect[] { new Rect(0, 0, w / 2, h / 2), new Rect(w / 2 + 1, 0, w, h / 2),
                        new Rect(0, h / 2 + 1, w / 2, h), new Rect(w / 2 + 1, h / 2 + 1, w, h) };
                break;
            case 5:
                rects = new Rect[] { new Rect(0, 0, w / 2, h / 3), new Rect(w / 2 + 1, 0, w, h / 3),
                        new Rect(0, h / 3 + 1, w / 2, h / 3 * 2), new Rect(w / 2 + 1, h / 3 + 1, w, h / 3 * 2),
                        new Rect(0, h / 3 * 2 + 1, w / 2, h), new Rect(w / 2 + 1, h / 3 * 2 + 1, w, h) };
                break;
            default:    // 0, 1: the whole screen
                rects = new Rect[] { new Rect(0, 0, w, h) };
                break;
        }
        for (int i = 0; i < rects.length; i++) {
            Rect r = rects[i];
            canvas.drawRect(r, mFillPaint);
            // The outline is inset by one pixel so the 2-pixel stroke stays inside the area and is
            // not clipped at the view's edges.
            canvas.drawRect(r.left + 1, r.top + 1, r.right - 1, r.bottom - 1, mLinePaint);
            if (rects.length > 1) {
                // ascent plus descent is negative, so subtracting half of it moves the baseline
                // down to centre the digits vertically.
                canvas.drawText(String.valueOf(i + 1), r.exactCenterX(), r.exactCenterY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
            }
        }
    }
}
