package com.bralador.asq.client.model.milking;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.MaintainedInstance;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.util.CalendarHelper;
import com.bralador.asq.utils.StringUtils;

import java.time.LocalDate;
import java.util.List;

/**
 * Advisory Service Instance connecting together
 * with the Quotation
 *
 */
public class AdvisoryServiceInstance implements MaintainedInstance {

    private static final long serialVersionUID = 9073462888060876341L;

    private final AdditionalArticleModel articleModel;
    private final MilkingQuotation quotation;
    private final LocalDate contractStartDate;
    private final LocalDate contractEndDate;
    private final String shortName;
    private final String serviceName;


    /**
     * Constructor
     * @param articleModel the additional article the advisory service is based on
     */
    public AdvisoryServiceInstance(final AdditionalArticleModel articleModel) {
        super();
        this.articleModel = articleModel;
        // The article must belong to a MilkingQuotation, otherwise this cast throws
        // ClassCastException.
        this.quotation = (MilkingQuotation) articleModel.getQuotation();
        if (quotation.isVoluntary()) {
            final MilkingCalculator calculator = (MilkingCalculator) quotation.getCalculator();
            // Parameters are refreshed before the calculator's contract dates are read, so
            // voluntary quotations get current dates.
            calculator.actualizeQuotationParameters();
            contractStartDate = calculator.getContractStartDate();
            contractEndDate = calculator.getContractEndDate();
        } else {
            // Dates are captured once, so later changes to the quotation's dates are not seen by
            // this instance.
            contractStartDate = quotation.getContractStartDate();
            contractEndDate = quotation.getContractEndDate();
        }
        serviceName = articleModel.getArticleName();
        shortName = articleModel.getShortName();
    }

    @Override
    public QuotationModel getQuotation() {
        return quotation;
    }

    @Override
    public String getInstanceName() {
        // The short name is preferred, with the full article name as the fallback when it is
        // empty.
        return StringUtils.isEmpty(shortName) ? serviceName : shortName;
    }

    @Override
    public MaintenancePlan getMaintenancePlan() {
        return quotation.getMaintenancePlan();
    }

    @Override
    public void setMaintenancePlan(final MaintenancePlan maintenancePlan) {
        // No need for setting maintenance plan
    }

    @Override
    public void calculateMaintenancePlan() {
        // Delegates to the quotation, so the whole quotation's plan is recalculated.
        quotation.calculateMaintenancePlan();
    }

    @Override
    public List<VisitModel> getVisits() {
        return articleModel.getVisits();
    }

    @Override
    public LocalDate getContractStartDate() {
        return contractStartDate;
    }

    @Override
    public LocalDate getContractEndDate() {
        return contractEndDate;
    }

    @Override
    public void setName(final String name) {
        // The name always comes from the article and cannot be set.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getName() {
        return serviceName;
    }

    @Override
    public String getName(final AsqLocale locale) {
        return serviceName;
    }

    /** Returns the first visit date, which is the same as the additional article's delivery date */
    public LocalDate getFirstVisitDate() {
        return articleModel.getDeliveryDate();
    }

    /** Returns the next planned visit date if any exists */
    public LocalDate getNextVisitDate() {
        // Returns the first later visit in list order, which is the nearest only if visits are
        // sorted by date. Visits dated today are excluded.
        for (VisitModel visit : getVisits()) {
            if (visit.getVisitDate().isAfter(LocalDate.now())) {
                return visit.getVisitDate();
            }
        }
        return null;
    }

    /** Returns the interval taken from the additional article model formatted so it can be displayed directly in the UI */
    public String getInterval() {
        return CalendarHelper.getInstance().getFrequencyUnitName(articleModel);
    }

    /**
     * Returns the article model embedded in the advisory service
     * @return the additional article model
     */
    public AdditionalArticleModel getArticleModel() {
        return articleModel;
    }
}
