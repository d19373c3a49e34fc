/*
 * Stand-in for GraphView 3's LineGraphView (see GraphView.java): a line per series, the area
 * under it filled faintly when setDrawBackground(true).
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws each series, when background drawing is on, as a filled area in the series colour at alpha
 * 60 of 255, then strokes its line on top, at least one pixel wide.
 */
public class LineGraphView extends GraphView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawBackground;

    public LineGraphView(Context context, String title) {
        super(context, title);
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    /** Shows x from min to max. */
    public void setInitialXBounds(double min, double max) {
        setViewPort(min, max - min);
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewSeries graphSeries, float left, float top, float right,
                              float bottom, double minY, double maxY) {
        GraphViewSeries.GraphViewSeriesStyle seriesStyle = graphSeries.style;
        if (drawBackground) {
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(Color.argb(60, Color.red(seriesStyle.color), Color.green(seriesStyle.color), Color.blue(seriesStyle.color)));
            canvas.drawPath(linePath(graphSeries, left, top, right, bottom, minY, maxY, true), linePaint);
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(seriesStyle.color);
        linePaint.setStrokeWidth(Math.max(1, seriesStyle.thickness));
        canvas.drawPath(linePath(graphSeries, left, top, right, bottom, minY, maxY, false), linePaint);
    }
}
