/*
 * Stand-in for AChartEngine's org.achartengine.GraphicalView (a chart renderer no registry here
 * serves; not rebuilt): keeps the chart's dataset and renderer and draws each series as a plain
 * line in its colour within the renderer's axis ranges (no axes, labels or points).
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer renderer;
	private Paint paint = new Paint();

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double xMin = renderer.getXAxisMin(), xSpan = renderer.getXAxisMax() - xMin;
		double yMin = renderer.getYAxisMin(), ySpan = renderer.getYAxisMax() - yMin;
		int w = getWidth(), h = getHeight();
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			TimeSeries s = dataset.getSeriesAt(i);
			XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			paint.setColor(r.getColor());
			paint.setStrokeWidth(r.getLineWidth());
			for (int k = 1; k < s.getItemCount(); k++) {
				canvas.drawLine((float) ((s.getX(k - 1) - xMin) / xSpan * w),
						(float) (h - (s.getY(k - 1) - yMin) / ySpan * h),
						(float) ((s.getX(k) - xMin) / xSpan * w),
						(float) (h - (s.getY(k) - yMin) / ySpan * h), paint);
			}
		}
	}
}
