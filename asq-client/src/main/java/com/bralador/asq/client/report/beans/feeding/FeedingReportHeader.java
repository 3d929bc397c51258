/*
 * Builds the localized caption strings for the header of a feeding quotation report. setQuotation
 * stores the quotation both in the inherited field and as a FeedingQuotation, so it must run
 * before any getter. The date getters read the inherited quotation, while the equipment-count and
 * service-parameter getters read the cast copy. Each getter looks up a label in the resource
 * bundle and passes it, with the formatted value, to ReportUtils.formatCaption; a null source
 * value becomes an empty value.
 */
package com.bralador.asq.client.report.beans.feeding;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.report.ReportUtils;
import com.bralador.asq.client.report.beans.ReportHeader;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;

public class FeedingReportHeader extends ReportHeader {

    private FeedingQuotation feedingQuotation;

    @Override
    public void setQuotation(QuotationModel quotation) {
        super.setQuotation(quotation);
        // The cast throws ClassCastException for any quotation that is not a FeedingQuotation, so
        // this header works only with feeding quotations; the typed copy gives access to the
        // feeding-specific amounts and parameters.
        this.feedingQuotation = (FeedingQuotation) quotation;
    }

    @Override
    public String getAgreedDateOfFirstService() {

        // Unlike the start and end date getters, a missing date calls formatCaption with the label
        // alone rather than with an empty value.
        return quotation.getAgreedFirstServiceDate() == null ?
                ReportUtils.formatCaption(resourceBundle.getString("feedingReportHeader.agreedFirstServiceVisitDate")) :
                ReportUtils.formatCaption(resourceBundle.getString("feedingReportHeader.agreedFirstServiceVisitDate"),
                        ExtendedStringUtils.convertLocalDate(quotation.getAgreedFirstServiceDate()));
    }

    @Override
    public String getContractStartDate() {
        String startDate = quotation.getContractStartDate() == null ? "" :
                ExtendedStringUtils.convertLocalDate(quotation.getContractStartDate());

        return ReportUtils.formatCaption(resourceBundle.getString("feedingReportHeader.contractStartDate"), startDate);
    }

    @Override
    public String getContractEndDate() {
        String endDate = quotation.getContractEndDate() == null ? "" :
                ExtendedStringUtils.convertLocalDate(quotation.getContractEndDate());
        return ReportUtils.formatCaption(resourceBundle.getString("feedingReportHeader.contractEndDate"), endDate);
    }

    public String getCalfFeedersAmount() {
        // The same pattern repeats in the next six getters: a null amount becomes an empty value,
        // otherwise the BigDecimal is converted with the argument 0.
        BigDecimal callFeeders = feedingQuotation.getCalfFeedersAmount();
        return ReportUtils.formatCaption(resourceBundle.getString("feedingReportHeader.calfFeedersAmount"),
                callFeeders == null ? "" : StringUtils.convertBigDecimal(callFeeders, 0));
    }

    public String getFeedWagonsAmount() {
        BigDecimal wagons = feedingQuotation.getFeedWagonsAmount();
        return ReportUtils.formatCaption(resourceBundle.getString("feedingReportHeader.feedWagonsAmount"),
                wagons == null ? "" : StringUtils.convertBigDecimal(wagons, 0));
    }

    public String getDispensersAmount() {
        BigDecimal dispensers = feedingQuotation.getDispensersAmount();
        return ReportUtils.formatCaption(resourceBundle.getString("feedingReportHeader.dispensersAmount"),
                dispensers == null ? "" : StringUtils.convertBigDecimal(dispensers, 0));
    }

    public String getMixerWagonsAmount() {
        BigDecimal mixerWagons = feedingQuotation.getMixerWagonsAmount();
        return ReportUtils.formatCaption(resourceBundle.getString("feedingReportHeader.mixerWagonsAmount"),
                mixerWagons == null ? "" : StringUtils.convertBigDecimal(mixerWagons, 0));
    }

    public String getAugersAmount() {
        BigDecimal augers = feedingQuotation.getAugersAmount();
        return ReportUtils.formatCaption(resourceBundle.getString("feedingReportHeader.augersAmount"),
                augers == null ? "" : StringUtils.convertBigDecimal(augers, 0));
    }

    public String getBufferTablesAmount() {
        BigDecimal bufferTables = feedingQuotation.getBufferTablesAmount();
        return ReportUtils.formatCaption(resourceBundle.getString("feedingReportHeader.bufferTablesAmount"),
                bufferTables == null ? "" : StringUtils.convertBigDecimal(bufferTables, 0));
    }

    public String getConveyorsAmount() {
        BigDecimal conveyors = feedingQuotation.getConveyorsAmount();
        return ReportUtils.formatCaption(resourceBundle.getString("feedingReportHeader.conveyorsAmount"),
                conveyors == null ? "" : StringUtils.convertBigDecimal(conveyors, 0));
    }

    public String getAgreedFirstServiceType() {
        // The service type is stored as a numeric quotation parameter looked up by this name; a
        // value of 12, for example, yields the converted number followed by a space and the
        // localized month-service text.
        BigDecimal type = feedingQuotation.getParameterValue("Param Agreed first service type");
        return ReportUtils.formatCaption(resourceBundle.getString("feedingReportHeader.agreedFirstServiceType"), type == null ? "" :
                StringUtils.convertBigDecimal(type, 0) + " " + resourceBundle.getString("feedingReportHeader.monthService"));
    }

    public String getFrequencyOfVisits() {
        BigDecimal frequency = feedingQuotation.getParameterValue("Param Frequency of visits in months");
        // The months text is concatenated after formatCaption returns, so it sits outside the
        // caption formatting and is appended whether or not the frequency is null.
        return ReportUtils.formatCaption(resourceBundle.getString("feedingReportHeader.frequencyOfVisits"), frequency == null ? "" :
                resourceBundle.getString("feedingReportHeader.every") + " " + StringUtils.convertBigDecimal(frequency, 0)) + " " +
                resourceBundle.getString("feedingReportHeader.months");
    }

}
