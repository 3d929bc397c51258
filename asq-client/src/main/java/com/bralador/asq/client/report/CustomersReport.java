/*
 * Customers report on a database-connection base with the customers template, portrait
 * orientation, and the user's locale unless one is given.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;

public class CustomersReport extends DatabaseConnectionReport {
    

    public CustomersReport() {
        this(AsqLocale.getUserAsqLocale());
    }

    public CustomersReport(AsqLocale locale) {
        super("/templates/jasper/customers.jasper", ORIENTATION.PORTRAIT, REPORT_TYPE.CUSTOMERS_REPORT, locale);
        
    }

   
}
