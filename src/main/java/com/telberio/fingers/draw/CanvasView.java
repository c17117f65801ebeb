/*
 * Custom view for finger drawing. Touch events build a smoothed Path, and each finished path is
 * stored with its color and width in insertion order, so onDraw can replay every stroke and undo
 * can drop the newest. The owner sets color and width, and both apply to the path in progress and
 * to strokes finished afterwards. Clearing waits for the next draw, and each change in stroke
 * count is pushed to a StrokeCountListener.
 */
package com.telberio.fingers.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CanvasView extends View {
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private float strokeWidth = 5;
    /**
     * Set by clear; onDraw consumes it on the next pass, so the strokes stay in the map until
     * then.
     */
    private boolean clearPending = false;
    private Path currentPath = new Path();
    private Paint paint = new Paint();
    /**
     * Keys are paths in drawing order, and each value holds the color and then the width.
     */
    private Map<Path, ArrayList<Integer>> strokes;
    private StrokeCountListener listener;
    private int color;

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        strokes = new LinkedHashMap<Path, ArrayList<Integer>>();
        ArrayList<Integer> props = new ArrayList<>();
        props.add(paint.getColor());
        props.add((int) paint.getStrokeWidth());
        // The initial currentPath is seeded as an entry, so the map starts with one item. The
        // first finished stroke puts that same key again, which replaces its props but keeps its
        // position.
        strokes.put(currentPath, props);

        // No listener can be set yet at this point, so this call has no effect.
        notifyListener();
    }

    private void startStroke(float x, float y) {
        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void continueStroke(float x, float y) {
        // The previous touch is the control point and the midpoint to the new touch is the end,
        // which smooths the line; from last (0,0) to (10,4) it adds quadTo(0,0,5,2).
        currentPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        lastX = x;
        lastY = y;
    }

    private void endStroke() {
        // Joins the last midpoint to the final touch point, which continueStroke never reaches.
        currentPath.lineTo(lastX, lastY);

        // This is an exact float match, so a drag that comes back to the very same point also
        // counts as a tap.
        if (downX == lastX && downY == lastY) {
            // A tap without movement: extend the path slightly so a dot is drawn
            currentPath.lineTo(lastX, lastY + 2f);
            currentPath.lineTo(lastX + 1f, lastY + 2f);
            currentPath.lineTo(lastX + 1f, lastY);
        }

        // The current color and strokeWidth, the values onDraw sets on paint. The width is cut to
        // int, so 2.5 is stored as 2.
        ArrayList<Integer> props = new ArrayList<Integer>();
        props.add(color);
        props.add((int) strokeWidth);
        strokes.put(currentPath, props);

        notifyListener();

        // A fresh path keeps later touches from changing the stored one.
        currentPath = new Path();
    }

    private void notifyListener() {
        if (listener != null && strokes != null) {
            listener.onStrokeCountChanged(strokes.size());
        }
    }

    public Bitmap renderBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // WHITE color - Paints the background
        canvas.drawColor(Color.WHITE);
        // draw runs onDraw, so a pending clear is applied here too and empties the strokes.
        this.draw(canvas);

        return bitmap;
    }

    public void undo() {
        if (strokes.size() > 0) {
            Path last = null;
            // Walks the whole key set, since LinkedHashMap gives no direct access to its last
            // entry.
            for (Path element : strokes.keySet()) {
                last = element;
            }
            strokes.remove(last);
            notifyListener();
            invalidate();
        }
    }

    public void clear() {
        clearPending = true;
        invalidate();
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // WHITE color - Paints the background
        canvas.drawColor(Color.WHITE);
        this.draw(canvas);

        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (clearPending == true) {
            // The white fill is the only drawing on this pass; the path in progress is not drawn.
            canvas.drawColor(Color.WHITE);
            clearPending = false;
            strokes.clear();
            notifyListener();
        } else {
            for (Map.Entry<Path, ArrayList<Integer>> element : strokes.entrySet()) {
                ArrayList<Integer> props = element.getValue();
                // paint is shared, so it is set per stroke and then restored to the current color
                // and width for the path in progress.
                paint.setColor(props.get(0)); // color
                paint.setStrokeWidth(props.get(1)); // stroke width
                canvas.drawPath(element.getKey(), paint);
            }

            paint.setColor(this.color);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(currentPath, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Returning true keeps the gesture's MOVE and UP events coming to this view. Other
        // actions, such as cancel, only redraw, and the partial path stays until the next DOWN
        // resets it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                startStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                break;
            case MotionEvent.ACTION_UP:
                endStroke();
                break;
            default:
                break;
        }

        invalidate();
        return true;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setListener(StrokeCountListener listener) {
        this.listener = listener;
    }

    public void setPaintStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public interface StrokeCountListener {
        void onStrokeCountChanged(int count);
    }
}
