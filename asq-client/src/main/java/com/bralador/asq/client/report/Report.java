package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.CalculationResult;
import com.bralador.asq.client.transfer.ReportTxtExporter;

import java.util.Map;
import java.util.ResourceBundle;

import javafx.scene.control.SelectionModel;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

/**
 * Contract for approaching a report.
 *
 */
public interface Report {

    /**
     * Denotes the orientation of a report.
     *
     */
    enum ORIENTATION {

        /**
         * Landscape mode.
         */
        LANDSCAPE,
        /**
         * Portrait mode.
         */
        PORTRAIT;
    }

    /**
     * Denotes the type of a report.
     *
     */
    enum REPORT_TYPE {

        /**
         * Milking summary report.
         */
        MILKING_SUMMARY_REPORT,
        /**
         * Milking service visit report.
         */
        MILKING_SERVICE_VISIT_REPORT,
        /**
         * Milking consumables delivery report.
         */
        MILKING_CONSUMABLE_DELIVERY_REPORT,
        /**
         * Milking consumables delivery timeline report.
         */
        MILKING_CONSUMABLE_DELIVERY_TIMELINE_REPORT,
        /**
         * VMS summary report.
         */
        VMS_SUMMARY_REPORT,
        /**
         * VMS service visit report.
         */
        VMS_SERVICE_VISIT_REPORT,
        /**
         * VMS consumables delivery report.
         */
        VMS_CONSUMABLE_DELIVERY_REPORT,
        /**
         * VMS consumables delivery report - with timeline.
         */
        VMS_CONSUMABLES_DELIVERY_TIMELINE_REPORT,
        /**
         * Cooling summary report.
         */
        COOLING_SUMMARY_REPORT,
        /**
         * Cooling service visit report.
         */
        COOLING_SERVICE_VISIT_REPORT,
        /**
         * Cooling consumables delivery report.
         */
        COOLING_CONSUMABLE_DELIVERY_REPORT,
        /**
         * Cooling consumables delivery report - with timeline.
         */
        COOLING_CONSUMABLE_DELIVERY_TIMELINE_REPORT,
        /**
         * FEEDING summary report.
         */
        FEEDING_SUMMARY_REPORT,
        /**
         * FEEDING service visit report.
         */
        FEEDING_SERVICE_VISIT_REPORT,
        /**
         * Multiple quotation consumables delivery report.
         */
        MULTIPLE_QUOTATION_CONSUMABLE_DELIVERY_REPORT,
        /**
         * Multiple quotation maintenance plan report.
         */
        MULTIPLE_QUOTATION_MAINTENANCE_PLAN_REPORT,
        /**
         * USER CUSTOMERS REPORT.
         */
        CUSTOMERS_REPORT,
        /**
         * DELIVERY_OVERVIEW_REPORT.
         */
        DELIVERY_OVERVIEW_REPORT,
        /**
         * Liner report.
         */
        LINER_GUIDE_REPORT;
    }

    /**
     * Returns the template name.
     *
     * @return the template name
     */
    String getTemplateName();

    /**
     * Returns the orientation.
     *
     * @return the orientation.
     */
    ORIENTATION getOrientation();

    /**
     * Returns the report type.
     *
     * @return the report type
     */
    REPORT_TYPE getReportType();

    /**
     * Returns the locale.
     *
     * @return the locale
     */
    AsqLocale getLocale();

    /**
     * Sets the locale.
     *
     * @param locale
     *            the locale
     */
    void setLocale(AsqLocale locale);

    /**
     * Sets the compiled jasper report.
     *
     * @param jasperReport
     *            the jasper report
     */
    void setJasperReport(JasperReport jasperReport);

    /**
     * Returns the selection model of this report.
     *
     * @return the selection model
     */
    SelectionModel<JRPrintPage> getSelectionModel();

    /**
     * Returns the so-called <i>print page</i> of this report. The print page is the content of the report which is used
     * to display it on the graphical interface.
     *
     * @return the print page
     */
    JasperPrint getJasperPrint();

    /**
     * Sets the print page.
     *
     * @param jasperPrint
     *            the print page
     */
    void setJasperPrint(JasperPrint jasperPrint);

    /**
     * Selects the given page.
     *
     * @param page
     *            page index : First page is 0
     */
    void selectPage(int page);

    /**
     * Returns the index of the selected page.
     *
     * @return the index of the selected page
     */
    int getSelectedPageIndex();

    /**
     * Returns the page count of this report.
     *
     * @return the page count
     * @see JasperPrint#getPages()
     */
    int getPageCount();

    /**
     * Returns report parameters for the resources to be used by this report.
     *
     * @return the resources
     */
    Map<String, Object> getParameters();

    /**
     * Returns the name of the css corresponding to this report type.
     *
     * @return the css name
     */
    String getCssName();

    /**
     * Returns the resource bundle used.
     *
     * @return the resource bundle
     */
    ResourceBundle getResourceBundle();

    /**
     * Returns the calculation result used in the report.
     *
     * @return the calculation result
     */
    CalculationResult getResult();

    /**
     * Returns the exporter for this report to a TXT file format.
     *
     * @param fileName
     *            the name of the text file to export this report to
     * @return the exporter
     */
    default ReportTxtExporter getTxtExporter(String fileName) {
        // Report types without a text export keep this default. Calling it on them throws an
        // UnsupportedOperationException, so callers must either know the concrete type or catch
        // the exception. Summary reports override it with SummaryReportExporter, consumables
        // reports with ConsumablesReportExporter, and the milking service visit report with
        // ServiceVisitExporter. Each of these exporters receives the report itself, so the
        // report's quotation or visit should be set before exporting.
        throw new UnsupportedOperationException("Not supported here.");
    }
}
