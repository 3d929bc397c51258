/*
 * Base for reports that hold a JRDataSource field, whose getter and setter Lombok generates; each
 * subclass shown sets a one-record empty source while it fills its parameters.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;

import lombok.Getter;
import lombok.Setter;

import net.sf.jasperreports.engine.JRDataSource;

@Getter
@Setter
public class DataSourceReport extends AbstractReport {

    private JRDataSource datasource;

    public DataSourceReport(String templateName, ORIENTATION orientation, REPORT_TYPE reportType, AsqLocale locale) {
        super(templateName, orientation, reportType, locale);
    }

    /**
     * Lets subclasses choose a stylesheet other than the default.
     */
    public DataSourceReport(String templateName, ORIENTATION orientation, REPORT_TYPE reportType, AsqLocale locale, String cssName) {
		super(templateName, orientation, reportType, locale, cssName);
    }

}
