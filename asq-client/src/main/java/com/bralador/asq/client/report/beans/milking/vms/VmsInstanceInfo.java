/*
 * Turns one VMS instance, its milking quotation and optionally a visit into localized text for
 * report fields. Call setVisit or setVmsInstance first, because most getters read vmsInstance or
 * milkingQuotation directly. Captioned getters start with a resourceBundle caption passed through
 * ReportUtils.formatCaption and append the value only when it is present. The getInstance* getters
 * return the bare value, an empty string or the "vmsSummaryReport.na" text. The running-hours and
 * test-date getters read the visit when one is set and otherwise fall back to the instance.
 */
package com.bralador.asq.client.report.beans.milking.vms;

import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.ReportElement;
import com.bralador.asq.client.report.ReportUtils;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.database.entities.VmsSupportContractType;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class VmsInstanceInfo extends ReportElement {
    /**
     * Set only through setVmsInstance. getSystemName tolerates null here, but getStyleName and
     * getTypeName need it to be non-null.
     */
    private MilkingQuotation milkingQuotation;
    private VmsInstanceModel vmsInstance;
    /**
     * Stays null unless setVisit was called, which switches the hours and test-date getters from
     * instance defaults to the visit's actual values.
     */
    private VisitModel visit;

    /**
     * The cast throws ClassCastException when the quotation is some other QuotationModel. A null
     * quotation simply leaves milkingQuotation null.
     */
    public void setVmsInstance(VmsInstanceModel vmsInstance) {
        this.vmsInstance = vmsInstance;
        this.milkingQuotation = (MilkingQuotation) vmsInstance.getQuotation();
    }

    /**
     * If setVmsInstance is called later, it replaces the instance but leaves this visit in place.
     */
    public void setVisit(VisitModel visit) {
        this.visit = visit;
        setVmsInstance(visit.getVmsInstance());
    }

    /**
     * For a summary it shows a fixed localized label instead of the quotation name. A missing
     * quotation or name gives an empty string.
     */
    public String getSystemName(boolean isSummary) {
        if (isSummary) {
            return resourceBundle.getString("vmsSummaryReport.systemName");
        } else {
            return milkingQuotation != null && milkingQuotation.getName() != null ? milkingQuotation.getName() : "";
        }
    }

    /**
     * String.toUpperCase() without an argument uses the JVM default locale, not the report locale.
     */
    public String getInstanceName() {
        if (vmsInstance.getInstanceName() != null)
            return vmsInstance.getInstanceName().toUpperCase();
        return "";
    }

    public String getStyleName() {
        // Uses the two-argument formatCaption with the style name in the report locale unless
        // Utils.isTranslationEmpty reports the style as empty. In that case only the caption is
        // returned.
        return !Utils.isTranslationEmpty(milkingQuotation.getStyle()) ?
                ReportUtils.formatCaption(resourceBundle.getString("summaryReport.styleName"),
                        milkingQuotation.getStyle().getName(locale)) :
                ReportUtils.formatCaption(resourceBundle.getString("summaryReport.styleName"));
    }

    /**
     * Returns the same upper-cased instance name as getInstanceName, but with the model-name
     * caption in front.
     */
    public String getModelName() {
        StringBuilder result = new StringBuilder();
        result.append(ReportUtils.formatCaption(resourceBundle.getString("summaryReport.modelName")));

        if (vmsInstance.getInstanceName() != null)
            result.append(vmsInstance.getInstanceName().toUpperCase());
        return result.toString();
    }

    public String getTypeName() {
        return !Utils.isTranslationEmpty(milkingQuotation.getType()) ?
                ReportUtils.formatCaption(resourceBundle.getString("summaryReport.typeName"),
                        milkingQuotation.getType().getName(locale)) :
                ReportUtils.formatCaption(resourceBundle.getString("summaryReport.typeName"));
    }

    public String getAgreedDateOfFirstService() {
        StringBuilder result = new StringBuilder();
        result.append(ReportUtils.formatCaption(resourceBundle.getString("summaryReport.agreedDate")));

        if (vmsInstance.getAgreedFirstServiceDate() != null) {
            result.append(ExtendedStringUtils.convertLocalDate(vmsInstance.getAgreedFirstServiceDate()));
        }

        return result.toString();
    }

    public String getContractStartDate() {
        // Unlike the captioned getters, a missing date gives an entirely empty string with no
        // caption.
        return vmsInstance.getContractStartDate() == null ? "" :
                ExtendedStringUtils.convertLocalDate(vmsInstance.getContractStartDate());
    }

    public String getContractEndDate() {
        return vmsInstance.getContractEndDate() == null ? "" :
                ExtendedStringUtils.convertLocalDate(vmsInstance.getContractEndDate());
    }

    public String getFirstService() {
        VisitType type = vmsInstance.getAgreedFirstVisitType();
        // The caption is taken from a feeding-report bundle key. A null visit type still produces
        // the caption, followed by an empty value.
        return ReportUtils.formatCaption(resourceBundle.getString("feedingReportHeader.agreedFirstServiceType"),
                type == null ? "" : type.getName(locale));
    }

    public String getNumberOfInstallations() {
        // Only the caption is produced; no count is appended.
        return ReportUtils.formatCaption(resourceBundle.getString("vmsServiceReport.numOfInstallations"));
    }

    public String getPlantStartDate() {
        StringBuilder result = new StringBuilder();
        result.append(ReportUtils.formatCaption(resourceBundle.getString("vmsServiceReport.plantStartDate")));

        if (vmsInstance.getPlantStartDate() != null) {
            result.append(ExtendedStringUtils.convertLocalDate(vmsInstance.getPlantStartDate()));
        }
        return result.toString();
    }

    public String getCompressorHours() {
        StringBuilder result = new StringBuilder();
        result.append(ReportUtils.formatCaption(resourceBundle.getString("vmsServiceReport.compressorHours")));

        // With a visit, only its actual hours are shown, and a null value leaves the field blank
        // rather than falling back. Without a visit, the instance's default hours are shown, gated
        // on its initial hours being non-null.
        if (visit != null) {
            if (visit.getActualCompressorRunningHours() != null) {
                result.append(StringUtils.convertInteger(visit.getActualCompressorRunningHours()));
            }
        } else {
            if (vmsInstance.getInitialCompressorRunningHours() != null) {
                result.append(StringUtils.convertInteger(vmsInstance.getDefaultCompressorRunningHours()));
            }
        }

        return result.toString();
    }

    public String getVacuumPumpHours() {
        StringBuilder result = new StringBuilder();
        result.append(ReportUtils.formatCaption(resourceBundle.getString("vmsServiceReport.vacuumPumpHours")));

        // Uses the same visit-or-instance rule as getCompressorHours, applied to the pump hours.
        if (visit != null) {
            if (visit.getActualPumpRunningHours() != null) {
                result.append(StringUtils.convertInteger(visit.getActualPumpRunningHours()));
            }
        } else {
            if (vmsInstance.getInitialPumpRunningHours() != null) {
                result.append(StringUtils.convertInteger(vmsInstance.getDefaultPumpRunningHours()));
            }
        }

        return result.toString();
    }

    public String getReducedTestDate() {
        StringBuilder result = new StringBuilder();
        result.append(ReportUtils.formatCaption(resourceBundle.getString("vmsServiceReport.reducedTestPerformed")));

        if (visit != null) {
            // A visit's date is shown only when the visit is flagged as a reduced test and also
            // has a date. A flagged visit with no date leaves the field blank.
            if (visit.isReducedTest() && visit.getReducedTestDate() != null) {
                result.append(ExtendedStringUtils.convertLocalDate(visit.getReducedTestDate()));
            }
        } else {
            if (vmsInstance.getDefaultReducedTestDate() != null) {
                result.append(ExtendedStringUtils.convertLocalDate(vmsInstance.getDefaultReducedTestDate()));
            }
        }

        return result.toString();
    }

    public String getFullTestDate() {
        StringBuilder result = new StringBuilder();
        result.append(ReportUtils.formatCaption(resourceBundle.getString("vmsServiceReport.fullTestPerformed")));

        // Uses the same rule as getReducedTestDate, with the full-test flag and dates.
        if (visit != null) {
            if (visit.isFullTest() && visit.getFullTestDate() != null) {
                result.append(ExtendedStringUtils.convertLocalDate(visit.getFullTestDate()));
            }
        } else {
            if (vmsInstance.getDefaultFullTestDate() != null) {
                result.append(ExtendedStringUtils.convertLocalDate(vmsInstance.getDefaultFullTestDate()));
            }
        }

        return result.toString();
    }

    public String getSerialNumber() {
        StringBuilder result = new StringBuilder();
        result.append(ReportUtils.formatCaption(resourceBundle.getString("vmsSummaryReport.serialNumber")));

        if (vmsInstance.getSerialNumber() != null) {
            result.append(vmsInstance.getSerialNumber());
        }

        return result.toString();
    }

    public String getMilkingCowsCount() {
        StringBuilder result = new StringBuilder();
        result.append(ReportUtils.formatCaption(resourceBundle
                .getString("vmsSummaryReport.milkingCowsCount")));
        if (vmsInstance.getMilkingCowsCount() != null) {
            result.append(StringUtils.convertInteger(vmsInstance.getMilkingCowsCount()));
        }
        return result.toString();
    }

    public String getSupportContractType() {
        StringBuilder result = new StringBuilder();
        VmsSupportContractType supportContractType = vmsInstance.getSupportContractType();
        // Unlike the other captioned getters, the caption is left out too when there is no
        // contract type or its name is empty, so the result can be "".
        if (supportContractType != null && !StringUtils.isEmpty(supportContractType.getName())) {
            result.append(ReportUtils.formatCaption(resourceBundle
                    .getString("vmsSummaryReport.supportContractType")));
            result.append(supportContractType.getName());
        }
        return result.toString();
    }

    public String getInstanceModelName() {
        return vmsInstance.getInstanceName() != null ? vmsInstance.getInstanceName().toUpperCase() : "";
    }

    public String getInstanceComponentName() {
        return vmsInstance.getComponentName() != null ? vmsInstance.getComponentName() : "";
    }

    public String getInstanceSerialNumber() {
        return vmsInstance.getSerialNumber() != null ? vmsInstance.getSerialNumber() : "";
    }

    public String getInstanceSupportContract() {
        VmsSupportContractType supportContract = vmsInstance.getSupportContractType();
        // The "n/a" text is used only when the contract type itself is null. A type whose name is
        // null returns null.
        return supportContract != null ? supportContract.getName() : resourceBundle.getString("vmsSummaryReport.na");
    }

    public String getInstanceNumberOfCows() {
        return vmsInstance.getMilkingCowsCount() != null ?
                StringUtils.convertInteger(vmsInstance.getMilkingCowsCount()) : "";
    }

    public String getInstanceNumberOfMilkings() {
        return vmsInstance.getMilkingSessionsCountPerCow() != null ?
                StringUtils.convertBigDecimal(vmsInstance.getMilkingSessionsCountPerCow(), 2) : "";
    }

    /**
     * Example: 45 cows at 2.5 sessions per cow gives 112.5, which rounds half-up to 113 milkings
     * per day, and the result is 113 × AsqConstants.DAYS_PER_YEAR. If either input is missing, an
     * empty string is returned.
     */
    public String getInstanceNumberOfMilkingsPerYear() {
        final String result;
        if (vmsInstance.getMilkingCowsCount() != null && vmsInstance.getMilkingSessionsCountPerCow() != null) {
            // The multiplication uses DECIMAL64 precision. Rounding happens before scaling to a
            // year, so the yearly figure is always a whole multiple of DAYS_PER_YEAR.
            Integer milkingsPerDay = BigDecimal.valueOf(vmsInstance.getMilkingCowsCount()).
                    multiply(vmsInstance.getMilkingSessionsCountPerCow(), MathContext.DECIMAL64).
                    setScale(0, RoundingMode.HALF_UP).intValue();
            Integer milkingsPerYear = milkingsPerDay * AsqConstants.DAYS_PER_YEAR;
            result = StringUtils.convertInteger(milkingsPerYear);
        } else {
            result = "";
        }
        return result;
    }

    public String getInstanceNumberOfCleanings() {
        return vmsInstance.getCleaningSessionsCount() != null ?
                StringUtils.convertInteger(vmsInstance.getCleaningSessionsCount()) : "";
    }

    public String getInstanceFirstService() {
        // Produces "type / date", with the "vmsSummaryReport.na" text in place of each missing
        // half.
        StringBuilder result = new StringBuilder();
        VisitType type = vmsInstance.getAgreedFirstVisitType();
        if (type != null)
            result.append(type.getName(locale));
        else
            result.append(resourceBundle.getString("vmsSummaryReport.na"));
        result.append(" / ");
        if (vmsInstance.getAgreedFirstServiceDate() != null)
            result.append(ExtendedStringUtils.convertLocalDate(vmsInstance.getAgreedFirstServiceDate()));
        else
            result.append(resourceBundle.getString("vmsSummaryReport.na"));
        return result.toString();
    }

    public String getInstanceRunningHours() {
        // Combines getCompressorHours and getVacuumPumpHours values without their captions,
        // separated by "; ". The separator is always appended, so two blank values give just "; ".
        StringBuilder result = new StringBuilder();
        if (visit != null) {
            if (visit.getActualCompressorRunningHours() != null) {
                result.append(StringUtils.convertInteger(visit.getActualCompressorRunningHours()));
            }
        } else {
            if (vmsInstance.getInitialCompressorRunningHours() != null) {
                result.append(StringUtils.convertInteger(vmsInstance.getDefaultCompressorRunningHours()));
            }
        }
        result.append("; ");
        if (visit != null) {
            if (visit.getActualPumpRunningHours() != null) {
                result.append(StringUtils.convertInteger(visit.getActualPumpRunningHours()));
            }
        } else {
            if (vmsInstance.getInitialPumpRunningHours() != null) {
                result.append(StringUtils.convertInteger(vmsInstance.getDefaultPumpRunningHours()));
            }
        }
        return result.toString();
    }

    public String getInstanceTestDates() {
        // Gives the reduced and full test dates separated by "; ", using the same
        // visit-or-instance rules as the captioned test-date getters.
        StringBuilder result = new StringBuilder();
        if (visit != null) {
            if (visit.isReducedTest() && visit.getReducedTestDate() != null) {
                result.append(ExtendedStringUtils.convertLocalDate(visit.getReducedTestDate()));
            }
        } else {
            if (vmsInstance.getDefaultReducedTestDate() != null) {
                result.append(ExtendedStringUtils.convertLocalDate(vmsInstance.getDefaultReducedTestDate()));
            }
        }
        result.append("; ");
        if (visit != null) {
            if (visit.isFullTest() && visit.getFullTestDate() != null) {
                result.append(ExtendedStringUtils.convertLocalDate(visit.getFullTestDate()));
            }
        } else {
            if (vmsInstance.getDefaultFullTestDate() != null) {
                result.append(ExtendedStringUtils.convertLocalDate(vmsInstance.getDefaultFullTestDate()));
            }
        }
        return result.toString();
    }

    public String getInstancePlantStartDate() {
        // Unlike getPlantStartDate, a missing date gives the "n/a" text instead of nothing.
        return vmsInstance.getPlantStartDate() != null ?
                ExtendedStringUtils.convertLocalDate(vmsInstance.getPlantStartDate()) :
                resourceBundle.getString("vmsSummaryReport.na");
    }


}
