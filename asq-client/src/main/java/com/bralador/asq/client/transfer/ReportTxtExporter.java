/*
 * Text exporter that keeps a report and takes its resource bundle from that report.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.report.Report;

import java.util.ResourceBundle;

/**
 * Text exporter for a report.
 */
public class ReportTxtExporter extends TxtExporter {

    protected final Report report;
    protected final ResourceBundle resourceBundle;

    public ReportTxtExporter(String fileName, Report report) {
        super(fileName);
        this.report = report;
        // The report must be non-null, because its bundle is read during construction.
        this.resourceBundle = report.getResourceBundle();
    }
}
