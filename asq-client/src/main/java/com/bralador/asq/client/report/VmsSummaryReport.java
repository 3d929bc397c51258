/*
 * Builds the VMS summary report for a milking quotation from three beans: header, summary and
 * premium support table, each given the quotation in setQuotation. Unlike the sibling reports,
 * fillParameters feeds the main report a bean collection taken from the summary, so its detail
 * band repeats once per summary entry. It also reads a terms flag from the quotation, so
 * setQuotation must come first. getBeanProperty offers a null-tolerant bean property lookup to
 * subclasses and same-package code.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.milking.vms.MilkingVmsReportHeader;
import com.bralador.asq.client.report.beans.milking.vms.MilkingVmsSummary;
import com.bralador.asq.client.report.beans.milking.vms.VmsPremiumSupportTable;
import com.bralador.asq.client.transfer.ReportTxtExporter;
import com.bralador.asq.client.transfer.SummaryReportExporter;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

public class VmsSummaryReport extends DataSourceReport implements QuotationReport
{

  /**
   * Parameter names under which the template expects the VMS header and premium support subreport
   * URLs.
   */
  private static final String HEADER_SUBREPORT_PARAMETER_NAME = "vmsHeaderSubreport";
  private static final String PREMIUM_SUPPORT_SUBREPORT_PARAMETER_NAME = "premiumSupportSubreport";

  private static final String SUBREPORT_PLAN_TEMPLATE = "/templates/jasper/vms-summary-plan.jasper";
  private static final String SUBREPORT_PREMIUM_SUPPORT_TEMPLATE = "/templates/jasper/vms-premium-support.jasper";

  private final MilkingVmsReportHeader header = new MilkingVmsReportHeader();
  private final MilkingVmsSummary summary = new MilkingVmsSummary();
  private final VmsPremiumSupportTable premiumSupportTable = new VmsPremiumSupportTable();

  private MilkingQuotation quotation;

  public VmsSummaryReport()
  {
    this(AsqLocale.getUserAsqLocale());
  }

  public VmsSummaryReport(final AsqLocale currentLocale)
  {
    // Unlike the sibling reports, a stylesheet path is passed to the superclass as a fifth
    // argument.
    super("/templates/jasper/vms-summary.jasper",
        Report.ORIENTATION.PORTRAIT,
        Report.REPORT_TYPE.VMS_SUMMARY_REPORT,
        currentLocale,
            "/styles/bralador-plan-webview.css");

    initReportElements(header, summary, premiumSupportTable);
  }

  /**
   * Reads a possibly nested property path through commons-beanutils. It returns null when the
   * target is null or when an intermediate value in the path is null; for example, path "a.b" on a
   * target whose a is null gives null. Access, invocation and missing-method failures are rethrown
   * as AsqReportException with codes 1, 2 and 3.
   */
  protected static Object getBeanProperty(final Object target, final String propertyName)
  {
    Object value = null;

    if (target != null)
    {
      try
      {
        value = PropertyUtils.getProperty(target, propertyName);
      }
      catch (final IllegalAccessException e)
      {
        throw new AsqReportException("1", e);
      }
      catch (final InvocationTargetException e)
      {
        throw new AsqReportException("2", e);
      }
      catch (final NoSuchMethodException e)
      {
        throw new AsqReportException("3", e);
      }
      catch (final NestedNullException e)
      {
        // Ignore and let null indicate missing value.
      }
    }
    return value;
  }

  @Override
  public final MilkingQuotation getQuotation()
  {
    return quotation;
  }

  @Override
  public void setQuotation(final QuotationModel quotationModel)
  {
    // The cast fails with ClassCastException for a non-milking model before any bean is updated.
    // The summary and premium table take the cast quotation, while the header takes the general
    // model.
    quotation = (MilkingQuotation) quotationModel;
    header.setQuotation(quotationModel);
    summary.setQuotation(quotation);
    premiumSupportTable.setQuotation(quotation);
  }

  @Override
  protected void fillParameters()
  {
    super.fillParameters();
    // Each element of getVmsSummaries becomes one row of the main report, so an empty collection
    // produces no detail rows.
    setDatasource(new JRBeanCollectionDataSource(summary.getVmsSummaries()));

    final URL imageLogo = getClass().getResource("/img/BralaDor_Logo.png");
    final URL imageWarn = getClass().getResource("/img/alert.png");
    final URL imageGreenCheckmark = getClass().getResource("/img/green-checkmark-16.png");
    final URL imageRedCross = getClass().getResource("/img/red-cross-16.png");
    final URL headerSubReport = getClass().getResource("/templates/jasper/common-header.jasper");
    final URL vmsheaderSubreport = getClass().getResource("/templates/jasper/vms-header.jasper");
    final URL planSubReport = getClass().getResource(SUBREPORT_PLAN_TEMPLATE);
    final URL premiumSupportSubReport = getClass().getResource(SUBREPORT_PREMIUM_SUPPORT_TEMPLATE);
    final URL inserviceImageUrl = getClass().getResource("/img/in-service-image.png");

    parameters.put("imgLogo", imageLogo);
    parameters.put("warnImg", imageWarn);
    parameters.put("greenCheckmarkImg", imageGreenCheckmark);
    parameters.put("redCrossImg", imageRedCross);
    parameters.put("headerSubreport", headerSubReport);
    parameters.put(HEADER_SUBREPORT_PARAMETER_NAME, vmsheaderSubreport);
    parameters.put("planSubreport", planSubReport);
    parameters.put(PREMIUM_SUPPORT_SUBREPORT_PARAMETER_NAME, premiumSupportSubReport);
    // Reads the quotation, so filling before setQuotation results in a NullPointerException.
    parameters.put("useBraladorTermsOfService", quotation.isUseBraladorTermsOfService());
    parameters.put("inserviceImgLogo", inserviceImageUrl);
  }

  @Override
  public ReportTxtExporter getTxtExporter(final String bookmarkName)
  {
    return new SummaryReportExporter(bookmarkName, this);
  }
}
