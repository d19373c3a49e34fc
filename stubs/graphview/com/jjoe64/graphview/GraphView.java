/*
 * Stand-in for GraphView 3 (com.jjoe64.graphview), which no registry serves in that version.
 * Written from the app's calls only: it draws each series as a line over the viewport, with
 * value labels on the left and time labels below, and skips null points.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps a list of series and a viewport over x. On each draw it computes one shared y range from
 * every non-null point of all series, draws grid lines and labels, and then hands each series to
 * the subclass's drawSeries, clipped to the plot area.
 */
public abstract class GraphView extends View {

    public static class GraphViewData {
        final double valueX;
        final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    public static class GraphViewStyle {
        int gridColor = Color.DKGRAY;
        int numVerticalLabels = 5;
        float textSize = 20;
        Paint.Align verticalLabelsAlign = Paint.Align.LEFT;
        int horizontalLabelsColor = Color.WHITE;
        int verticalLabelsColor = Color.WHITE;

        public void setGridColor(int color) { gridColor = color; }
        public void setNumVerticalLabels(int count) { numVerticalLabels = Math.max(2, count); }
        public void setTextSize(float size) { textSize = size; }
        public void setVerticalLabelsAlign(Paint.Align align) { verticalLabelsAlign = align; }
        public void setHorizontalLabelsColor(int color) { horizontalLabelsColor = color; }
        public void setVerticalLabelsColor(int color) { verticalLabelsColor = color; }
    }

    final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    private final GraphViewStyle style = new GraphViewStyle();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    double viewportStart, viewportSize;
    boolean scrollable, scalable;

    /**
     * The title is ignored in this stub, whereas GraphView 3 draws it above the graph.
     */
    public GraphView(Context context, String title) {
        super(context);
    }

    public void addSeries(GraphViewSeries graphSeries) {
        series.add(graphSeries);
        invalidate();
    }

    public void removeAllSeries() {
        series.clear();
        invalidate();
    }

    public void setViewPort(double start, double size) {
        viewportStart = start;
        viewportSize = size;
        invalidate();
    }

    public GraphViewStyle getGraphViewStyle() {
        return style;
    }

    /**
     * These flags are only stored and are never read here; in GraphView 3 they turn on touch
     * scrolling and pinch zooming.
     */
    public void setScrollable(boolean scrollable) { this.scrollable = scrollable; }

    public void setScalable(boolean scalable) { this.scalable = scalable; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /** Draws one series between the given pixel bounds; null points end a line. */
    protected abstract void drawSeries(Canvas canvas, GraphViewSeries graphSeries, float left, float top, float right,
                                       float bottom, double minY, double maxY);

    float toX(double x, float left, float right) {
        return (float) (left + (x - viewportStart) / viewportSize * (right - left));
    }

    static float toY(double y, float top, float bottom, double minY, double maxY) {
        return (float) (bottom - (y - minY) / (maxY - minY) * (bottom - top));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (GraphViewSeries s : series) {
            for (GraphViewData d : s.values) {
                if (d == null) continue;
                minY = Math.min(minY, d.valueY);
                maxY = Math.max(maxY, d.valueY);
            }
        }
        if (minY > maxY || viewportSize <= 0) return;
        if (maxY - minY < 1e-9) { minY -= 1; maxY += 1; }

        paint.setTextSize(style.textSize);
        float labelWidth = paint.measureText("0000000.0") + 8;
        float left = labelWidth, top = style.textSize, right = getWidth() - 8, bottom = getHeight() - style.textSize * 2;

        paint.setStrokeWidth(1);
        int labels = style.numVerticalLabels;
        for (int i = 0; i < labels; i++) {
            double value = minY + (maxY - minY) * i / (labels - 1);
            float y = toY(value, top, bottom, minY, maxY);
            paint.setColor(style.gridColor);
            canvas.drawLine(left, y, right, y, paint);
            paint.setColor(style.verticalLabelsColor);
            paint.setTextAlign(style.verticalLabelsAlign);
            float x = style.verticalLabelsAlign == Paint.Align.CENTER ? labelWidth / 2
                    : style.verticalLabelsAlign == Paint.Align.RIGHT ? labelWidth - 4 : 4;
            canvas.drawText(String.format("%.1f", value), x, y + style.textSize / 3, paint);
        }

        // Horizontal labels are always formatted as dates here: day/month when the viewport spans
        // more than a day of milliseconds, and hours:minutes otherwise. GraphView 3 prints x
        // values as plain numbers by default.
        SimpleDateFormat format = new SimpleDateFormat(viewportSize > 86400000d ? "dd/MM" : "HH:mm");
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < 4; i++) {
            double x = viewportStart + viewportSize * (i + 0.5) / 4;
            paint.setColor(style.horizontalLabelsColor);
            canvas.drawText(format.format(new Date((long) x)), toX(x, left, right), getHeight() - style.textSize / 2, paint);
        }

        canvas.save();
        canvas.clipRect(left, 0, right, getHeight());
        for (GraphViewSeries s : series) {
            drawSeries(canvas, s, left, top, right, bottom, minY, maxY);
        }
        canvas.restore();
    }

    /**
     * The series as a path: one line for each run of points between nulls, or with area set, each
     * run closed down to the bottom edge.
     */
    Path linePath(GraphViewSeries graphSeries, float left, float top, float right, float bottom, double minY, double maxY,
                  boolean area) {
        Path path = new Path();
        float lastX = 0;
        boolean open = false;
        for (GraphViewData d : graphSeries.values) {
            if (d == null) {
                if (open && area) path.lineTo(lastX, bottom);
                open = false;
                continue;
            }
            lastX = toX(d.valueX, left, right);
            float y = toY(d.valueY, top, bottom, minY, maxY);
            if (open) {
                path.lineTo(lastX, y);
            } else {
                path.moveTo(lastX, area ? bottom : y);
                if (area) path.lineTo(lastX, y);
            }
            open = true;
        }
        if (open && area) path.lineTo(lastX, bottom);
        return path;
    }
}
