// Stand-in for the DecoView library class EdgeDetail (com.hookedonplay:decoviewlib): a coloured
// band drawn along one edge of a series arc, ratio being its share of the line width.
package com.hookedonplay.decoviewlib.charts;

public class EdgeDetail {

    public enum EdgeType {
        EDGE_OUTER,
        EDGE_INNER
    }

    private final EdgeType edgeType;
    private final int color;
    private final float ratio;

    public EdgeDetail(EdgeType type, int color, float ratio) {
        this.edgeType = type;
        this.color = color;
        this.ratio = ratio;
    }

    public EdgeType getEdgeType() {
        return edgeType;
    }

    public int getColor() {
        return color;
    }

    public float getRatio() {
        return ratio;
    }
}
