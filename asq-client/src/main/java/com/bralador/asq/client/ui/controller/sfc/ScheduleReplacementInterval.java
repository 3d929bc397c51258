/*
 * Label item for visit numbers 1 to 12, exposed as a TranslatableEntity. The English ordinal text,
 * such as "3rd visit" or "11th visit", is built once in the constructor. Both getName variants
 * return it regardless of locale, and setName is not supported. Any number outside 1 to 12,
 * including 0 or negatives, makes the constructor throw UnsupportedOperationException.
 */
package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.database.entities.TranslatableEntity;

public class ScheduleReplacementInterval implements TranslatableEntity {
    private static final String VISIT = "visit";
    /**
     * Computed once; never changes after construction.
     */
    private String   nameVisit;
    private int      numberVisit;

    public ScheduleReplacementInterval(int numberVisit) {
        this.numberVisit = numberVisit;

        String suffixVisit = getSuffixVisit(numberVisit);
        this.nameVisit = suffixVisit + " " + VISIT;
    }

    @Override
    public void setName(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getName() {
        // The same English text is returned whatever locale a caller asks for.
        return nameVisit;
    }

    @Override
    public String getName(AsqLocale locale) {
        return nameVisit;
    }

    public int getNumberVisit() {
        return numberVisit;
    }

    /**
     *
     * @param numberVisit
     *            number
     * @return number with its ordinal suffix
     */
    private String getSuffixVisit(int numberVisit) {
        // Only 1, 2 and 3 get their own suffixes; 4 to 12 all take "th", and any other number
        // reaches the default branch and throws.
        switch (numberVisit) {
        case 1:
            return numberVisit + "st";
        case 2:
            return numberVisit + "nd";
        case 3:
            return numberVisit + "rd";
        case 4:
            return numberVisit + "th";
        case 5:
            return numberVisit + "th";
        case 6:
            return numberVisit + "th";
        case 7:
            return numberVisit + "th";
        case 8:
            return numberVisit + "th";
        case 9:
            return numberVisit + "th";
        case 10:
            return numberVisit + "th";
        case 11:
            return numberVisit + "th";
        case 12:
            return numberVisit + "th";
        default:
            throw new UnsupportedOperationException("Something is wrong. We should not get in here.");
        }
    }

}
