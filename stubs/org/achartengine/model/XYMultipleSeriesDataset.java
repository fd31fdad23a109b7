/*
 * Stand-in for AChartEngine's org.achartengine.model.XYMultipleSeriesDataset (a chart renderer
 * no registry here serves; not rebuilt): the series of one chart.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private List<TimeSeries> series = new ArrayList<TimeSeries>();

	public void addSeries(TimeSeries s) {
		series.add(s);
	}

	public int getSeriesCount() {
		return series.size();
	}

	/**
	 * Holds only TimeSeries, unlike AChartEngine's XYSeries.
	 */
	public TimeSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
