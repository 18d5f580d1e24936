// Stand-in for achartengine's PointStyle: how the points of a series are marked.
package org.achartengine.chart;

public enum PointStyle {
	POINT, CIRCLE
}
