/*
 * Builds the consumables delivery timeline report for a milking quotation. The constructor fixes
 * the compiled template, portrait layout and report type, and registers the header and
 * delivery-details beans. setQuotation passes one quotation to both beans. fillParameters then
 * supplies a one-row data source plus the image and subreport URLs that the template reads by
 * name. Text export goes through the consumables exporter.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.consumables.DeliveryDetails;
import com.bralador.asq.client.report.beans.consumables.VmsDeliveryDetails;
import com.bralador.asq.client.report.beans.milking.vms.MilkingVmsReportHeader;
import com.bralador.asq.client.transfer.ConsumablesReportExporter;
import com.bralador.asq.client.transfer.ReportTxtExporter;

import java.net.URL;

import net.sf.jasperreports.engine.JREmptyDataSource;

public class VmsConsumablesDeliveryReport extends DataSourceReport implements QuotationReport
{
  private final DeliveryDetails details;

  private final MilkingVmsReportHeader header = new MilkingVmsReportHeader();

  /**
   * Set only through setQuotation and null until then.
   */
  private MilkingQuotation quotation;

  public VmsConsumablesDeliveryReport()
  {
    this(AsqLocale.getUserAsqLocale());
  }

  public VmsConsumablesDeliveryReport(final AsqLocale currentLocale)
  {
    super("/templates/jasper/vms-consumables-delivery.jasper", Report.ORIENTATION.PORTRAIT, Report.REPORT_TYPE.VMS_CONSUMABLES_DELIVERY_TIMELINE_REPORT, currentLocale);
    details = new VmsDeliveryDetails();
    initReportElements(header, details);
  }

  @Override
  public MilkingQuotation getQuotation()
  {
    return quotation;
  }

  @Override
  public void setQuotation(final QuotationModel quotationModel)
  {
    // The cast throws ClassCastException for any model that is not a MilkingQuotation, before
    // either bean is updated.
    quotation = (MilkingQuotation) quotationModel;
    header.setQuotation(quotationModel);
    details.setQuotation(quotationModel);
  }

  @Override
  protected void fillParameters()
  {
    super.fillParameters();
    // A single empty record makes the detail band print exactly once. All content comes from
    // parameters and subreports rather than from data rows.
    setDatasource(new JREmptyDataSource(1));

    // Class.getResource returns null when a path is not on the classpath, so a missing file
    // reaches the template as a null parameter.
    final URL imageLogo = getClass().getResource("/img/BralaDor_Logo.png");
    final URL imageWarn = getClass().getResource("/img/alert.png");
    final URL imageGreenDot = getClass().getResource("/img/green-dot.png");
    final URL imageBlueDot = getClass().getResource("/img/blue-dot.png");
    final URL headerSubReport = getClass().getResource("/templates/jasper/milking-header.jasper");
    final URL timelineSubReport = getClass().getResource("/templates/jasper/delivery-timeline.jasper");
    final URL inserviceImageUrl = getClass().getResource("/img/in-service-image.png");

    // These keys must match parameter names declared in the compiled template, or the values are
    // not picked up.
    parameters.put("imgLogo", imageLogo);
    parameters.put("headerSubreport", headerSubReport);
    parameters.put("timelineSubreport", timelineSubReport);
    parameters.put("warnImg", imageWarn);
    parameters.put("greenDotImg", imageGreenDot);
    parameters.put("blueDotImg", imageBlueDot);
    parameters.put("inserviceImgLogo", inserviceImageUrl);


  }

  @Override
  public ReportTxtExporter getTxtExporter(final String bookmarkName)
  {
    return new ConsumablesReportExporter(bookmarkName, this);
  }
}
