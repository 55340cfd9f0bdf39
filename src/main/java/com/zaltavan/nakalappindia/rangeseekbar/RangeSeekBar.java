/*
 * Draws a track with two round thumbs and lets a touch drag whichever thumb is nearer. The
 * selection is kept as two fractions from 0 to 1. valueToNormalized and normalizedToValue convert
 * these to and from T, and normalizedToScreen and screenToNormalized convert them to and from x
 * positions. Touch events change the fractions and invalidate, onDraw paints from them, and the
 * listener gets the values only when the finger lifts.
 */
package com.zaltavan.nakalappindia.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range [min, max] inside an absolute range. Values are kept
 * as fractions of the bar, so that the selection always stays inside the absolute range.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private T absoluteMinValue, absoluteMaxValue;
	/**
	 * Invariant: 0 <= normalizedMinValue <= normalizedMaxValue <= 1. Each setter and trackTouch
	 * clamps its result to keep it.
	 */
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	/** The thumb being dragged: true for min, false for max, null for none. */
	private Boolean draggingMin = null;
	private OnRangeSeekBarChangeListener<T> listener;

	@SuppressWarnings("unchecked")
	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 12 dp in pixels, so 24 px on a density-2 screen. The track is inset by this at both
		// ends, so a thumb at 0 or at 1 is drawn whole.
		thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
		// Values are returned in the class of absoluteMinValue, so a bar with another Number type
		// should call setRangeValues with that type before any value is read.
		setRangeValues((T) Integer.valueOf(0), (T) Integer.valueOf(100));
	}

	/** Sets the absolute range and selects all of it. */
	public void setRangeValues(T minValue, T maxValue) {
		absoluteMinValue = minValue;
		absoluteMaxValue = maxValue;
		normalizedMinValue = 0d;
		normalizedMaxValue = 1d;
		invalidate();
	}

	public T getAbsoluteMinValue() {
		return absoluteMinValue;
	}

	public T getAbsoluteMaxValue() {
		return absoluteMaxValue;
	}

	public T getSelectedMinValue() {
		return normalizedToValue(normalizedMinValue);
	}

	public T getSelectedMaxValue() {
		return normalizedToValue(normalizedMaxValue);
	}

	public void setSelectedMinValue(T value) {
		// Example, range 0..100 with the max thumb at 0.6: setSelectedMinValue(80) gives 0.8,
		// which is capped to 0.6, so the selected min then reads 60.
		normalizedMinValue = Math.max(0d, Math.min(normalizedMaxValue, valueToNormalized(value)));
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMaxValue = Math.min(1d, Math.max(normalizedMinValue, valueToNormalized(value)));
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	private double span() {
		return absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue();
	}

	private double valueToNormalized(T value) {
		// A zero span maps every value to 0 rather than dividing by zero.
		return span() == 0 ? 0d : (value.doubleValue() - absoluteMinValue.doubleValue()) / span();
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		double value = absoluteMinValue.doubleValue() + normalized * span();
		// Integer and Long results are rounded to the nearest value: on 0..100, a fraction of
		// 0.337 gives 33.7 and then 34.
		if (absoluteMinValue instanceof Integer)
			return (T) Integer.valueOf((int) Math.round(value));
		if (absoluteMinValue instanceof Long)
			return (T) Long.valueOf(Math.round(value));
		return (T) Double.valueOf(value);
	}

	private float normalizedToScreen(double normalized) {
		// Example: width 400 px and radius 24 px, so 0.5 maps to 24 + 0.5 * 352 = 200, the centre.
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private double screenToNormalized(float x) {
		double width = getWidth() - 2 * thumbRadius;
		// A touch left of the track gives a negative fraction, which is clamped to 0. Before
		// layout the width is <= 0, so 0 is returned.
		return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The thumb nearer to the touch is the one dragged.
			draggingMin = Math.abs(event.getX() - normalizedToScreen(normalizedMinValue))
					<= Math.abs(event.getX() - normalizedToScreen(normalizedMaxValue));
			// Equal distances pick the min thumb. The down event already moves that thumb, so a
			// tap makes it jump to the finger.
			trackTouch(event);
			setPressed(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			return true;
		// The listener is told the values only here, once per gesture. Moves only redraw, and a
		// cancel keeps the dragged position without telling the listener.
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			draggingMin = null;
			setPressed(false);
			if (listener != null)
				listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
			return true;
		case MotionEvent.ACTION_CANCEL:
			draggingMin = null;
			setPressed(false);
			return true;
		}
		return false;
	}

	private void trackTouch(MotionEvent event) {
		if (draggingMin == null)
			return;
		double normalized = screenToNormalized(event.getX());
		// Each thumb stops at the other, so the two can meet but never cross.
		if (draggingMin)
			normalizedMinValue = Math.min(normalized, normalizedMaxValue);
		else
			normalizedMaxValue = Math.max(normalized, normalizedMinValue);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float minX = normalizedToScreen(normalizedMinValue);
		float maxX = normalizedToScreen(normalizedMaxValue);

		paint.setStrokeWidth(thumbRadius / 2);
		paint.setColor(Color.GRAY);
		// The gray full track is drawn first, then the blue selected part, then the thumbs, so
		// each later layer covers the line ends under it.
		canvas.drawLine(thumbRadius, centerY, getWidth() - thumbRadius, centerY, paint);
		paint.setColor(Color.rgb(51, 181, 229));
		canvas.drawLine(minX, centerY, maxX, centerY, paint);

		paint.setColor(Color.rgb(43, 27, 23));
		canvas.drawCircle(minX, centerY, thumbRadius, paint);
		canvas.drawCircle(maxX, centerY, thumbRadius, paint);
	}
}
