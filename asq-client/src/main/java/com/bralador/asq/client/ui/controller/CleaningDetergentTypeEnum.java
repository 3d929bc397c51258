/*
 * Sorts a quotation detergent into one of four cleaning slots: first alkaline, second alkaline,
 * acid and sanitizer. Each slot has a sequential integer value and maps back to a usage code.
 * getEnum picks the slot from the detergent's consumable type, and for combined products also from
 * the quotation's usage code. Alkaline detergents are split into first or second by their order
 * number, and the rule for that split depends on whether the cleaning is for milking.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.enumeration.DetergentUsageTypeEnum;
import com.bralador.asq.database.entities.QuotationDetergent;

public enum CleaningDetergentTypeEnum {

    ALKALINE(0),      
    /**
     * Each constant's value is one more than the constant it names, so the values are ALKALINE 0,
     * SECOND_ALKALINE 1, ACID 2 and SANITIZER 3.
     */
    SECOND_ALKALINE(ALKALINE),       
    ACID(SECOND_ALKALINE),
    SANITIZER(ACID);

    private final int value;

    CleaningDetergentTypeEnum(final int value) {
        this.value = value;
    }
    
    /**
     * Reading preceding.getValue() here works because enum constants are built in declaration
     * order, so the preceding constant is always already set up.
     */
    CleaningDetergentTypeEnum(final CleaningDetergentTypeEnum preceding) {
        this.value = preceding.getValue() + 1;
    }
    
    public int getValue() {
        return value;
    }
    
    /**
     * Both alkaline slots fold into the single ALKALINE usage code, so this mapping cannot tell
     * the first alkaline slot from the second.
     */
    public DetergentUsageTypeEnum getUsageCode() {
        switch (this) {
            case ALKALINE:
            case SECOND_ALKALINE:
                return DetergentUsageTypeEnum.ALKALINE;
            case ACID:
                return DetergentUsageTypeEnum.ACID;
            case SANITIZER:
                return DetergentUsageTypeEnum.SANITIZER;
            default:
                throw new IllegalStateException("Invalid Cleaning Detergent type!");
        }
    }
    
    public static CleaningDetergentTypeEnum getEnum(QuotationDetergent quoteDetergent, boolean isMilking) {
        // When the detergent's consumable type code maps to no ConsumableTypeEnum, the method
        // skips the switch and returns null.
        ConsumableTypeEnum consumableType = ConsumableTypeEnum.getEnum(quoteDetergent.getDetergent().getConsumableType());
        if (consumableType != null) {
            // Only the two combined consumable types read the usage code. If a combined type's
            // usage code matches neither of its cases, control breaks out and the method returns
            // null.
            DetergentUsageTypeEnum usageCode = quoteDetergent.getUsageTypeCode();
            switch (consumableType) {
                case ALKALINE:
                    return defineAlkalineType(quoteDetergent, isMilking);
                case ACID:
                    return ACID;
                case SANITIZER:
                    return SANITIZER;
                case ALKALINE_SANITIZER:
                    switch (usageCode) {
                        case ALKALINE:
                            return defineAlkalineType(quoteDetergent, isMilking);
                        case SANITIZER:
                            return SANITIZER;
                    }
                    break;
                case ACID_SANITIZER:
                    switch (usageCode) {
                        case SANITIZER:
                            return SANITIZER;
                        case ACID:
                            return ACID;
                    }
                    break;
            }
        }
        return null;
    }
    
    private static CleaningDetergentTypeEnum defineAlkalineType(QuotationDetergent quoteDetergent, boolean isMilking) {
        // The first alkaline slot is order number 1 when milking and order number 0 otherwise, and
        // every other order number gives SECOND_ALKALINE. So order number 1 outside milking yields
        // SECOND_ALKALINE.
        if(isMilking){
            return quoteDetergent.getOrdnum().intValue() == 1 ? ALKALINE : SECOND_ALKALINE;
        } else {
            return quoteDetergent.getOrdnum().intValue() == 0 ? ALKALINE : SECOND_ALKALINE;
        }
    }
}
