/*
 * Stand-in for AChartEngine's org.achartengine.ChartFactory (a chart renderer no registry here
 * serves; not rebuilt): the time chart the app asks for, as a view holding its data.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	public static GraphicalView getTimeChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String format) {
		return new GraphicalView(context, dataset, renderer);
	}
}
