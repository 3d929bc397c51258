/*
 * Produces the labelled header captions of the cooling report, each built from a resource label
 * and a value formatted from the quotation. An empty value is used where the source is null.
 * setQuotation keeps a second, cooling-typed reference to the same quotation, which the tank and
 * buffer amount getters read.
 */
package com.bralador.asq.client.report.beans.cooling;

import com.bralador.asq.client.model.ParameterModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.report.ReportUtils;
import com.bralador.asq.client.report.beans.ReportHeader;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;

public class CoolingReportHeader extends ReportHeader {

    private CoolingQuotation coolingQuotation;

    @Override
    public void setQuotation(QuotationModel quotation) {
        super.setQuotation(quotation);
        // The cast requires a CoolingQuotation. Any other quotation type throws ClassCastException
        // here.
        this.coolingQuotation = (CoolingQuotation) quotation;
    }

    @Override
    public String getAgreedDateOfFirstService() {
        // With no agreed date the caption carries only the label, with no value argument.
        return quotation.getAgreedFirstServiceDate() == null
                ? ReportUtils.formatCaption(resourceBundle
                        .getString("feedingReportHeader.agreedFirstServiceVisitDate"))
                : ReportUtils.formatCaption(resourceBundle
                        .getString("feedingReportHeader.agreedFirstServiceVisitDate"),
                        ExtendedStringUtils.convertLocalDate(quotation.getAgreedFirstServiceDate()));
    }

    @Override
    public String getContractStartDate() {
        // A missing start date is shown as an empty value, not left out.
        String startDate = (quotation.getContractStartDate() == null) ? ""
                : ExtendedStringUtils.convertLocalDate(quotation.getContractStartDate());
        return ReportUtils.formatCaption(resourceBundle.getString("feedingReportHeader.contractStartDate"), startDate);
    }

    @Override
    public String getContractEndDate() {
        String endDate = (quotation.getContractEndDate() == null) ? ""
                : ExtendedStringUtils.convertLocalDate(quotation.getContractEndDate());
        return ReportUtils.formatCaption(resourceBundle.getString("feedingReportHeader.contractEndDate"), endDate);
    }

    public String getCoolingTanksAmount() {
        // Amounts are printed with 0 decimal places, and a null amount gives an empty value.
        BigDecimal coolingTanks = coolingQuotation.getCoolingTanksAmount();
        return ReportUtils
                .formatCaption(resourceBundle.getString("coolingReportHeader.coolingTanksAmount"),
                        (coolingTanks == null) ? "" : StringUtils.convertBigDecimal(coolingTanks, 0));
    }

    public String getBufferSystemsAmount() {
        BigDecimal bufferSystems = coolingQuotation.getBufferSystemsAmount();
        return ReportUtils
                .formatCaption(resourceBundle.getString("coolingReportHeader.bufferSystemsAmount"),
                        (bufferSystems == null) ? "" : StringUtils.convertBigDecimal(bufferSystems, 0));
    }

    public String getAgreedFirstServiceType() {
        // The agreed first service type is stored as a numeric parameter. When present it is
        // printed as a whole number followed by the month-service suffix.
        BigDecimal type = quotation.getParameterValue("Param Cooling agreed first service type");
        return ReportUtils
                .formatCaption(resourceBundle.getString("feedingReportHeader.agreedFirstServiceType"),
                        (type == null) ? ""
                                : StringUtils.convertBigDecimal(type, 0)
                                        + resourceBundle.getString("feedingReportHeader.monthService"));
    }

    /**
     * The value reads "every N months". In summary mode the label is the parameter's own localized
     * name; otherwise it is the fixed frequency-of-visits label.
     */
    public String getFrequencyOfVisits(boolean isSummary) {
        ParameterModel param = quotation.getParameterModel("Param Cooling frequency of visits");
        String freq = StringUtils
                .convertBigDecimalToReport(quotation.getParameterValue("Param Cooling frequency of visits"));
        StringBuilder sb = new StringBuilder();
        sb.append(resourceBundle.getString("milkingEditPane.label.every")).append(' ').append(freq).append(' ')
                .append(resourceBundle.getString("feedingEditPane.label.months"));
        if (isSummary) {
            return ReportUtils.formatCaption(param.getName(locale), sb.toString());
        }
        return ReportUtils.formatCaption(resourceBundle.getString("consumableReport.frequencyOfVisits"),
                sb.toString());
    }
}
