/*
 * Concrete report that adds no state to AbstractReport; its constructors pass straight through,
 * and the four-argument one keeps the default stylesheet.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;

public class DatabaseConnectionReport extends AbstractReport{

    
    public DatabaseConnectionReport(String templateName, ORIENTATION orientation, REPORT_TYPE reportType, AsqLocale locale) {
        super(templateName, orientation, reportType, locale);
    }

    public DatabaseConnectionReport(String templateName, ORIENTATION orientation, REPORT_TYPE reportType, AsqLocale locale, String cssName) {
		super(templateName, orientation, reportType, locale, cssName);
    }

   

}
