/*
 * Custom view that draws a vertical signal-strength axis with two markers: the current access
 * point's RSSI on the left half and the strongest AP's RSSI on the right. setBestApView stores
 * both readings and invalidates. onDraw then recomputes the chart bounds from the view size and
 * maps each reading to a y coordinate through rssiToY, which reads those bounds. A reading that
 * clamps to the bottom of the scale (minRssi or lower, including the initial -99) is not drawn.
 */
package com.valrorio.brarovex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class BestApView extends View {
	public int thisApRssi = -99;
	public int bestApRssi = -99;

	public final int maxRssi = -35;
	public final int minRssi = -85;

	public final float padding = 10;

	public float chartLeft;
	public float chartRight;
	public float chartTop;
	public float chartBottom;
	public float labelHeight;

	public final Paint textPaint = new Paint();

	public final Paint linePaint = new Paint();

	public BestApView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Paint titlePaint = new Paint();

		Paint verticalLoweredBars = new Paint();
		Paint verticalNormalBars = new Paint();
		Paint verticalIncreasedBars = new Paint();

		// Setup the paints we will use
		titlePaint.setColor(Color.parseColor("#ff000000"));
		titlePaint.setStyle(Paint.Style.FILL);
		titlePaint.setTextSize(24);

		textPaint.setColor(Color.parseColor("#ff000000"));
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(18);

		// Text size starts at 18 and drops to 10 at density 1.5 or less, 8 at 1.0 or less, and 7
		// at 0.75 or less. The checks run in order, so the smallest matching size wins.
		float density = getResources().getDisplayMetrics().density;
		if (density <= 1.5) {
			textPaint.setTextSize(10);
		}

		if (density <= 1.0) {
			textPaint.setTextSize(8);
		}

		if (density <= 0.75) {
			textPaint.setTextSize(7);
		}
		
		linePaint.setColor(Color.parseColor("#ffd5d5d5"));
		linePaint.setStyle(Paint.Style.FILL);

		verticalLoweredBars.setColor(Color.parseColor("#ffff0000"));
		verticalLoweredBars.setStyle(Paint.Style.FILL);

		verticalNormalBars.setColor(Color.parseColor("#ffffa500"));
		verticalNormalBars.setStyle(Paint.Style.FILL);

		verticalIncreasedBars.setColor(Color.parseColor("#ff00ff00"));
		verticalIncreasedBars.setStyle(Paint.Style.FILL);
		
		Log.i("BestApView", "instantiated with context and attrs");
	}

	// Maps an RSSI value, clamped to [minRssi, maxRssi], to a y coordinate of the chart
	public final float rssiToY(int rssi) {
		if (rssi > maxRssi) rssi = maxRssi;
		if (rssi < minRssi) rssi = minRssi;
		float range = maxRssi - minRssi;
		// This uses chartTop, chartBottom and labelHeight as last set by onDraw; before the first
		// draw they are all zero.
		float height = chartBottom - labelHeight;
		float d = maxRssi - rssi;
		float adjustedHeight = height - padding;
		// Example with chartTop 40, chartBottom 460 and labelHeight 30: height is 430 and
		// adjustedHeight 420, so rssi -60 gives d = 25 and y = 25/50 × 420 + 45 = 255, while
		// maxRssi maps to 45.
		float y = d / range * adjustedHeight + (padding / 2 + chartTop);
		
		return y;
	}

	@Override
	public final void onDraw(Canvas canvas) {

		float viewWidth = (float) getWidth();
		float viewHeight = (float) getHeight();

		chartLeft = 10;
		chartRight = viewWidth - 10;

		// A view wider than 160 gets a centered chart 160 wide; a narrower view uses its full
		// width minus 10 on each side.
		if (viewWidth > 160) {
			float middleOfView = viewWidth / 2;
			chartLeft = middleOfView - 80;
			chartRight = middleOfView + 80;
		}
		float middleAxis = (float) (chartLeft + (chartRight - chartLeft) * 0.5);

		// Start drawing text at the top
		chartTop = 40;
		chartBottom = viewHeight - 40;
		labelHeight = 30;
		String titleText = "STRONGEST AP";
		float titleTextWidth = textPaint.measureText(titleText);
		canvas.drawText(titleText,
				chartLeft + (chartRight - chartLeft) / 2 - titleTextWidth / 2,
				chartTop - 24, textPaint);

		float position = rssiToY(bestApRssi);
		// Comparing against the y of minRssi hides a marker whose reading clamped to the floor.
		if (position != rssiToY(minRssi)) {
			canvas.drawRect(middleAxis, position, chartRight, position + 1, textPaint);
			canvas.drawText("best AP",
					middleAxis + 10,
					position - 2,
					textPaint);
			canvas.drawText(Integer.toString(bestApRssi),
					middleAxis + 20,
					position + 20,
					textPaint);
		}

		position = rssiToY(thisApRssi);
		if (position != rssiToY(minRssi)) {
			float thisApTextWidth = textPaint.measureText("this AP");
			canvas.drawRect(chartLeft, position, middleAxis,
					position + 1, textPaint);
			float rssiTextWidth = textPaint.measureText(Integer.toString(thisApRssi));
			// The labels for this AP are right-aligned against the axis by subtracting their
			// measured widths.
			canvas.drawText("this AP", middleAxis - 10 - thisApTextWidth,
					position - 2, textPaint);
			canvas.drawText(Integer.toString(thisApRssi), middleAxis - 20 - rssiTextWidth, position + 20,
					textPaint);
		}
		// The axis bar is 4 wide, centered on middleAxis, and spans the chart height inset by half
		// the padding at each end.
		canvas.drawRect(
				middleAxis - 2,
				chartTop + padding / 2,
				middleAxis + 2,
				chartBottom - padding / 2, linePaint);
	}


	public void setBestApView(int[] rssi) {
		thisApRssi = rssi[0];
		bestApRssi = rssi[1];
		// Raising the best reading to the current one means the best AP is never drawn weaker than
		// this AP. The array needs at least two readings, with the current one first.
		if (bestApRssi < thisApRssi)
			bestApRssi = thisApRssi;
		invalidate();
	}
}
