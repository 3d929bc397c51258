/*
 * Builds JavaFX charts from a HerdMatrix whose measurements sit in a 3×3 grid addressed by
 * MeasurementKey(row, column), taking every visible label from a ResourceBundle. prepareBarChart
 * shows the nine counts as bars. prepareBubbleChart plots one series per cell at its grid
 * position. prepareCustomBubbleChart places each cell's bubble at its average width and negated
 * average length, so lengths grow downwards. It then lays the chart out and decorates the bubble
 * nodes, keeping the decorated regions in the shared static BUBBLES list. reportAsImage and
 * bufferedImageToInputStream turn a finished chart into encoded image bytes.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.chart.CircularBubbleChart;
import com.bralador.asq.liner.guide.model.herd.HerdMatrix;
import com.bralador.asq.liner.guide.model.herd.MeasurementKey;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.BubbleChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Sphere;
import javafx.scene.text.Text;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initializes charts.
 */
public class ChartHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChartHelper.class);

    /**
     * Every chart's preferred height is its width times this value, so a width of 800 gives a
     * height of 600.
     */
    private static final double HEIGHT_TO_WIDTH_RATIO = 0.75;

    /**
     * Minimum width of the label placed beside the average sphere in updateAverageSeries.
     */
    public static final int SPHERE_LABEL_WIDTH = 100;

    /**
     * X axis range of the custom bubble chart: 16 to 48 with a tick every unit.
     */
    public static final int BUBBLE_CHART_X_AXIS_WIDTH_MIN_VALUE = 16;
    public static final int BUBBLE_CHART_X_AXIS_WIDTH_MAX_VALUE = 48;
    public static final int BUBBLE_CHART_X_AXIS_WIDTH_STEP = 1;

    /**
     * Y axis range as positive values, 15 to 95 in steps of 5; the axis itself is built from their
     * negations.
     */
    public static final int BUBBLE_CHART_Y_AXIS_LENGTH_MIN_VALUE = 15;
    public static final int BUBBLE_CHART_Y_AXIS_LENGTH_MAX_VALUE = 95;
    public static final int BUBBLE_CHART_Y_AXIS_LENGTH_STEP = 5;

    /**
     * First shaded rectangle, from (16, 15) to (25, 50) in unnegated units; its lower right corner
     * is where the two marker lines cross.
     */
    public static final int BUBBLE_CHART_SHORT_THIN_QUADRANT_TOP_LEFT_X = BUBBLE_CHART_X_AXIS_WIDTH_MIN_VALUE;
    public static final int BUBBLE_CHART_SHORT_THIN_QUADRANT_TOP_LEFT_Y = BUBBLE_CHART_Y_AXIS_LENGTH_MIN_VALUE;
    public static final int BUBBLE_CHART_SHORT_THIN_QUADRANT_BOTTOM_RIGHT_X = 25;
    public static final int BUBBLE_CHART_SHORT_THIN_QUADRANT_BOTTOM_RIGHT_Y = 50;

    /**
     * Second shaded rectangle, starting at the first one's lower right corner (25, 50) and
     * reaching the axis maxima (48, 95).
     */
    public static final int BUBBLE_CHART_LONG_WIDE_QUADRANT_TOP_LEFT_X = BUBBLE_CHART_SHORT_THIN_QUADRANT_BOTTOM_RIGHT_X;
    public static final int BUBBLE_CHART_LONG_WIDE_QUADRANT_TOP_LEFT_Y = BUBBLE_CHART_SHORT_THIN_QUADRANT_BOTTOM_RIGHT_Y;
    public static final int BUBBLE_CHART_LONG_WIDE_QUADRANT_BOTTOM_RIGHT_X = BUBBLE_CHART_X_AXIS_WIDTH_MAX_VALUE;
    public static final int BUBBLE_CHART_LONG_WIDE_QUADRANT_BOTTOM_RIGHT_Y = BUBBLE_CHART_Y_AXIS_LENGTH_MAX_VALUE;

    /**
     * The horizontal marker takes its Y value and the vertical marker its X value, so the lines
     * sit at length 50 and width 25, matching the shared corner of the two quadrants.
     */
    public static final int BUBBLE_CHART_HORIZONTAL_LINE_X_VALUE = 50;
    public static final int BUBBLE_CHART_HORIZONTAL_LINE_Y_VALUE = 50;
    public static final int BUBBLE_CHART_VERTICAL_LINE_X_VALUE = 25;
    public static final int BUBBLE_CHART_VERTICAL_LINE_Y_VALUE = 25;

    /**
     * Positions of the axis edge captions: the short and long captions go near the left edge (16)
     * and right edge (46.8), and the thin and wide captions go at x 18 and 45, near the top (90)
     * and bottom (20).
     */
    public static final int BUBBLE_CHART_TEXT_MARKER_LEFT_SHORT_LONG_X = 16;
    public static final int BUBBLE_CHART_TEXT_MARKER_LEFT_THIN_X = 18;
    public static final int BUBBLE_CHART_TEXT_MARKER_RIGHT_WIDE_X = 45;
    public static final double BUBBLE_CHART_TEXT_MARKER_RIGHT_SHORT_LONG_X = 46.8;
    public static final int BUBBLE_CHART_TEXT_MARKER_TOP_LONG_Y = 85;
    public static final int BUBBLE_CHART_TEXT_MARKER_TOP_THIN_WIDE_Y = 90;
    public static final int BUBBLE_CHART_TEXT_MARKER_BOTTOM_SHORT_Y = 25;
    public static final int BUBBLE_CHART_TEXT_MARKER_BOTTOM_THIN_WIDE_Y = 20;

    /**
     * Rotations in degrees for text markers; the left edge captions use -90 and the right edge
     * captions use 90.
     */
    public static final double BUBBLE_CHART_TEXT_MARKER_NO_ROATION = 0.0;
    public static final double BUBBLE_CHART_TEXT_MARKER_ROTATION_CLOCKWISE_90 = 90.0;
    public static final double BUBBLE_CHART_TEXT_MARKER_ROTATION_COUNTER_CLOCKWISE_90 = -90.0;

    /**
     * Scales a cell's herd share into the bubble's extra value; updateSizeSeries multiplies by a
     * literal 10 to turn that value back into a percentage, so the two must change together.
     */
    public static final double BUBBLE_CHART_MEASUREMENT_SIZE_MULTIPLIER = 10.0;
    /**
     * Extra value given to the single average bubble.
     */
    public static final double BUBBLE_CHART_AVERAGE_RELATIVE_SIZE = 0.20;

    /**
     * Bubble regions that got a percentage label during the latest prepareCustomBubbleChart run;
     * the list is static, it is cleared on every run, and the public updateSizeSeries appends to
     * it.
     */
    private static final List<StackPane> BUBBLES = new ArrayList<>();

    /**
     * Only static members, so no instances are created.
     */
    private ChartHelper() {
        // Hide constructor
    }

    /**
     * Builds one unlabelled series of nine bars, one per matrix cell, in row-major order from
     * (0,0) to (2,2); width sets the preferred size, and animated is passed straight to the chart.
     */
    public static BarChart prepareBarChart(HerdMatrix herdMatrix, ResourceBundle resourceBundle, boolean animated, int width) {
        LOGGER.debug("prepareBarChart()");

        CategoryAxis xAxis = new CategoryAxis();
        NumberAxis yAxis = new NumberAxis();
        BarChart barChart = new BarChart(xAxis, yAxis);
        barChart.setLegendVisible(false);
        xAxis.setLabel(resourceBundle.getString("herdParametersTab.barChart.label.xAxis"));
        yAxis.setLabel(resourceBundle.getString("herdParametersTab.barChart.label.yAxis"));
        XYChart.Series<String, Integer> series = new XYChart.Series<>();
        // Each category label key is paired by hand with a MeasurementKey(row, column), so
        // reordering these lines changes which count appears under which label.
        series.getData().add(new XYChart.Data<>(resourceBundle.getString("herdParametersTab.barChart.label.value.shortThin"), herdMatrix.getMeasurement(new MeasurementKey(0, 0))));
        series.getData().add(new XYChart.Data<>(resourceBundle.getString("herdParametersTab.barChart.label.value.shortAverage"), herdMatrix.getMeasurement(new MeasurementKey(0, 1))));
        series.getData().add(new XYChart.Data<>(resourceBundle.getString("herdParametersTab.barChart.label.value.shortWide"), herdMatrix.getMeasurement(new MeasurementKey(0, 2))));
        series.getData().add(new XYChart.Data<>(resourceBundle.getString("herdParametersTab.barChart.label.value.averageThin"), herdMatrix.getMeasurement(new MeasurementKey(1, 0))));
        series.getData().add(new XYChart.Data<>(resourceBundle.getString("herdParametersTab.barChart.label.value.averageAverage"), herdMatrix.getMeasurement(new MeasurementKey(1, 1))));
        series.getData().add(new XYChart.Data<>(resourceBundle.getString("herdParametersTab.barChart.label.value.averageWide"), herdMatrix.getMeasurement(new MeasurementKey(1, 2))));
        series.getData().add(new XYChart.Data<>(resourceBundle.getString("herdParametersTab.barChart.label.value.longThin"), herdMatrix.getMeasurement(new MeasurementKey(2, 0))));
        series.getData().add(new XYChart.Data<>(resourceBundle.getString("herdParametersTab.barChart.label.value.longAverage"), herdMatrix.getMeasurement(new MeasurementKey(2, 1))));
        series.getData().add(new XYChart.Data<>(resourceBundle.getString("herdParametersTab.barChart.label.value.longWide"), herdMatrix.getMeasurement(new MeasurementKey(2, 2))));

        // -1 is Region.USE_COMPUTED_SIZE, so only the preferred size below is fixed.
        barChart.setMinSize(-1.0, -1.0);
        barChart.setPrefSize(width, width * HEIGHT_TO_WIDTH_RATIO);
        barChart.setMaxSize(-1.0, -1.0);

        barChart.setAnimated(animated);
        barChart.getData().add(series);

        // Styles are attached and applied and layout is forced before returning, so the chart
        // already has its nodes and size when the caller receives it.
        barChart.getStylesheets().add("/styles/bralador-liner-guide-graphs.css");
        barChart.applyCss();
        barChart.layout();
        return barChart;
    }

    /**
     * Renders the node with default snapshot parameters; passing null makes JavaFX and
     * SwingFXUtils allocate fresh images. Node.snapshot has to run on the JavaFX application
     * thread.
     */
    public static BufferedImage reportAsImage(Node node) {
        WritableImage image = node.snapshot(new SnapshotParameters(), null);
        return SwingFXUtils.fromFXImage(image, null);
    }

    /**
     * Encodes the image fully into memory and returns a stream over those bytes. If ImageIO has no
     * writer for format, write returns false and the stream is empty; I/O errors are passed to the
     * caller.
     */
    public static InputStream bufferedImageToInputStream(BufferedImage bufferedImage, String format) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ImageIO.write(bufferedImage, format, os);
        return new ByteArrayInputStream(os.toByteArray());
    }

    /**
     * Builds the quadrant chart on a CircularBubbleChart. After adding the data it forces CSS and
     * layout, and only then reads each data item's node: size bubbles get percentage text and the
     * average bubble gets a sphere and label. The labelled bubbles are finally raised above
     * everything else.
     */
    public static BubbleChart prepareCustomBubbleChart(HerdMatrix herdMatrix, ResourceBundle resourceBundle, boolean animated, int width) {
        LOGGER.debug("prepareCustomBubbleChart()");

        NumberAxis xAxis = new NumberAxis(resourceBundle.getString("herdParametersTab.bubbleChart.label.xAxis"),
                                          BUBBLE_CHART_X_AXIS_WIDTH_MIN_VALUE,
                                          BUBBLE_CHART_X_AXIS_WIDTH_MAX_VALUE,
                                          BUBBLE_CHART_X_AXIS_WIDTH_STEP);
        // With tick labels on top and the length axis negated, the chart reads downwards from the
        // top left corner.
        xAxis.setSide(Side.TOP);
        xAxis.setCache(true);

        // The axis runs from -95 to -15, so length 15 ends up at the top and 95 at the bottom.
        NumberAxis yAxis = new NumberAxis(resourceBundle.getString("herdParametersTab.bubbleChart.label.yAxis"),
                                          negateValue(BUBBLE_CHART_Y_AXIS_LENGTH_MAX_VALUE),
                                          negateValue(BUBBLE_CHART_Y_AXIS_LENGTH_MIN_VALUE),
                                          BUBBLE_CHART_Y_AXIS_LENGTH_STEP);
        // Shows ticks as positive lengths: the tick at -50 is labelled "50"; intValue is exact
        // because ticks fall on multiples of 5.
        yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
            @Override
            public String toString(Number value) {
                return String.format("%d", -value.intValue());
            }
        });
        yAxis.setCache(true);

        // Every Y coordinate given to this chart goes through negateValue, to match the negated
        // axis.
        CircularBubbleChart<Number, Number> bubbleChart = new CircularBubbleChart<>(xAxis, yAxis);
        bubbleChart.setAnimated(animated);
        bubbleChart.setLegendVisible(false);
        // Each quadrant is given by its top left and bottom right corners, in chart coordinates.
        bubbleChart.addColoredQuadrant(
                new XYChart.Data(BUBBLE_CHART_SHORT_THIN_QUADRANT_TOP_LEFT_X, negateValue(BUBBLE_CHART_SHORT_THIN_QUADRANT_TOP_LEFT_Y)),
                new XYChart.Data(BUBBLE_CHART_SHORT_THIN_QUADRANT_BOTTOM_RIGHT_X, negateValue(BUBBLE_CHART_SHORT_THIN_QUADRANT_BOTTOM_RIGHT_Y)));
        bubbleChart.addColoredQuadrant(
                new XYChart.Data(BUBBLE_CHART_LONG_WIDE_QUADRANT_TOP_LEFT_X, negateValue(BUBBLE_CHART_LONG_WIDE_QUADRANT_TOP_LEFT_Y)),
                new XYChart.Data(BUBBLE_CHART_LONG_WIDE_QUADRANT_BOTTOM_RIGHT_X, negateValue(BUBBLE_CHART_LONG_WIDE_QUADRANT_BOTTOM_RIGHT_Y)));
        // Marker data points use the same negated Y convention as the plotted data.
        bubbleChart.addHorizontalValueMarker(new XYChart.Data(BUBBLE_CHART_HORIZONTAL_LINE_X_VALUE, negateValue(BUBBLE_CHART_HORIZONTAL_LINE_Y_VALUE)));
        bubbleChart.addVerticalValueMarker(new XYChart.Data(BUBBLE_CHART_VERTICAL_LINE_X_VALUE, negateValue(BUBBLE_CHART_VERTICAL_LINE_Y_VALUE)));
        // The four length captions sit rotated along the left and right edges, at short (25) and
        // long (85) lengths.
        bubbleChart.addTextMarker(new XYChart.Data(BUBBLE_CHART_TEXT_MARKER_LEFT_SHORT_LONG_X, negateValue(BUBBLE_CHART_TEXT_MARKER_BOTTOM_SHORT_Y)), resourceBundle.getString("herdParametersTab.label.short"), BUBBLE_CHART_TEXT_MARKER_ROTATION_COUNTER_CLOCKWISE_90);
        bubbleChart.addTextMarker(new XYChart.Data(BUBBLE_CHART_TEXT_MARKER_RIGHT_SHORT_LONG_X, negateValue(BUBBLE_CHART_TEXT_MARKER_BOTTOM_SHORT_Y)), resourceBundle.getString("herdParametersTab.label.short"), BUBBLE_CHART_TEXT_MARKER_ROTATION_CLOCKWISE_90);
        bubbleChart.addTextMarker(new XYChart.Data(BUBBLE_CHART_TEXT_MARKER_LEFT_SHORT_LONG_X, negateValue(BUBBLE_CHART_TEXT_MARKER_TOP_LONG_Y)), resourceBundle.getString("herdParametersTab.label.long"), BUBBLE_CHART_TEXT_MARKER_ROTATION_COUNTER_CLOCKWISE_90);
        bubbleChart.addTextMarker(new XYChart.Data(BUBBLE_CHART_TEXT_MARKER_RIGHT_SHORT_LONG_X, negateValue(BUBBLE_CHART_TEXT_MARKER_TOP_LONG_Y)), resourceBundle.getString("herdParametersTab.label.long"), BUBBLE_CHART_TEXT_MARKER_ROTATION_CLOCKWISE_90);
        // The thin and wide captions are unrotated and placed near the top and bottom of each
        // quadrant's side.
        bubbleChart.addTextMarker(new XYChart.Data(BUBBLE_CHART_TEXT_MARKER_LEFT_THIN_X, negateValue(BUBBLE_CHART_TEXT_MARKER_TOP_THIN_WIDE_Y)), resourceBundle.getString("herdParametersTab.label.thin"), BUBBLE_CHART_TEXT_MARKER_NO_ROATION);
        bubbleChart.addTextMarker(new XYChart.Data(BUBBLE_CHART_TEXT_MARKER_LEFT_THIN_X, negateValue(BUBBLE_CHART_TEXT_MARKER_BOTTOM_THIN_WIDE_Y)), resourceBundle.getString("herdParametersTab.label.thin"), BUBBLE_CHART_TEXT_MARKER_NO_ROATION);
        bubbleChart.addTextMarker(new XYChart.Data(BUBBLE_CHART_TEXT_MARKER_RIGHT_WIDE_X, negateValue(BUBBLE_CHART_TEXT_MARKER_TOP_THIN_WIDE_Y)), resourceBundle.getString("herdParametersTab.label.wide"), BUBBLE_CHART_TEXT_MARKER_NO_ROATION);
        bubbleChart.addTextMarker(new XYChart.Data(BUBBLE_CHART_TEXT_MARKER_RIGHT_WIDE_X, negateValue(BUBBLE_CHART_TEXT_MARKER_BOTTOM_THIN_WIDE_Y)), resourceBundle.getString("herdParametersTab.label.wide"), BUBBLE_CHART_TEXT_MARKER_NO_ROATION);
        // Nine bubbles, one per cell; their extra values are the scaled herd shares from
        // prepareBubbleChartData.
        XYChart.Series<Number, Number> sizeSeries = new XYChart.Series<>();
        sizeSeries.getData().addAll(
                prepareBubbleChartData(herdMatrix, 0, 0), prepareBubbleChartData(herdMatrix, 0, 1), prepareBubbleChartData(herdMatrix, 0, 2),
                prepareBubbleChartData(herdMatrix, 1, 0), prepareBubbleChartData(herdMatrix, 1, 1), prepareBubbleChartData(herdMatrix, 1, 2),
                prepareBubbleChartData(herdMatrix, 2, 0), prepareBubbleChartData(herdMatrix, 2, 1), prepareBubbleChartData(herdMatrix, 2, 2));
        bubbleChart.getData().addAll(sizeSeries);

        // Kept as a separate series so the average bubble is neither sorted nor given a percentage
        // label.
        XYChart.Series<Number, Number> averageSeries = new XYChart.Series<>();
        // The average point is added only when samples exist and the matrix was not edited by
        // hand; otherwise the empty series is still added and the decoration loop below does
        // nothing.
        if (herdMatrix.isMeasurementSamplesAvailable() && !herdMatrix.isManuallyModified()) {
            averageSeries.getData().add(new XYChart.Data(herdMatrix.calculateTotalAverageWidth(), negateValue(herdMatrix.calculateTotalAverageLength()), BUBBLE_CHART_AVERAGE_RELATIVE_SIZE));
        }
        bubbleChart.getData().addAll(averageSeries);

        // -1 keeps the computed minimum and maximum sizes; the preferred height follows
        // HEIGHT_TO_WIDTH_RATIO.
        bubbleChart.setMinSize(-1.0, -1.0);
        bubbleChart.setPrefSize(width, width * HEIGHT_TO_WIDTH_RATIO);
        bubbleChart.setMaxSize(-1.0, -1.0);

        // Styling and layout must come before the decoration steps below, because those steps read
        // each data item's node and require its shape to already be an Ellipse.
        bubbleChart.getStylesheets().add("/styles/bralador-liner-guide-graphs.css");
        bubbleChart.applyCss();
        bubbleChart.layout();

        // Sorting puts the largest share first, so BUBBLES is filled from largest to smallest.
        sortBubbleBySize(sizeSeries.getData());
        // Clears regions left from an earlier chart so that only this chart's bubbles are raised.
        BUBBLES.clear();
        sizeSeries.getData().forEach(ChartHelper::updateSizeSeries);

        // At most one item: the average point added above.
        averageSeries.getData().forEach(data -> updateAverageSeries(data, resourceBundle));

        // Bring the labelled bubbles in front of the other chart nodes
        BUBBLES.forEach(Node::toFront);

        return bubbleChart;
    }

    /**
     * Orders the items in place by descending extra value; items without an Ellipse shaped node
     * count as 0.0 and end up last.
     */
    private static void sortBubbleBySize(List<XYChart.Data<Number, Number>> bubbles) {
        // The arguments are swapped (next compared with this), which is what makes the order
        // descending.
        bubbles.sort((thisBubble, nextBubble) -> ChartHelper.getTextExtraValue(nextBubble).compareTo(ChartHelper.getTextExtraValue(thisBubble)));
    }

    /**
     * Returns the extra value only for a StackPane node whose shape is an Ellipse and whose value
     * is positive; a null or other node, a different shape, or a value of zero or below gives 0.0.
     */
    public static Double getTextExtraValue(XYChart.Data<Number, Number> data) {
        Node bubble = data.getNode();
        if (bubble instanceof StackPane) {
            StackPane region = (StackPane) bubble;
            if (region.getShape() != null && region.getShape() instanceof Ellipse) {
                // Assumes the extra value is a Double, which holds for data from
                // prepareBubbleChartData.
                Double extraValue = (Double) data.getExtraValue();
                if (extraValue > 0) {
                    return extraValue;
                }
            }
        }
        return 0.0;
    }

    /**
     * Adds percentage text inside a laid out bubble and records its region in BUBBLES; items with
     * no node, a non-Ellipse shape, or a zero or negative value are left alone.
     */
    public static void updateSizeSeries(XYChart.Data<Number, Number> data) {
        Node bubble = data.getNode();
        if (bubble != null && bubble instanceof StackPane) {
            StackPane region = (StackPane) bubble;
            if (region.getShape() != null && region.getShape() instanceof Ellipse) {
                double extraValue = (double) data.getExtraValue();
                if (extraValue > 0) {
                    // The extra value is share times 10, so times 10 again gives a percentage: 12
                    // of 40 animals gives 3.0, shown as "30.00 %". The format follows the default
                    // locale.
                    Text text = new Text(String.format("%.2f %%", extraValue * 10));
                    text.getStyleClass().add("bubble-graph-percentage-label-text");
                    // Recorded so prepareCustomBubbleChart can raise this region above other chart
                    // nodes.
                    BUBBLES.add(region);
                    region.getChildren().add(text);
                }
            }
        }
    }

    /**
     * Puts a red sphere and a localized caption inside the average bubble, only once its region
     * has an Ellipse shape.
     */
    private static void updateAverageSeries(XYChart.Data<Number, Number> data, ResourceBundle resourceBundle) {
        Node bubble = data.getNode();
        if (bubble != null && bubble instanceof StackPane) {
            StackPane region = (StackPane) bubble;
            if (region.getShape() != null && region.getShape() instanceof Ellipse) {
                Ellipse ellipse = (Ellipse) region.getShape();

                PhongMaterial material = new PhongMaterial();
                material.setDiffuseColor(Color.RED);
                material.setSpecularColor(Color.PINK);

                Sphere sphere = new Sphere();
                // Binding keeps the sphere the same size as the ellipse whenever the chart lays it
                // out again.
                sphere.radiusProperty().bind(ellipse.radiusXProperty());
                sphere.setMaterial(material);

                region.getChildren().add(sphere);

                // Right aligned, at least SPHERE_LABEL_WIDTH wide, and clipped rather than
                // shortened with an ellipsis.
                Label label = new Label(resourceBundle.getString("herdParametersTab.label.average"));
                label.setAlignment(Pos.CENTER_RIGHT);
                label.setMinWidth(SPHERE_LABEL_WIDTH);
                label.setTextOverrun(OverrunStyle.CLIP);
                label.getStyleClass().add("bubble-graph-average-label-text");
                // Shifts the caption right by the sphere's diameter; a radius of 12 moves it 24
                // pixels.
                label.translateXProperty().bind(sphere.radiusProperty().multiply(2));
                region.getChildren().add(label);
            }
        }
    }

    /**
     * Builds a plain bubble chart with hidden ticks, a transparent Y axis and no zero lines, using
     * one named series per cell so each cell gets its own legend entry and default colour; unlike
     * the other charts, no stylesheet is added.
     */
    public static BubbleChart prepareBubbleChart(HerdMatrix herdMatrix, ResourceBundle resourceBundle, boolean animated, int width) {
        LOGGER.debug("prepareBubbleChart()");

        NumberAxis xAxis = new NumberAxis();
        xAxis.setTickLabelsVisible(false);
        xAxis.setTickMarkVisible(false);

        NumberAxis yAxis = new NumberAxis();
        yAxis.setTickLabelsVisible(false);
        yAxis.setTickMarkVisible(false);
        yAxis.setOpacity(0.0);

        BubbleChart<Number, Number> bubbleChart = new BubbleChart<>(xAxis, yAxis);
        bubbleChart.setAnimated(animated);
        bubbleChart.setHorizontalZeroLineVisible(false);
        bubbleChart.setVerticalZeroLineVisible(false);
        // Each series has one point at (row, column), so the nine bubbles form a 3×3 grid.
        bubbleChart.getData().addAll(
                prepareBubbleChartSeries(herdMatrix, resourceBundle.getString("herdParametersTab.bubbleChart.label.value.shortThin"), 0, 0),
                prepareBubbleChartSeries(herdMatrix, resourceBundle.getString("herdParametersTab.bubbleChart.label.value.shortAverage"), 0, 1),
                prepareBubbleChartSeries(herdMatrix, resourceBundle.getString("herdParametersTab.bubbleChart.label.value.shortWide"), 0, 2),
                prepareBubbleChartSeries(herdMatrix, resourceBundle.getString("herdParametersTab.bubbleChart.label.value.averageThin"), 1, 0),
                prepareBubbleChartSeries(herdMatrix, resourceBundle.getString("herdParametersTab.bubbleChart.label.value.averageAverage"), 1, 1),
                prepareBubbleChartSeries(herdMatrix, resourceBundle.getString("herdParametersTab.bubbleChart.label.value.averageWide"), 1, 2),
                prepareBubbleChartSeries(herdMatrix, resourceBundle.getString("herdParametersTab.bubbleChart.label.value.longThin"), 2, 0),
                prepareBubbleChartSeries(herdMatrix, resourceBundle.getString("herdParametersTab.bubbleChart.label.value.longAverage"), 2, 1),
                prepareBubbleChartSeries(herdMatrix, resourceBundle.getString("herdParametersTab.bubbleChart.label.value.longWide"), 2, 2));

        bubbleChart.setMinSize(-1.0, -1.0);
        bubbleChart.setPrefSize(width, width * HEIGHT_TO_WIDTH_RATIO);
        bubbleChart.setMaxSize(-1.0, -1.0);

        bubbleChart.applyCss();
        bubbleChart.layout();

        return bubbleChart;
    }

    /**
     * Compares against the localized bubble chart tab title; a null chartTabName throws
     * NullPointerException.
     */
    public static boolean isBubbleChartTab(ResourceBundle resourceBundle, String chartTabName) {
        return chartTabName.equals(resourceBundle.getString("herdParametersTab.tab.bubbleChart"));
    }

    /**
     * The point is placed at x = row and y = column, with the cell's share of the herd as its
     * extra value, e.g. 12 of 40 gives 0.3.
     */
    private static XYChart.Series<Number, Number> prepareBubbleChartSeries(HerdMatrix herdMatrix, String seriesName, int rowIndex, int columnIndex) {
        XYChart.Series<Number, Number> result = new XYChart.Series<>();
        result.setName(seriesName);
        double measurement = herdMatrix.getMeasurement(new MeasurementKey(rowIndex, columnIndex));
        // measurement is a double, so the division is floating point; a herd size of zero yields
        // Infinity or NaN rather than an exception.
        result.getData().add(new XYChart.Data<>(rowIndex, columnIndex, measurement / herdMatrix.getHerdSize()));
        return result;
    }

    /**
     * Places the bubble at the cell's average width and negated average length; its extra value is
     * the share times 10, so 12 of 40 gives 3.0.
     */
    private static XYChart.Data<Number, Number> prepareBubbleChartData(HerdMatrix herdMatrix, int rowIndex, int columnIndex) {
        MeasurementKey measurementKey = new MeasurementKey(rowIndex, columnIndex);
        double measurement = herdMatrix.getMeasurement(new MeasurementKey(rowIndex, columnIndex));
        return new XYChart.Data(herdMatrix.calculateMeasurementAverageWidth(measurementKey), negateValue(herdMatrix.calculateMeasurementAverageLength(measurementKey)), measurement / herdMatrix.getHerdSize() * BUBBLE_CHART_MEASUREMENT_SIZE_MULTIPLIER);
    }

    /**
     * Maps a positive length onto the negated Y axis; int constants widen to double, so 50 becomes
     * -50.0.
     */
    private static double negateValue(double value) {
        return -1.0 * value;
    }

}
