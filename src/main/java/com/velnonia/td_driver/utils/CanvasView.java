/*
 * Collects touch points into one Path and strokes it with the black, round-joined paint set up in
 * the constructor. A press starts a new subpath at the finger, each move adds a straight segment,
 * and every change triggers a full redraw of the whole path.
 */
package com.velnonia.td_driver.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: draws the path the finger follows.
 */
public class CanvasView extends View {

    private Path path = new Path();
    private Paint paint = new Paint();

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                // Other actions, lifting the finger included, return false without a redraw.
                return false;
        }
        // Schedules onDraw so the new segment appears.
        invalidate();
        // Consuming ACTION_DOWN is what makes Android deliver the following ACTION_MOVE events to
        // this view.
        return true;
    }
}
