/*
 * Fills the header from a visit: setVisit takes customer, farm and barn from the visit's quotation
 * and forwards the visit to the VMS info element registered in the constructor.
 */
package com.bralador.asq.client.report.beans.milking.vms;

import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.milking.MilkingReportHeader;

/**
 * The report header bean for vms report.
 *
 */
public class VmsReportHeader extends MilkingReportHeader {

    private final VmsInstanceInfo info = new VmsInstanceInfo();

    public VmsReportHeader() {
        initReportElements(info);
    }

    public void setVisit(final VisitModel visit) {
        // The cast assumes the visit carries a MilkingQuotation; any other quotation type throws
        // ClassCastException.
        quotation = (MilkingQuotation) visit.getQuotation();
        customer = quotation.getCustomer();
        farm = quotation.getFarm();
        barn = quotation.getBarn();
        info.setVisit(visit);
    }

    public final VmsInstanceInfo getInfo() {
        return info;
    }
}
