package il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A player's seek bar over the values minValue..maxValue. A transparent-able left thumb marks the
 * start of the range (minValue, or the start of the seekable window) and the right thumb the play
 * position; the part between them is highlighted. The range value reported by the listeners is
 * the distance from the right thumb to the end of the range: maxValue when drawn without a buffer
 * end, else bufferEndVal. For a live stream that is how far behind live the thumb is.
 */
public class LinearSeekbarView extends View {

    /**
     * Full length, current (live) position and seekable window length, in the bar's units.
     */
    public int duration;
    public int position;
    public int buffer;

    private int minValue = 0;
    private int maxValue = 100;
    private int updatedThumbPosition;
    private double thumbPosition;
    private int thumbInterval;
    private int bufferStartVal;
    private float bufferEndVal;
    private float bufferStart;
    private float bufferEnd;
    private boolean withoutBufferEndVal;
    private boolean positionEqualToDuration;
    private boolean dragging;

    private int barColor = 0xFF808080;
    private int barHighlightColor = 0xFFFF0000;
    private int barHighlightColorMode = 0;
    private int barHighlightGradientStart = 0xFFFF0000;
    private int barHighlightGradientEnd = 0xFFFF0000;
    private int leftThumbColor = 0xFFFFFFFF;
    private int leftThumbHighlightColor = 0xFFFFFFFF;
    private int rightThumbColor = 0xFFFFFFFF;
    private int rightThumbHighlightColor = 0xFFFFFFFF;

    private OnRangeSeekbarChangeListener onRangeSeekbarChangeListener;
    private OnRangeSeekbarFinalValueListener onRangeSeekbarFinalValueListener;
    private OnThumbnailPreviewStart onThumbnailPreviewStart;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float barHeight;
    private final float thumbRadius;

    public LinearSeekbarView(Context context) {
        this(context, null);
    }

    public LinearSeekbarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearSeekbarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        barHeight = 4 * density;
        thumbRadius = 7 * density;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /**
     * Where value sits on the bar: 0 at minValue, 1 at maxValue, clamped to that.
     */
    public double screenToNormalized(int value) {
        if (maxValue == minValue) {
            return 0;
        }
        return Math.max(0, Math.min(1, (value - minValue) / (double) (maxValue - minValue)));
    }

    /**
     * Draws the right thumb at a normalized place (see screenToNormalized). While the user drags,
     * the thumb follows the finger and this is ignored.
     */
    public void setThumbPosition(double normalized) {
        if (!dragging) {
            thumbPosition = Math.max(0, Math.min(1, normalized));
            invalidate();
        }
    }

    public int getUpdatedThumbPosition() {
        return updatedThumbPosition;
    }

    /**
     * The right thumb's value; setThumbPosition moves the drawn thumb.
     */
    public void setUpdatedThumbPosition(int updatedThumbPosition) {
        this.updatedThumbPosition = updatedThumbPosition;
    }

    /**
     * How far the thumb sits behind position while playing.
     */
    public int getThumbInterval() {
        return thumbInterval;
    }

    public void setThumbInterval(int thumbInterval) {
        this.thumbInterval = thumbInterval;
    }

    /**
     * Starts the bar at position, with bufferEndVal as the end of its range and the thumb on
     * position.
     */
    public void initHandlerParams(int position, int bufferEndVal) {
        this.position = position;
        this.bufferEndVal = bufferEndVal;
        updatedThumbPosition = position;
        thumbInterval = 0;
    }

    /**
     * Sets up a live stream's bar: duration, the live position, and the seekable window the
     * stream's range start..end (ms) gives, ending at the live position.
     */
    public void setUpSeekBarHandler(int duration, int position, long start, long end) {
        this.duration = duration;
        this.position = position;
        buffer = (int) Math.abs((end - start) / 1000L);
        bufferStartVal = Math.max(minValue, position - buffer);
        bufferEndVal = position;
        bufferStart = bufferStartVal;
        bufferEnd = bufferEndVal;
        invalidate();
    }

    public int getBufferStartVal() {
        return bufferStartVal;
    }

    /**
     * The first value a drag may reach.
     */
    public void setBufferStartVal(int bufferStartVal) {
        this.bufferStartVal = bufferStartVal;
    }

    public float getBufferEndVal() {
        return bufferEndVal;
    }

    /**
     * The last value a drag may reach, unless drawn without a buffer end.
     */
    public void setBufferEndVal(float bufferEndVal) {
        this.bufferEndVal = bufferEndVal;
    }

    /**
     * Where the drawn seekable window starts.
     */
    public void setBufferStart(float bufferStart) {
        this.bufferStart = bufferStart;
    }

    /**
     * Where the drawn seekable window ends.
     */
    public void setBufferEnd(float bufferEnd) {
        this.bufferEnd = bufferEnd;
    }

    /**
     * Where the drawn buffered part ends.
     */
    public void setBuffer(int buffer) {
        bufferEnd = buffer;
        invalidate();
    }

    /**
     * When true the whole bar minValue..maxValue can be reached and the range ends at maxValue.
     */
    public void setWithoutBufferEndVal(boolean withoutBufferEndVal) {
        this.withoutBufferEndVal = withoutBufferEndVal;
    }

    public boolean isPositionEqualToDuration() {
        return positionEqualToDuration;
    }

    public void setPositionEqualToDuration(boolean positionEqualToDuration) {
        this.positionEqualToDuration = positionEqualToDuration;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Clears the values and the thumb, keeping the bounds, colours and listeners.
     */
    public void resetSelf() {
        duration = 0;
        position = 0;
        buffer = 0;
        updatedThumbPosition = 0;
        thumbPosition = 0;
        thumbInterval = 0;
        bufferStartVal = 0;
        bufferEndVal = 0;
        bufferStart = 0;
        bufferEnd = 0;
        positionEqualToDuration = false;
        dragging = false;
        invalidate();
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        invalidate();
    }

    public void setBarHighlightColor(int barHighlightColor) {
        this.barHighlightColor = barHighlightColor;
        invalidate();
    }

    /**
     * 0 highlights the range in barHighlightColor, 1 in a gradient from the gradient start to the
     * gradient end colour.
     */
    public void setBarHighlightColorMode(int barHighlightColorMode) {
        this.barHighlightColorMode = barHighlightColorMode;
        invalidate();
    }

    public void setBarHighlightGradientStart(int barHighlightGradientStart) {
        this.barHighlightGradientStart = barHighlightGradientStart;
        invalidate();
    }

    public void setBarHighlightGradientEnd(int barHighlightGradientEnd) {
        this.barHighlightGradientEnd = barHighlightGradientEnd;
        invalidate();
    }

    public void setLeftThumbColor(int leftThumbColor) {
        this.leftThumbColor = leftThumbColor;
        invalidate();
    }

    /**
     * The thumb colours used while the bar is dragged.
     */
    public void setLeftThumbHighlightColor(int leftThumbHighlightColor) {
        this.leftThumbHighlightColor = leftThumbHighlightColor;
    }

    public void setRightThumbColor(int rightThumbColor) {
        this.rightThumbColor = rightThumbColor;
        invalidate();
    }

    public void setRightThumbHighlightColor(int rightThumbHighlightColor) {
        this.rightThumbHighlightColor = rightThumbHighlightColor;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener onRangeSeekbarChangeListener) {
        this.onRangeSeekbarChangeListener = onRangeSeekbarChangeListener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener onRangeSeekbarFinalValueListener) {
        this.onRangeSeekbarFinalValueListener = onRangeSeekbarFinalValueListener;
    }

    public void setOnThumbnailPreviewStart(OnThumbnailPreviewStart onThumbnailPreviewStart) {
        this.onThumbnailPreviewStart = onThumbnailPreviewStart;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float top = centreY - barHeight / 2;
        float bottom = centreY + barHeight / 2;
        paint.setShader(null);

        paint.setColor(barColor);
        rect.set(barLeft(), top, barRight(), bottom);
        canvas.drawRect(rect, paint);

        if (bufferEnd > bufferStart) {
            paint.setColor(barHighlightColor);
            paint.setAlpha(Math.min(paint.getAlpha(), 0x66));
            rect.set(valueToX(bufferStart), top, valueToX(bufferEnd), bottom);
            canvas.drawRect(rect, paint);
        }

        float rangeStartX = valueToX(withoutBufferEndVal ? minValue : bufferStartVal);
        float thumbX = (float) (barLeft() + thumbPosition * (barRight() - barLeft()));
        rect.set(Math.min(rangeStartX, thumbX), top, Math.max(rangeStartX, thumbX), bottom);
        if (barHighlightColorMode == 1) {
            paint.setColor(0xFFFFFFFF);
            paint.setShader(new LinearGradient(rect.left, 0, rect.right, 0,
                    barHighlightGradientStart, barHighlightGradientEnd, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(barHighlightColor);
        }
        canvas.drawRect(rect, paint);
        paint.setShader(null);

        paint.setColor(dragging ? leftThumbHighlightColor : leftThumbColor);
        canvas.drawCircle(rangeStartX, centreY, thumbRadius, paint);
        paint.setColor(dragging ? rightThumbHighlightColor : rightThumbColor);
        canvas.drawCircle(thumbX, centreY, thumbRadius, paint);
    }

    /**
     * A touch grabs the right thumb: it follows the finger within the reachable values, and the
     * listeners hear the range value at the start, on each move and at the end of the drag. A
     * finished drag also sets the thumb interval to that value.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumbTo(event.getX());
                if (onThumbnailPreviewStart != null) {
                    onThumbnailPreviewStart.onThumbnailPreviewStart(getRangeValue());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveThumbTo(event.getX());
                    if (onRangeSeekbarChangeListener != null) {
                        onRangeSeekbarChangeListener.valueChanged(getRangeValue());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveThumbTo(event.getX());
                    dragging = false;
                    thumbInterval = getRangeValue();
                    if (onRangeSeekbarFinalValueListener != null) {
                        onRangeSeekbarFinalValueListener.finalValue(thumbInterval);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumbTo(float x) {
        double normalized = Math.max(0, Math.min(1, (x - barLeft()) / Math.max(1f, barRight() - barLeft())));
        int value = (int) Math.round(minValue + normalized * (maxValue - minValue));
        int lowest = withoutBufferEndVal ? minValue : bufferStartVal;
        int highest = withoutBufferEndVal ? maxValue : (int) bufferEndVal;
        updatedThumbPosition = Math.max(lowest, Math.min(highest, value));
        thumbPosition = screenToNormalized(updatedThumbPosition);
        invalidate();
    }

    private int getRangeValue() {
        return (withoutBufferEndVal ? maxValue : (int) bufferEndVal) - updatedThumbPosition;
    }

    private float valueToX(float value) {
        float normalized = maxValue == minValue ? 0 : Math.max(0, Math.min(1, (value - minValue) / (maxValue - minValue)));
        return barLeft() + normalized * (barRight() - barLeft());
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }
}
