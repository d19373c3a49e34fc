/*
 * Stand-in for GraphView 3's LineGraphView (see GraphView.java): a line per series, the area
 * under it filled faintly when setDrawBackground(true).
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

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
        Path path = linePath(graphSeries, left, top, right, bottom, minY, maxY);
        if (drawBackground) {
            Path area = new Path();
            boolean open = false;
            float firstX = 0, lastX = 0;
            for (GraphViewData d : graphSeries.values) {
                if (d == null) continue;
                lastX = toX(d.valueX, left, right);
                float y = toY(d.valueY, top, bottom, minY, maxY);
                if (open) area.lineTo(lastX, y); else { area.moveTo(lastX, bottom); area.lineTo(lastX, y); firstX = lastX; }
                open = true;
            }
            if (open) {
                area.lineTo(lastX, bottom);
                area.lineTo(firstX, bottom);
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(Color.argb(60, Color.red(seriesStyle.color), Color.green(seriesStyle.color), Color.blue(seriesStyle.color)));
                canvas.drawPath(area, linePaint);
            }
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(seriesStyle.color);
        linePaint.setStrokeWidth(Math.max(1, seriesStyle.thickness));
        canvas.drawPath(path, linePaint);
    }
}
