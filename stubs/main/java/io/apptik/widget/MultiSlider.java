// Stand-in for io.apptik.widget.MultiSlider (the apptik multislider library), which no registry
// here serves: a slider with two thumbs on a min..max range, with only the members the app calls
// (min, max, getThumb(i).value, setOnThumbValueChangeListener). Dragging moves the nearest thumb.
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A range slider: thumb 0 is the start, thumb 1 the end; thumbs never pass each other. */
public class MultiSlider extends View {
    /** Told each time a thumb's value changes, by the user or by Thumb.setValue. */
    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    /** One thumb and its value. */
    public class Thumb {
        private int value;

        public int getValue() {
            return value;
        }

        /** Clamps to the range and to the neighbouring thumbs, then tells the listener. */
        public Thumb setValue(int newValue) {
            int index = thumbs[0] == this ? 0 : 1;
            int low = index == 0 ? min : thumbs[0].value;
            int high = index == 1 ? max : thumbs[1].value;
            newValue = Math.max(low, Math.min(high, newValue));
            if (newValue != value) {
                value = newValue;
                if (listener != null) listener.onValueChanged(MultiSlider.this, this, index, value);
                invalidate();
            }
            return this;
        }
    }

    private final Thumb[] thumbs = {new Thumb(), new Thumb()};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int min = 0;
    private int max = 100;
    private OnThumbValueChangeListener listener;
    private int dragged = -1;

    public MultiSlider(Context context) {
        this(context, null);
    }

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbs[1].value = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    /** An end thumb that stood at the old max moves to the new one, as the slider's end. */
    public void setMax(int max) {
        if (thumbs[1].value == this.max) thumbs[1].value = max;
        this.max = max;
        for (Thumb thumb : thumbs) thumb.value = Math.max(min, Math.min(max, thumb.value));
        invalidate();
    }

    public Thumb getThumb(int index) {
        return thumbs[index];
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return getHeight() / 3f;
    }

    private float xOf(int value) {
        float r = radius();
        return r + (getWidth() - 2 * r) * (value - min) / Math.max(1, max - min);
    }

    private int valueAt(float x) {
        float r = radius();
        return min + Math.round((x - r) * (max - min) / Math.max(1f, getWidth() - 2 * r));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(4);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(min), y, xOf(max), y, paint);
        paint.setColor(Color.rgb(0x26, 0x80, 0xC2));
        canvas.drawLine(xOf(thumbs[0].value), y, xOf(thumbs[1].value), y, paint);
        for (Thumb thumb : thumbs) canvas.drawCircle(xOf(thumb.value), y, radius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = Math.abs(value - thumbs[0].value) <= Math.abs(value - thumbs[1].value) ? 0 : 1;
                // fall through: the touched point moves the thumb at once
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) thumbs[dragged].setValue(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
