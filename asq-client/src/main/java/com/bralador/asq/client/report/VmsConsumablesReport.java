/*
 * Builds the consumables plan report for a milking quotation. It uses a header bean and a delivery
 * summary bean, and setQuotation gives the quotation to both. fillParameters then supplies a
 * single empty record and the logo, warning image, header subreport and plan subreport URLs. The
 * four-argument constructor lets a subclass swap the template, orientation and report type while
 * keeping the same beans and parameters, and the fields are protected for such subclasses.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.consumables.VmsDeliverySummary;
import com.bralador.asq.client.report.beans.milking.vms.MilkingVmsReportHeader;
import com.bralador.asq.client.transfer.ConsumablesReportExporter;
import com.bralador.asq.client.transfer.ReportTxtExporter;

import java.net.URL;

import net.sf.jasperreports.engine.JREmptyDataSource;

public class VmsConsumablesReport extends DataSourceReport implements QuotationReport
{

  /**
   * Compiled subreport for the plan section, looked up on the classpath in fillParameters.
   */
  private static final String SUBREPORT_PLAN_TEMPLATE = "/templates/jasper/vms-consumables-plan.jasper";

  protected final MilkingVmsReportHeader header = new MilkingVmsReportHeader();
  protected final VmsDeliverySummary summary = new VmsDeliverySummary();

  protected MilkingQuotation quotation;

  public VmsConsumablesReport()
  {
    this(AsqLocale.getUserAsqLocale());
  }

  public VmsConsumablesReport(final AsqLocale currentLocale)
  {
    this("/templates/jasper/vms-consumables.jasper",
        Report.ORIENTATION.PORTRAIT,
        Report.REPORT_TYPE.VMS_CONSUMABLE_DELIVERY_REPORT,
        currentLocale);
  }

  /**
   * Both beans are registered here after the superclass is set up, so they are present whatever
   * template a caller passes.
   */
  public VmsConsumablesReport(final String report, final Report.ORIENTATION orientation, final Report.REPORT_TYPE type, final AsqLocale locale)
  {
    super(report, orientation, type, locale);
    initReportElements(header, summary);
  }

  @Override
  public MilkingQuotation getQuotation()
  {
    return quotation;
  }

  @Override
  public void setQuotation(final QuotationModel quotationModel)
  {
    quotation = (MilkingQuotation) quotationModel;
    header.setQuotation(quotationModel);
    // The summary receives the already cast MilkingQuotation, while the header takes the general
    // model.
    summary.setQuotation(quotation);
  }

  @Override
  protected void fillParameters()
  {
    super.fillParameters();
    // One empty record lets the detail band render once, and the actual data arrives through
    // parameters and subreports.
    setDatasource(new JREmptyDataSource(1));

    final URL imageLogo = getClass().getResource("/img/BralaDor_Logo.png");
    final URL imageWarn = getClass().getResource("/img/alert.png");
    final URL requirementsHeaderSubReport = getClass().getResource("/templates/jasper/milking-header.jasper");
    // getResource yields null if this template is not on the classpath.
    final URL planSubReport = getClass().getResource(SUBREPORT_PLAN_TEMPLATE);
    final URL inserviceImageUrl = getClass().getResource("/img/in-service-image.png");
    parameters.put("imgLogo", imageLogo);
    parameters.put("warnImg", imageWarn);
    parameters.put("headerSubreport", requirementsHeaderSubReport);
    parameters.put("planSubreport", planSubReport);
    parameters.put("inserviceImgLogo", inserviceImageUrl);
  }

  @Override
  public ReportTxtExporter getTxtExporter(final String bookmarkName)
  {
    return new ConsumablesReportExporter(bookmarkName, this);
  }

}
