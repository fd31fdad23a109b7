/*
 * Stand-in for AChartEngine's org.achartengine.chart.PointStyle (a chart renderer no registry
 * here serves; not rebuilt): only the styles the app names.
 */
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE, TRIANGLE, SQUARE, POINT
}
