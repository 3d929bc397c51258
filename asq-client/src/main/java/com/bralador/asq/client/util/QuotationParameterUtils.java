/*
 * Adds an Argument to a Quotation when a named parameter matches a Param, and checks that a
 * QuotationModel holds the inputs needed for milking calculations. The four-argument overload
 * takes the Param's own measurement unit and passes it to the five-argument one, which does the
 * match and fills the new argument. The check reads values by fixed parameter names, and the
 * required set depends on whether the quotation is voluntary.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.database.entities.Argument;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.database.entities.Quotation;

import java.math.BigDecimal;

/**
 * Utility class for quotation parameter utilities.
 */
public class QuotationParameterUtils {

    /**
     * {@link QuotationParameterUtils} constructor..
     */
    private QuotationParameterUtils() {
    }

    /**
     * Fill {@link Argument} for {@link Quotation} value.
     *
     * @param quotation  {@link Quotation}
     * @param param      target Argument {@link Param}
     * @param paramName  param name to check
     * @param paramValue new param value
     */
    public static void fillArgumentValue(Quotation quotation, Param param, String paramName, BigDecimal paramValue) {
        // Takes the Param's default unit; callers who need another unit call the five-argument
        // overload directly.
        MeasurementUnit paramMeasurementUnit = param.getParamMeasurementUnit();
        fillArgumentValue(quotation, param, paramName, paramValue, paramMeasurementUnit);
    }


    /**
     * Fill {@link Argument} for {@link Quotation} value using custom measurement unit.
     *
     * @param quotation  {@link Quotation}
     * @param param      target Argument {@link Param}
     * @param paramName  param name to check
     * @param paramValue new param value
     */
    public static void fillArgumentValue(Quotation quotation, Param param, String paramName, BigDecimal paramValue, MeasurementUnit paramMeasurementUnit) {
        // When Utils.isInstanceKeyFound reports no match for this name and param id, the quotation
        // is left unchanged.
        if (Utils.isInstanceKeyFound(paramName, param.getParamId())) {
            Argument argument = quotation.addArgument();
            // The argument holds the Param object and also its raw id and the parent quotation id,
            // together with the value and the unit.
            argument.setArgumentParentQuotationId(quotation.getId());
            argument.setParam(param);
            argument.setArgumentParamId(param.getParamId());
            argument.setArgumentDatum(paramValue);
            argument.setArgumentMeasurementUnit(paramMeasurementUnit);
        }
    }

    /**
     * Checks if the {@link QuotationModel} has filled milking parameter (CMS or VMS) or not.
     *
     * @param quotation {@link QuotationModel} quotation to be checked
     * @return true is if it has the milking parameters filled otherwise false
     */
    public static boolean isValidMilkingQuotationByMilkingParameter(QuotationModel quotation) {
        // Both herd inputs, milking cows and milking units, are needed for either system; a null
        // from getParameterValue counts as not filled.
        boolean isValidMilkingParam = quotation.getParameterValue("Param Number Of Milking Cows") != null &&
                quotation.getParameterValue("Param Number Of Milking Units") != null;

        // Voluntary quotations need pump hours per day, compressor hours per year and daily
        // cleaning sessions. Other quotations need milking sessions and cows milked per hour
        // instead. For example, a voluntary quotation that lacks only "Param Number Of Milking
        // Sessions" still passes.
        if (quotation.isVoluntary()) {
            return isValidMilkingParam && quotation.getParameterValue("Param VMS Pump running hours per day") != null &&
                    quotation.getParameterValue("Param VMS Compressor running hours per year") != null &&
                    quotation.getParameterValue("Param Number of Daily Cleaning Sessions") != null;
        }

        return isValidMilkingParam && quotation.getParameterValue("Param Number Of Milking Sessions") != null
                && quotation.getParameterValue("Param Number Of Cows Milked In Hour") != null;
    }
}
