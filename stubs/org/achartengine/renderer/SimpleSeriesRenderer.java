/*
 * Stand-in for AChartEngine's org.achartengine.renderer.SimpleSeriesRenderer (a chart renderer
 * no registry here serves; not rebuilt): one series' colour; value labels are not drawn.
 */
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	private int color;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setDisplayChartValues(boolean display) {
	}

	public void setChartValuesTextSize(float size) {
	}
}
