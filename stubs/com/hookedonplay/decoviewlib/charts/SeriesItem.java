// Stand-in for the DecoView library class SeriesItem (com.hookedonplay:decoviewlib): the settings
// of one arc series. Interpolator and spin duration are kept but not used by the stand-in view.
package com.hookedonplay.decoviewlib.charts;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builder collects a colour, a value range (0 to 100, starting at 0, unless setRange changes it),
 * a line width (30 by default) and any edge details, and build copies them into an immutable item.
 * The edge list is copied, so edge details added to the builder later leave items already built
 * unchanged.
 */
public class SeriesItem {

    private final int color;
    private final float minValue;
    private final float maxValue;
    private final float initialValue;
    private final float lineWidth;
    private final List<EdgeDetail> edgeDetails;
    private final Interpolator interpolator;
    private final long spinDuration;

    private SeriesItem(Builder builder) {
        color = builder.color;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        initialValue = builder.initialValue;
        lineWidth = builder.lineWidth;
        edgeDetails = Collections.unmodifiableList(new ArrayList<>(builder.edgeDetails));
        interpolator = builder.interpolator;
        spinDuration = builder.spinDuration;
    }

    public int getColor() {
        return color;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getInitialValue() {
        return initialValue;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public List<EdgeDetail> getEdgeDetails() {
        return edgeDetails;
    }

    public static class Builder {

        private final int color;
        private float minValue = 0f;
        private float maxValue = 100f;
        private float initialValue = 0f;
        private float lineWidth = 30f;
        private final List<EdgeDetail> edgeDetails = new ArrayList<>();
        private Interpolator interpolator;
        private long spinDuration;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float min, float max, float initial) {
            minValue = min;
            maxValue = max;
            initialValue = initial;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public Builder addEdgeDetail(EdgeDetail edgeDetail) {
            edgeDetails.add(edgeDetail);
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder setSpinDuration(long spinDuration) {
            this.spinDuration = spinDuration;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
