/*
 * Supplies the VMS-specific header fields of a milking report. setQuotation copies the customer,
 * farm and barn from the quotation and records the supplier. getFrequencyOfVisits then builds a
 * caption whose value is a bundle text chosen by how many VMS instances use batch milking. The
 * service-interval, model and seasonal getters return empty text, and setQuotation must run before
 * getFrequencyOfVisits because that method reads the stored quotation.
 */
package com.bralador.asq.client.report.beans.milking.vms;

import com.bralador.asq.client.model.ParameterModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.report.ReportUtils;
import com.bralador.asq.client.report.beans.milking.MilkingReportHeader;

import java.util.List;

public class MilkingVmsReportHeader extends MilkingReportHeader {

    @Override
    public void setQuotation(QuotationModel quotation) {
        this.quotation = quotation;
        this.customer = quotation.getCustomer();
        this.farm = quotation.getFarm();
        this.barn = quotation.getBarn();
        setUserSupplier(quotation);

    }

    @Override
    public String getFrequencyOfVisits(boolean isSummary) {
        ParameterModel param = quotation.getParameterModel("Param Frequency Of Visits every ... hours");
        // The summary variant takes its caption from the parameter's localized name, and the
        // detail variant takes it from a fixed bundle key; both share the same value text.
        if (isSummary) {
            return ReportUtils.formatCaption(param.getName(locale),
                    resourceBundle.getString(getFormatCaptionValue()));
        }
        return ReportUtils.formatCaption(
                resourceBundle.getString("consumableReport.frequencyOfVisits"),
                resourceBundle.getString(getFormatCaptionValue()));
    }

    /**
     * allMatch is true on an empty stream, so a quotation with no VMS instances gets the six-month
     * key. Mixed instances, some batch and some not, fall through to the combined key.
     */
    private String getFormatCaptionValue() {
        List<VmsInstanceModel> vmsInstances = quotation.getVmsInstances();
        if (vmsInstances.stream().allMatch(VmsInstanceModel::isBatchMilking)) {
            return "MilkingVmsReportHeader.frequencyOfVisits.every6months";
        } else if (vmsInstances.stream().noneMatch(VmsInstanceModel::isBatchMilking)) {
            return "MilkingVmsReportHeader.frequencyOfVisits.every4months";
        }
        return "MilkingVmsReportHeader.frequencyOfVisits.every4Or6months";
    }

    /**
     * These overrides return empty text for service fields that the VMS header does not fill.
     */
    @Override
    public String getFirstService(boolean isSummary) {
        return "";
    }

    @Override
    public String getModelName() {
        return "";
    }

    @Override
    public String getRecommendeDateOfFirstService() {
        return "";
    }

    @Override
    public String getLengthOfOperations() {
        return "";
    }

    @Override
    public String getRecommendedInterval() {
        return "";
    }

    @Override
    public String getAgreedServiceInterval(boolean isSummary) {
        return "";
    }

    @Override
    public String getSeasonalDowntimePeriod() {
        return "";
    }

    @Override
    public String getSeasonalDowntimeConsumablesDelivered() {
        return "";
    }
}
