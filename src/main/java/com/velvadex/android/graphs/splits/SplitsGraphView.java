package com.velvadex.android.graphs.splits;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ua.sdk.MeasurementSystem;

/**
 * Draws one bar a split, its length after the split's pace or speed: the faster, the longer.
 * A split not run to its end is drawn lighter.
 */
public class SplitsGraphView extends View {

	private final Paint paint = new Paint();
	SplitsGraphData graphData;
	private boolean isSpeed;
	private boolean shouldDisplaySpeed;

	public SplitsGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGraphData(SplitsGraphData graphData, MeasurementSystem measurementSystem) {
		this.graphData = graphData;
		invalidate();
	}

	public void setIsSpeed(boolean isSpeed) {
		this.isSpeed = isSpeed;
	}

	public void setShouldDisplaySpeed(boolean shouldDisplaySpeed) {
		this.shouldDisplaySpeed = shouldDisplaySpeed;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (graphData == null || !graphData.hasData()) {
			return;
		}
		double fastest = 0;
		for (SplitsGraphData.SplitItem item : graphData.items) {
			fastest = Math.max(fastest, speedOf(item));
		}
		float barHeight = getHeight() / (float) graphData.items.size();
		for (int i = 0; i < graphData.items.size(); i++) {
			SplitsGraphData.SplitItem item = graphData.items.get(i);
			paint.setColor(item.complete ? 0xFF2980B9 : 0xFF95A5A6);
			float length = fastest > 0 ? (float) (getWidth() * speedOf(item) / fastest) : 0;
			canvas.drawRect(0, i * barHeight + 2, length, (i + 1) * barHeight - 2, paint);
		}
	}

	private double speedOf(SplitsGraphData.SplitItem item) {
		return isSpeed ? item.value : (item.value > 0 ? 1 / item.value : 0);
	}
}
