/*
 * Builds the VMS service visit report from a visit model in one of two layouts, technician or
 * standard, chosen once at construction. setVisit hands the visit to the header bean and the
 * service visit table. fillParameters supplies a single empty record plus image and subreport
 * URLs, including three service-form subreports that the template looks up by parameter name.
 * sortTasks reorders the visit's task list in place using the quotation's groups, and text export
 * goes through the service visit exporter.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.comparator.VmsServiceProtocolTaskComparator;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.report.beans.milking.vms.VmsReportHeader;
import com.bralador.asq.client.report.beans.milking.vms.VmsServiceVisitTable;
import com.bralador.asq.client.transfer.ReportTxtExporter;
import com.bralador.asq.client.transfer.ServiceVisitExporter;

import java.net.URL;

import net.sf.jasperreports.engine.JREmptyDataSource;

public class VmsServiceVisitReport extends DataSourceReport implements ServiceVisitReport
{

  /**
   * These strings must match parameter names used by the template for the subreport URLs to be
   * picked up.
   */
  private static final String HEADER_SUBREPORT_PARAMETER_NAME = "vmsHeaderSubreport";
  private static final String SUBREPORT_COMPLEX_SFC = "complexSfcSubreport";
  private static final String SUBREPORT_VACUUM_SFC = "vacuumSfcSubreport";
  private static final String SUBREPORT_SIMPLE_SFC = "simpleSfcSubreport";

  private final VmsReportHeader header = new VmsReportHeader();

  private final VmsServiceVisitTable serviceVisitTable = new VmsServiceVisitTable();

  private VisitModel visit;

  /**
   * Defaults to the standard, non-technician layout in the user's locale.
   */
  public VmsServiceVisitReport()
  {
    this(AsqLocale.getUserAsqLocale(), false);
  }

  public VmsServiceVisitReport(final boolean forTechnician)
  {
    this(AsqLocale.getUserAsqLocale(), forTechnician);
  }

  public VmsServiceVisitReport(final AsqLocale currentLocale, final boolean forTechnician)
  {
    // The flag only selects the template file. Report type and orientation are the same for both
    // layouts.
    super(forTechnician ? "/templates/jasper/vms-service-technician.jasper" : "/templates/jasper/vms-service-visit.jasper",
        Report.ORIENTATION.PORTRAIT,
        Report.REPORT_TYPE.VMS_SERVICE_VISIT_REPORT,
        currentLocale);
    initReportElements(header, serviceVisitTable);
  }

  @Override
  public VisitModel getVisit()
  {
    return visit;
  }

  @Override
  public void setVisit(final VisitModel visitModel)
  {
    // visit stays null until this runs, and both getVisit and sortTasks depend on it.
    visit = visitModel;
    header.setVisit(visitModel);
    serviceVisitTable.setVisit(visitModel);
  }

  @Override
  protected void fillParameters()
  {
    super.fillParameters();
    final URL imageLogo = getClass().getResource("/img/BralaDor_Logo.png");
    final URL imageDoneChecked = getClass().getResource("/img/done-checked.png");
    final URL imageDoneUnchecked = getClass().getResource("/img/done-unchecked.png");
    final URL headerSubReport = getClass().getResource("/templates/jasper/common-header.jasper");
    final URL vmsHeaderSubReport = getClass().getResource("/templates/jasper/vms-header.jasper");
    final URL inserviceImageUrl = getClass().getResource("/img/in-service-image.png");
    // A single empty record makes the detail band print once, with content supplied through
    // parameters and subreports.
    setDatasource(new JREmptyDataSource(1));
    parameters.put("imgLogo", imageLogo);
    parameters.put("doneChecked", imageDoneChecked);
    parameters.put("doneUnchecked", imageDoneUnchecked);
    parameters.put("headerSubreport", headerSubReport);
    parameters.put(HEADER_SUBREPORT_PARAMETER_NAME, vmsHeaderSubReport);
    parameters.put("inserviceImgLogo", inserviceImageUrl);

    // Each of the three service-form subreports is passed under its own parameter. A missing file
    // yields a null URL rather than an error here.
    final URL complexSfcImageSubReport = getClass().getResource("/templates/jasper/vms-visit-complex-sfc.jasper");
    parameters.put(SUBREPORT_COMPLEX_SFC, complexSfcImageSubReport);

    final URL vacuumSfcImageSubreport = getClass().getResource("/templates/jasper/vms-visit-vacuum-sfc.jasper");
    parameters.put(SUBREPORT_VACUUM_SFC, vacuumSfcImageSubreport);

    final URL simpleSfcImageSubreport = getClass().getResource("/templates/jasper/vms-visit-simple-sfc.jasper");
    parameters.put(SUBREPORT_SIMPLE_SFC, simpleSfcImageSubreport);
  }

  @Override
  public ReportTxtExporter getTxtExporter(final String bookmarkName)
  {
    return new ServiceVisitExporter(bookmarkName, this);
  }

  public void sortTasks()
  {
    // Sorts the visit's own task list in place, so later readers of getTasks see the new order.
    // The comparator is built from the groups of the visit's quotation, and the call throws
    // NullPointerException if setVisit has not run.
    visit.getTasks().sort(new VmsServiceProtocolTaskComparator(visit.getQuotation().getGroups()));
  }
}
