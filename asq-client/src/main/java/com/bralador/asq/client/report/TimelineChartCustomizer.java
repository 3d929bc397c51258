/*
 * Restyles an XY chart that JasperReports hands over after building it. The plot's renderer is
 * replaced with one that draws each data point as a coloured dot with a small month-and-year label
 * and no connecting lines. Charts whose plot is not an XYPlot are left untouched.
 */
package com.bralador.asq.client.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import net.sf.jasperreports.engine.JRChart;
import net.sf.jasperreports.engine.JRChartCustomizer;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

public class TimelineChartCustomizer implements JRChartCustomizer
{

  private static final Paint GREEN_PAINT = new Color(119, 173, 28);
  private static final Paint BLUE_PAINT = new Color(16, 61, 130);

  /**
   * Five-point plain font for the point labels. If no font of this name is installed, AWT
   * substitutes a default font.
   */
  private static final Font FONT_HELVETICA_NOW_DISPLAY = new Font("Helvetica Now Display", Font.PLAIN, 5);

  @Override
  public void customize(final JFreeChart chart, final JRChart jasperChart)
  {
    final Plot plot = chart.getPlot();

    if (plot instanceof final XYPlot xyPlot)
    {
      // The {1} pattern shows only the x value, formatted as a date in the report locale. Each
      // label therefore reads as the abbreviated month name followed by the four-digit year.
      final XYItemLabelGenerator labelGenerator =
          new StandardXYItemLabelGenerator("{1}", new SimpleDateFormat("MMM yyyy", ReportUtils.getReportLocale()), NumberFormat.getInstance());

      // The arguments turn lines off and shapes on, so the points appear as separate dots rather
      // than a connected line.
      final XYItemRenderer renderer =
          new XYLineAndShapeRenderer(false, true);

      renderer.setBaseItemLabelGenerator(labelGenerator);
      renderer.setBaseItemLabelsVisible(true);

      // Series 0 in green, series 1 in blue
      // Labels
      renderer.setSeriesItemLabelPaint(0, GREEN_PAINT);
      // Series from index 2 onward are not set here and keep the renderer's default paints.
      renderer.setSeriesItemLabelPaint(1, BLUE_PAINT);
      renderer.setBaseItemLabelFont(FONT_HELVETICA_NOW_DISPLAY);

      // Dots
      renderer.setSeriesPaint(0, GREEN_PAINT);
      renderer.setSeriesPaint(1, BLUE_PAINT);

      xyPlot.setRenderer(renderer);
    }
  }
}
