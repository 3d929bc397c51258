/*
 * Supplies milking-specific caption strings for a report header. Each string is built from the
 * quotation's parameters, its maintenance plan or localized resource labels, and then passed
 * through ReportUtils.formatCaption. setQuotation must run first, because it stores the milking
 * view of the quotation and the plan's heavy-loaded flag, which several getters unbox directly.
 * The flag picks hour or month units and decides whether the agreed service interval value is
 * shown. Values that fail the quotation's prevalidation checks appear blank or as zero. Seasonal
 * and computed lines return an empty string when they do not apply.
 */
package com.bralador.asq.client.report.beans.milking;

import com.bralador.asq.client.model.ParameterModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.milking.MilkingMaintenancePlan;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.ReportUtils;
import com.bralador.asq.client.report.beans.ReportHeader;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.ConsumableEntityTypeFactoryBean;
import com.bralador.asq.database.entities.ConsumableEntityType;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * ReportHeader implementation is specific for milking Quotation.
 */
public class MilkingReportHeader extends ReportHeader {
    /**
     * Number of sessions at which every milking cow is milked; only sessions beyond this count use
     * the third/fourth-session cow count in getTotalMilkingsPerYear.
     */
    private static final int FULL_MILKING_SESSIONS = 2;
    private MilkingQuotation milkingQuotation;
    /**
     * Boxed flag that stays null until setQuotation runs, so every getter that branches on it
     * needs that call first.
     */
    private Boolean heavyLoaded;
    
    @Override
    public void setQuotation(QuotationModel quotation) {
        // The parent's setup runs first. The same object is then kept as a MilkingQuotation for
        // milking-only calls, and the cast fails with ClassCastException for any other quotation
        // type.
        super.setQuotation(quotation);
        milkingQuotation = (MilkingQuotation) quotation;
        
        MilkingMaintenancePlan maintenancePlan = milkingQuotation.getMilkingMaintenancePlan();
        heavyLoaded = maintenancePlan.isHeavyLoaded();
    }
    
    public String getStyleName() {
        // Shows the label with the style's localized name, or the bare label when the style has no
        // translation; getTypeName and getModelName follow the same pattern.
        return !Utils.isTranslationEmpty(quotation.getStyle())
                ? ReportUtils.formatCaption(resourceBundle.getString("summaryReport.styleName"), quotation.getStyle().getName(locale))
                : ReportUtils.formatCaption(resourceBundle.getString("summaryReport.styleName"));
    }

    public String getFrequencyOfVisits(boolean isSummary) {
        // isSummary chooses the caption: the parameter's own localized name for the summary, the
        // consumable-report label otherwise. The value reads e.g. "every 2000 hours" when
        // heavy-loaded and "every 12 months" otherwise, in localized words.
        ParameterModel param =  quotation.getParameterModel("Param Frequency Of Visits every ... hours");
        String freq = StringUtils.convertBigDecimalToReport(quotation.getParameterValue("Param Frequency Of Visits every ... hours"));

        StringBuilder sb = new StringBuilder();
        if (heavyLoaded) {
            sb.append(resourceBundle.getString("milkingEditPane.label.every")).append(' ')
                    .append(freq).append(' ')
                    .append(resourceBundle.getString("milkingEditPane.label.hours"));
        } else {
            sb.append(resourceBundle.getString("milkingEditPane.label.every")).append(' ')
                    .append(freq).append(' ')
                    .append(resourceBundle.getString("feedingEditPane.label.months"));
        }
        
        if (isSummary) {
            return ReportUtils.formatCaption(param.getName(locale), sb.toString());
        } else {
            return ReportUtils.formatCaption(resourceBundle.getString("consumableReport.frequencyOfVisits"), sb.toString());
        }
    }
    
    public String getFirstService(boolean isSummary) {
        // Writes the agreed first service in hours, converting a month value when the plan is not
        // heavy-loaded. It then appends the name of the first plan visit whose frequency equals
        // the parameter. When the parameter is unset, the value stays empty but the caption is
        // still returned.
        ParameterModel param =  quotation.getParameterModel("Param Agreed First Service Time");
        BigDecimal newParamStart = quotation.getParameterValue("Param Agreed First Service Time");
        
        //Search name of the visit type
        StringBuilder sb = new StringBuilder();
        
        if (newParamStart != null) {
            int interval = quotation.getParameterValue("Param Agreed First Service Time").intValue();
            if (heavyLoaded) {
                sb.append(interval);
            } else {
                sb.append(Utils.convertFrequencyMonthsToHours(interval));
            }

            MilkingMaintenancePlan maintenancePlan = milkingQuotation.getMilkingMaintenancePlan();
         
            for (VisitModel visit : maintenancePlan.getVisits()) {
                // Compares the raw parameter value, not the converted number written above;
                // intValue drops any fraction before the comparison.
                if (visit.getVisitType().getVisitFrequency().compareTo(Integer.valueOf(newParamStart.intValue())) == 0) {
                    sb.append(" (").append(visit.getVisitType().getName(locale)).append(')');
                    break;
                }
            }
        }

        if (isSummary) {
            return ReportUtils.formatCaption(param.getName(locale), sb.toString());
        } else {
            return ReportUtils.formatCaption(resourceBundle.getString("consumableReport.agreedFirstServiceType"), sb.toString());
        }
    }
    
    public String getTypeName() {
        return !Utils.isTranslationEmpty(quotation.getType())
                ? ReportUtils.formatCaption(resourceBundle.getString("summaryReport.typeName"), quotation.getType().getName(locale))
                : ReportUtils.formatCaption(resourceBundle.getString("summaryReport.typeName"));
    }
    
    public String getModelName() {
        return !Utils.isTranslationEmpty(quotation.getModel())
                ? ReportUtils.formatCaption(resourceBundle.getString("summaryReport.modelName"), quotation.getModel().getName(locale))
                : ReportUtils.formatCaption(resourceBundle.getString("summaryReport.modelName"));
    }
    
    /**
     * Gets recommended date of first service
     *
     * @return string to fill report.
     */
    public String getRecommendeDateOfFirstService() {
        LocalDate recommendedDateOfFirstService = null;
        // A date is computed only when prevalidation reports nothing. Otherwise, or when the
        // computed date is null, the caption is returned without a value.
        if (milkingQuotation.prevalidateRecommendedDateOfFirstService().isEmpty()) {
            recommendedDateOfFirstService = milkingQuotation.recommendedDateOfFirstService();
        }
        if (recommendedDateOfFirstService == null) {
            return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.recommendedDate"));
        } else {
            return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.recommendedDate"), ExtendedStringUtils.convertLocalDate(recommendedDateOfFirstService));
        }
    }

    /**
     * Gets length of operations
     *
     * @return string to fill report.
     */
    public String getLengthOfOperations() {
        String lengthOfOperationHoursDay = "";
        MilkingMaintenancePlan maintenancePlan = milkingQuotation.getMilkingMaintenancePlan();
        // The same prevalidation check gates all three figures, and each figure is formatted with
        // two decimals. When it fails, the labels remain but the values are blank, e.g. "Day  |
        // Month  | Year " in localized words.
        if (milkingQuotation.prevalidateLengthOfOperationHours().isEmpty()) {
            lengthOfOperationHoursDay = StringUtils.convertBigDecimalToReport(
                                                maintenancePlan.getLengthOfOperationHoursDay(), 2);
        }

        String lengthOfOperationHoursMonth = "";
        if (milkingQuotation.prevalidateLengthOfOperationHours().isEmpty()) {
            lengthOfOperationHoursMonth = StringUtils.convertBigDecimalToReport(
                                                maintenancePlan.getLengthOfOperationHoursMonth(), 2);
        }
        
        String lengthOfOperationHoursYear = "";
        if (milkingQuotation.prevalidateLengthOfOperationHours().isEmpty()) {
            lengthOfOperationHoursYear = StringUtils.convertBigDecimalToReport(
                                                maintenancePlan.getLengthOfOperationHoursYear(), 2);
        }

        return    resourceBundle.getString("MilkingTotalsPane.label.day") + " " + lengthOfOperationHoursDay
                + " | "
                + resourceBundle.getString("MilkingTotalsPane.label.month") + " " + lengthOfOperationHoursMonth
                + " | "
                + resourceBundle.getString("MilkingTotalsPane.label.year") + " " + lengthOfOperationHoursYear;
    }
    
    /**
     * Gets recommended service interval
     *
     * @return string to fill report.
     */
    public String getRecommendedInterval() {
        int serviceInterval = 0;
        MilkingMaintenancePlan maintenancePlan = milkingQuotation.getMilkingMaintenancePlan();
        // When prevalidation reports a problem, the interval stays 0, so the text still reads
        // "every 0 days" in localized words rather than being blank.
        if (milkingQuotation.prevalidateRecommendedServiceInterval().isEmpty()) {
            serviceInterval = maintenancePlan.getRecommendedServiceInterval();
        }
        
        return    resourceBundle.getString("MilkingTotalsPane.label.every") + " " + serviceInterval
                + " "
                + resourceBundle.getString("MilkingTotalsPane.label.days");
    }
    
    /**
     * Gets agreed service interval
     *
     * @return string to fill report.
     */
    public String getAgreedServiceInterval(boolean isSummary) {
        // The value appears only for heavy-loaded plans; otherwise only the caption is returned.
        // isSummary picks between the parameter's localized name and the consumable-report label.
        if (isSummary) {
            ParameterModel param =  quotation.getParameterModel("Param Agreed Service Interval every ... days");
            if (heavyLoaded) {
                return    ReportUtils.formatCaption(param.getName(locale),
                                StringUtils.convertBigDecimalToReport(quotation.getParameterValue(
                                    "Param Agreed Service Interval every ... days")));
            } else {
                return    ReportUtils.formatCaption(param.getName(locale));
            }
        } else {
            if (heavyLoaded) {
                return    ReportUtils.formatCaption(resourceBundle.getString("consumableReport.agreedServiceInterval"),
                                StringUtils.convertBigDecimalToReport(quotation.getParameterValue(
                                    "Param Agreed Service Interval every ... days")));
            } else {
                return    ReportUtils.formatCaption(resourceBundle.getString("consumableReport.agreedServiceInterval"));
            }
        }
    }

    /**
     * Gets downtime period
     *
     * @return string to fill report.
     */
    public String getSeasonalDowntimePeriod() {
        String result;
        
        // Only seasonal milking produces a line; both downtime dates use the "MMM dd" pattern and
        // are joined as "from - to".
        if (milkingQuotation.isSeasonalMilking()) {
            String periodFormat = "%s - %s";
            result = ReportUtils.formatCaption(resourceBundle.getString("MilkingReportHeader.seasonalDowntimePeriod"),
                    String.format(periodFormat, 
                        StringUtils.convertLocalDate(milkingQuotation.getDowntimeFromDate(), "MMM dd"),
                        StringUtils.convertLocalDate(milkingQuotation.getDowntimeToDate(), "MMM dd")));
        } else {
            result = "";
        }
        return result;
    }
    
    /**
     * Gets downtime consumables delivered
     *
     * @return string to fill report.
     */
    public String getSeasonalDowntimeConsumablesDelivered() {
        String result;
        
        if (milkingQuotation.isSeasonalMilking()) {
            // Takes every consumable entity type from the application cache and copies them into a
            // new observable list. The quotation then reduces that list to the types deliverable
            // during downtime.
            ConsumableEntityTypeFactoryBean consumableEntityTypeFactoryBean =
                ApplicationCache.getInstance()
                    .getCacheBean(ConsumableEntityTypeFactoryBean.class);
            
            Map<Long, ConsumableEntityType> consumableEntityTypes =
                    consumableEntityTypeFactoryBean.getConsumableEntityTypeMap();

            ObservableList<ConsumableEntityType> consumableEntityTypeList =
                    FXCollections.observableList(new ArrayList<>(consumableEntityTypes.values()));
            
            List<ConsumableEntityType> deliverableConsumableEntityTypes = milkingQuotation.getSeasonalDowntimeDeliverableConsumableEntityTypes(consumableEntityTypeList);
            
            StringBuilder sb = new StringBuilder();
            // Names are joined with ", " in the order the quotation returns them. An empty result
            // still yields the caption, with an empty value.
            for (ConsumableEntityType consumableEntityType : deliverableConsumableEntityTypes) {
                if (sb.length() > 0) {
                    sb.append(", ").append(consumableEntityType.getName(locale));
                } else {
                    sb.append(consumableEntityType.getName(locale));
                }
            }
            
            result = ReportUtils.formatCaption(resourceBundle.getString("MilkingReportHeader.seasonalDowntimeConsumablesDelivered"),
                    sb.toString());
        } else {
            result = "";
        }
        return result;
    }
    
    /**
     * Gets total milkings per year
     *
     * @return string to fill report.
     */
    public String getTotalMilkingsPerYear() {
        BigDecimal milkingCows = quotation.getParameterValue("Param Number Of Milking Cows");
        BigDecimal milkingSessions = quotation.getParameterValue("Param Number Of Milking Sessions");
        BigDecimal milkingUnits = quotation.getParameterValue("Param Number Of Milking Units");
        BigDecimal cowsAt3Or4Milkings = quotation.getParameterValue("Param Number Of Cows Milked At 3rd or 4th Session");
        
        // When the third/fourth-session count is unset, all milking cows are assumed to take those
        // sessions, which makes the first branch below equal to cows times sessions.
        if (cowsAt3Or4Milkings == null) {
            cowsAt3Or4Milkings = milkingCows;
        }
        
        Integer milkingsPerDay;
        // The first two sessions count every cow, and each further session counts only the
        // third/fourth-session cows. For example, 100 cows, 3 sessions and 40 such cows give 2*100
        // + 1*40 = 240. intValue truncates the session count for this test, so 2.5 sessions takes
        // the plain cows-times-sessions branch. Missing cows or sessions give 0.
        if (milkingCows != null && milkingSessions != null && milkingSessions.intValue() > MilkingReportHeader.FULL_MILKING_SESSIONS) {
            milkingsPerDay = BigDecimal.valueOf(MilkingReportHeader.FULL_MILKING_SESSIONS).multiply(milkingCows, MathContext.DECIMAL64)
                    .add(milkingSessions.subtract(BigDecimal.valueOf(MilkingReportHeader.FULL_MILKING_SESSIONS), MathContext.DECIMAL64)
                            .multiply(cowsAt3Or4Milkings, MathContext.DECIMAL64))
                    .setScale(0, RoundingMode.HALF_UP).intValue();
        } else if (milkingCows != null && milkingSessions != null) {
            milkingsPerDay = milkingCows.multiply(milkingSessions, MathContext.DECIMAL64)
                    .setScale(0, RoundingMode.HALF_UP).intValue();
        } else {
            milkingsPerDay = 0;
        }
        
        // Units must be present and positive before they are used as a divisor.
        boolean milkingUnitsValidForCalculation = milkingUnits != null && milkingUnits.compareTo(BigDecimal.ZERO) > 0;
        
        int milkingsPerYear;
        // Yearly milkings per unit, rounded half up; e.g. 240 per day over 10 units gives
        // 365*240/10 = 8760.
        if (milkingUnitsValidForCalculation) {
            milkingsPerYear = BigDecimal.valueOf(365L * milkingsPerDay)
                    .divide(milkingUnits, MathContext.DECIMAL64)
                    .setScale(0, RoundingMode.HALF_UP).intValue();
        } else {
            milkingsPerYear = 0;
        }
        
        // A zero result, from missing inputs, absent units or rounding down, hides the line by
        // returning an empty string.
        return milkingsPerYear > 0
                ? ReportUtils.formatCaption(
                        resourceBundle.getString("reportHeader.numberMilkingsPerYear"),
                        StringUtils.convertInteger(milkingsPerYear))
                : "";
    }

    public String getSupportContractType() {
        // Checks both the quotation and its contract type for null; if either is missing, only the
        // caption is returned.
        boolean isSupportContractType = (milkingQuotation != null
                && milkingQuotation.getSupportContractType() != null);

        return isSupportContractType
                ? ReportUtils.formatCaption(resourceBundle.getString("summaryReport.supportContract"),
                        milkingQuotation.getSupportContractType().getName(locale))
                : ReportUtils.formatCaption(resourceBundle.getString("summaryReport.supportContract"));
    }
}
