// Stand-in for the DecoView library view (com.hookedonplay:decoviewlib): a small working arc
// chart. Each shown series is drawn as an arc sweeping clockwise from the top; events run on the
// main looper after their delay and set positions directly (no animation).
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.EdgeDetail;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {

    private static final class Series {
        final SeriesItem item;
        float position;
        boolean visible;

        Series(SeriesItem item) {
            this.item = item;
            this.position = item.getInitialValue();
        }
    }

    private final List<Series> seriesList = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public DecoView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Adds a series, hidden until an EVENT_SHOW event runs; returns its index. */
    public int addSeries(SeriesItem seriesItem) {
        seriesList.add(new Series(seriesItem));
        return seriesList.size() - 1;
    }

    /** Runs the event on the main looper after its delay. */
    public void addEvent(DecoEvent event) {
        handler.postDelayed(() -> runEvent(event), Math.max(0L, event.getDelay()));
    }

    private void runEvent(DecoEvent event) {
        DecoEvent.ExecuteEventListener listener = event.getListener();
        if (listener != null) {
            listener.onEventStart(event);
        }
        int index = event.getIndex();
        for (int i = 0; i < seriesList.size(); i++) {
            if (index >= 0 && index != i) {
                continue;
            }
            Series series = seriesList.get(i);
            if (event.getEventType() == DecoEvent.EventType.EVENT_SHOW) {
                series.visible = event.getShow();
            } else if (!Float.isNaN(event.getEndPosition())) {
                series.position = event.getEndPosition();
            }
        }
        invalidate();
        // In this stub onEventEnd follows onEventStart at once, whereas the library calls it only
        // when the event's animation has run for its duration.
        if (listener != null) {
            listener.onEventEnd(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        float outerRadius = Math.min(width, height) / 2f;

        for (Series series : seriesList) {
            if (!series.visible) {
                continue;
            }
            SeriesItem item = series.item;
            float range = item.getMaxValue() - item.getMinValue();
            float fraction = range == 0f ? 0f : (series.position - item.getMinValue()) / range;
            float sweep = 360f * Math.max(0f, Math.min(1f, fraction));
            float lineWidth = item.getLineWidth();
            float radius = outerRadius - lineWidth / 2f;
            if (sweep <= 0f || radius <= 0f) {
                continue;
            }

            paint.setColor(item.getColor());
            paint.setStrokeWidth(lineWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            canvas.drawArc(arcRect, -90f, sweep, false, paint);

            for (EdgeDetail edge : item.getEdgeDetails()) {
                float edgeWidth = lineWidth * edge.getRatio();
                float offset = (lineWidth - edgeWidth) / 2f;
                float edgeRadius = edge.getEdgeType() == EdgeDetail.EdgeType.EDGE_OUTER
                        ? radius + offset : radius - offset;
                if (edgeWidth <= 0f || edgeRadius <= 0f) {
                    continue;
                }
                paint.setColor(edge.getColor());
                paint.setStrokeWidth(edgeWidth);
                paint.setStrokeCap(Paint.Cap.BUTT);
                arcRect.set(centerX - edgeRadius, centerY - edgeRadius,
                        centerX + edgeRadius, centerY + edgeRadius);
                canvas.drawArc(arcRect, -90f, sweep, false, paint);
            }
        }
    }
}
