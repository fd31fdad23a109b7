/*
 * Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer (a chart renderer no
 * registry here serves; not rebuilt): the line width; point styles are not drawn.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private float lineWidth = 1;

	/**
	 * Dropped here; AChartEngine stores the style.
	 */
	public void setPointStyle(PointStyle style) {
	}

	public void setFillPoints(boolean fill) {
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}
}
