package de.quavatra.realtime.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.util.Log;

/**
 * Draws one filled circle as wide as the view, centred horizontally, whose centre moves down the
 * view as progress goes from 0 to 1.
 */
public class VerticalJourneyProgressIndicator extends View {

    private static final String TAG = VerticalJourneyProgressIndicator.class.getName();

    private Paint paint;

    private float progress = 0f;
    private int   color    = Color.WHITE;

    public VerticalJourneyProgressIndicator(Context context) {
        super(context);
        init(null, 0);
    }

    public VerticalJourneyProgressIndicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(attributeSet, 0);
    }

    public VerticalJourneyProgressIndicator(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(attributeSet, defStyle);
    }

    /**
     * Initialize this view.
     * @param attributeSet the style attribute set.
     * @param defaultStyle the default style.
     */
    private void init(AttributeSet attributeSet, int defaultStyle) {

        if (Log.V) {
            Log.v(TAG, "init()");
        }

        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.VerticalJourneyProgressIndicator, defaultStyle, 0);

        progress = typedArray.getFloat(R.styleable.VerticalJourneyProgressIndicator_progress, 0f);
        color = typedArray.getColor(R.styleable.VerticalJourneyProgressIndicator_color, Color.WHITE);

        typedArray.recycle();

        initPaint();
    }

    /**
     * Initialize the paint used to draw the indicator.
     */
    private void initPaint() {

        if (Log.V) {
            Log.v(TAG, "initPaint()");
        }

        paint = new Paint();
        paint.setAntiAlias(true);

        updatePaint();
    }

    /**
     * Updates the color of the {@link #paint}.
     */
    private void updatePaint() {

        if (Log.V) {
            Log.v(TAG, "updatePaint()");
        }

        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        float x = getWidth() / 2.0f;
        // Progress is a fraction of the height and is not clamped: height 200 and progress 0.25
        // put the centre at y 50, and at 0 or 1 half the circle lies outside the view.
        float y = getHeight() * progress;
        // Width 40 gives radius 20, so the circle touches both side edges.
        float radius = getWidth()/2.0f;

        canvas.drawCircle(x, y, radius, paint);
    }

    /**
     *  Gets the progress of this journey progress indicator.
     *  @return the progress value.
     */
    public float getProgress() {

        if (Log.V) {
            Log.v(TAG, "getProgress()");
        }

        return progress;
    }

    /**
     * Sets the progress for this indicator
     * @param progress the progress to set.
     */
    public void setProgress(float progress) {

        if (Log.V) {
            Log.v(TAG, "setProgress()");
        }

        this.progress = progress;
        // postInvalidate may be called off the UI thread; the new value shows on the next draw.
        postInvalidate();
    }

    /**
     * Gets the color of this progress indicator.
     * @return the color.
     */
    public int getColor() {

        if (Log.V) {
            Log.v(TAG, "getColor()");
        }

        return color;
    }

    /**
     * Sets the color for this indicator
     * @param color the color to set.
     */
    public void setColor(int color) {

        if (Log.V) {
            Log.v(TAG, "setColor()");
        }

        this.color = color;

        // The paint must hold the new color before the redraw is posted.
        updatePaint();
        postInvalidate();
    }
}
