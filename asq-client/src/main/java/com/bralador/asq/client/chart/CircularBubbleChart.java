/*
 * Extends the JavaFX bubble chart so that bubbles stay round and decorations follow data
 * coordinates. Each add method creates a node, adds it to the plot children and records it with
 * its data point in one of four lists. layoutPlotChildren runs on every layout pass. It lets the
 * base class place the bubbles, then resizes each bubble's ellipse and converts every decoration's
 * data values to pixels through the axes. cleanup empties both the plot children and the lists, so
 * the two must stay in step.
 */
package com.bralador.asq.client.chart;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.BubbleChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.scene.transform.Rotate;

/**
 * Bubble chart that draws every bubble as a circle, whatever the scales of the two axes. The
 * radius is the bubble's extra value in units of the x axis. Behind the bubbles it can draw
 * coloured quadrants, horizontal and vertical marker lines and rotated text markers, all placed
 * by data values and laid out again whenever the chart is.
 *
 * @param <X> the type of the x values
 * @param <Y> the type of the y values
 */
public class CircularBubbleChart<X, Y> extends BubbleChart<X, Y> {

    /**
     * Translucent fill with alpha 0.15, so the plot behind a quadrant stays visible.
     */
    private static final Color QUADRANT_FILL = Color.rgb(0, 166, 255, 0.15);
    private static final Color MARKER_STROKE = Color.web("0x999999");

    /**
     * Each decoration is kept with the data point that places it. layoutPlotChildren repositions
     * the node from these lists, so a node added to the plot without an entry here would never
     * move.
     */
    private final List<Quadrant<X, Y>> quadrants = new ArrayList<>();
    private final List<Marker<X, Y, Line>> horizontalMarkers = new ArrayList<>();
    private final List<Marker<X, Y, Line>> verticalMarkers = new ArrayList<>();
    private final List<Marker<X, Y, Text>> textMarkers = new ArrayList<>();

    public CircularBubbleChart(Axis<X> xAxis, Axis<Y> yAxis) {
        super(xAxis, yAxis);
    }

    /**
     * Adds a filled rectangle whose opposite corners are the two data points.
     */
    public void addColoredQuadrant(Data<X, Y> topLeft, Data<X, Y> bottomRight) {
        // The geometry starts at zero; position and size are set on the next layout pass.
        Rectangle rectangle = new Rectangle();
        rectangle.getStyleClass().add("chart-colored-quadrant");
        rectangle.setFill(QUADRANT_FILL);
        // Mouse transparent so that clicks and hovering reach the nodes beneath.
        rectangle.setMouseTransparent(true);
        quadrants.add(new Quadrant<>(topLeft, bottomRight, rectangle));
        getPlotChildren().add(rectangle);
        // toBack puts the rectangle behind the bubbles and behind markers added earlier. Markers
        // added later still draw on top of it.
        rectangle.toBack();
    }

    /**
     * Adds a line across the whole plot at the y value of the data point.
     */
    public void addHorizontalValueMarker(Data<X, Y> marker) {
        // The line gets its coordinates only in layoutPlotChildren.
        horizontalMarkers.add(new Marker<>(marker, addLine("chart-horizontal-value-marker")));
    }

    /**
     * Adds a line over the whole height of the plot at the x value of the data point.
     */
    public void addVerticalValueMarker(Data<X, Y> marker) {
        verticalMarkers.add(new Marker<>(marker, addLine("chart-vertical-value-marker")));
    }

    /**
     * Adds a text that starts at the data point, with its top edge there, and is turned around
     * that point by the given degrees (positive is clockwise). Turned by -90 it reads upwards and
     * lies to the right of the point, turned by 90 it reads downwards and lies to the left.
     */
    public void addTextMarker(Data<X, Y> marker, String text, double rotation) {
        Text node = new Text(text);
        node.getStyleClass().add("chart-text-marker");
        // With VPos.TOP, the layout position is the top of the text rather than its baseline.
        node.setTextOrigin(VPos.TOP);
        // The pivot (0,0) is the node's local origin, which layoutPlotChildren moves onto the data
        // point, so the text turns around that point.
        node.getTransforms().add(new Rotate(rotation, 0, 0));
        node.setMouseTransparent(true);
        textMarkers.add(new Marker<>(marker, node));
        getPlotChildren().add(node);
    }

    /**
     * Removes the markers, the quadrants and the data, so that a chart that is thrown away keeps
     * no nodes alive.
     */
    public void cleanup() {
        // Nodes are taken off the plot first, because once the lists are cleared nothing refers to
        // them.
        quadrants.forEach(quadrant -> getPlotChildren().remove(quadrant.node));
        horizontalMarkers.forEach(marker -> getPlotChildren().remove(marker.node));
        verticalMarkers.forEach(marker -> getPlotChildren().remove(marker.node));
        textMarkers.forEach(marker -> getPlotChildren().remove(marker.node));
        quadrants.clear();
        horizontalMarkers.clear();
        verticalMarkers.clear();
        textMarkers.clear();
        // Animation is turned off before the data is cleared, so the bubbles go at once instead of
        // staying in the plot for a removal animation.
        setAnimated(false);
        getData().clear();
    }

    @Override
    protected void layoutPlotChildren() {
        // The base class sizes each ellipse with separate x and y scales; the loop below overrides
        // only the radii.
        super.layoutPlotChildren();

        // Pixels per x unit, with abs covering a negative scale. For example, an x axis of 0 to
        // 100 over 500 pixels gives a scale of 5, and an extra value of 3 then gives a radius of
        // 15 pixels both ways. On a non-numeric x axis the extra value is used directly in pixels.
        double xScale = getXAxis() instanceof NumberAxis ? Math.abs(((NumberAxis) getXAxis()).getScale()) : 1;
        for (Series<X, Y> series : getData()) {
            for (Data<X, Y> item : series.getData()) {
                Node bubble = item.getNode();
                // Only bubbles drawn as a StackPane with an Ellipse shape are resized; any other
                // node keeps the size the base class gave it.
                if (bubble instanceof StackPane region && region.getShape() instanceof Ellipse ellipse) {
                    double radius = getRadius(item.getExtraValue()) * xScale;
                    ellipse.setRadiusX(radius);
                    ellipse.setRadiusY(radius);
                    // The shape is set again so that the region paints the new radius.
                    region.setShape(null);
                    region.setShape(ellipse);
                }
            }
        }

        // The marker lines run from 0 to these axis lengths, so they span the whole plot area.
        double width = getXAxis().getWidth();
        double height = getYAxis().getHeight();

        for (Quadrant<X, Y> quadrant : quadrants) {
            double x1 = getXAxis().getDisplayPosition(quadrant.topLeft.getXValue());
            double y1 = getYAxis().getDisplayPosition(quadrant.topLeft.getYValue());
            double x2 = getXAxis().getDisplayPosition(quadrant.bottomRight.getXValue());
            double y2 = getYAxis().getDisplayPosition(quadrant.bottomRight.getYValue());
            // min and abs accept the corners in either order. For example, corners at pixels (400,
            // 50) and (100, 300) give x 100, y 50, width 300 and height 250.
            quadrant.node.setX(Math.min(x1, x2));
            quadrant.node.setY(Math.min(y1, y2));
            quadrant.node.setWidth(Math.abs(x2 - x1));
            quadrant.node.setHeight(Math.abs(y2 - y1));
        }

        for (Marker<X, Y, Line> marker : horizontalMarkers) {
            // Only the y value of the data point is used; its x value is ignored.
            double y = getYAxis().getDisplayPosition(marker.data.getYValue());
            marker.node.setStartX(0);
            marker.node.setEndX(width);
            marker.node.setStartY(y);
            marker.node.setEndY(y);
        }

        for (Marker<X, Y, Line> marker : verticalMarkers) {
            // Only the x value is used; the y value is ignored.
            double x = getXAxis().getDisplayPosition(marker.data.getXValue());
            marker.node.setStartX(x);
            marker.node.setEndX(x);
            marker.node.setStartY(0);
            marker.node.setEndY(height);
        }

        for (Marker<X, Y, Text> marker : textMarkers) {
            // The layout position becomes the rotation pivot, because the Rotate transform pivots
            // at the local origin.
            marker.node.setLayoutX(getXAxis().getDisplayPosition(marker.data.getXValue()));
            marker.node.setLayoutY(getYAxis().getDisplayPosition(marker.data.getYValue()));
        }
    }

    private Line addLine(String styleClass) {
        Line line = new Line();
        line.getStyleClass().add(styleClass);
        line.setStroke(MARKER_STROKE);
        line.setMouseTransparent(true);
        getPlotChildren().add(line);
        return line;
    }

    private static double getRadius(Object extraValue) {
        // Same rule as the bubble chart itself: a missing or non-numeric extra value counts as 1.
        return extraValue instanceof Number number ? number.doubleValue() : 1;
    }

    /**
     * Pairs a rectangle with the two corner points that place it.
     */
    private record Quadrant<X, Y>(Data<X, Y> topLeft, Data<X, Y> bottomRight, Rectangle node) {
    }

    /**
     * N lets one record type hold either a Line or a Text, so each list keeps its node type
     * without casts.
     */
    private record Marker<X, Y, N extends Node>(Data<X, Y> data, N node) {
    }
}
