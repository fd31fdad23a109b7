/*
 * Stand-in for AChartEngine's org.achartengine.model.TimeSeries (a chart renderer no registry
 * here serves; not rebuilt): a titled list of (date, value) points.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {
	private String title;
	private List<Date> xs = new ArrayList<Date>();
	private List<Double> ys = new ArrayList<Double>();

	public TimeSeries(String title) {
		this.title = title;
	}

	public void add(Date x, double y) {
		xs.add(x);
		ys.add(y);
	}

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return xs.size();
	}

	public double getX(int index) {
		return xs.get(index).getTime();
	}

	public double getY(int index) {
		return ys.get(index);
	}
}
