/*
 * Gives each asset edit pane attribute (buttons, fields and special cases) a distinct integer.
 * Each constant after NONE takes the value of the constant named in its argument plus one, so the
 * values run 0, 1, 2 and so on in declaration order, ending at 17 for
 * CARTRIDGES_DELIVERY_FIRST_CHECKBOX. A static check then confirms that no two constants share a
 * value.
 */
package com.bralador.asq.client.ui.controller;

import java.util.HashSet;
import java.util.Set;

/**
 * Defines predefined assetEditPane attribute names.
 *
 */
public enum AssetEditPaneAttributeEnum {

    //buttons
    NONE(0),
    /**
     * Each constant must name the one declared just before it. Naming the same predecessor twice
     * would give two constants the same value.
     */
    ADD_BUTTON(NONE),
    REMOVE_BUTTON(ADD_BUTTON),

    //fields
    COUNT_FIELD_LABEL(REMOVE_BUTTON),
    COUNT_FIELD(COUNT_FIELD_LABEL),
    SERVICE_LINK(COUNT_FIELD),
    SUPPLEMENTARY_COUNT_FIELD_LABEL(SERVICE_LINK),
    SUPPLEMENTARY_COUNT_FIELD(SUPPLEMENTARY_COUNT_FIELD_LABEL),
    CONSUMPTION(SUPPLEMENTARY_COUNT_FIELD),
    UNITS_OF_MEASURE(CONSUMPTION),
    CALENDAR(UNITS_OF_MEASURE),
    ARTICLE_NUMBER(CALENDAR),
    FIRST_DELIVERY_DATE(ARTICLE_NUMBER),

    // Section for specific situations
    OLG(FIRST_DELIVERY_DATE),
    COMPONENT_NAME(OLG),
    ADD_CHILD_BUTTON(COMPONENT_NAME),
    REMOVE_CHILD_BUTTON(ADD_CHILD_BUTTON),
    CARTRIDGES_DELIVERY_FIRST_CHECKBOX(REMOVE_CHILD_BUTTON),
    
    /**
     * New constants go before this semicolon and should chain to
     * CARTRIDGES_DELIVERY_FIRST_CHECKBOX, which would give the next value 18.
     */
    ;
    

    private final int value;

    static {
        //check unique values
        Set<Integer> values = new HashSet<>();
        for (AssetEditPaneAttributeEnum button : AssetEditPaneAttributeEnum.values()) {
            values.add(button.value);
        }
        // Assertions are disabled by default, so a duplicate value is only reported when the JVM
        // runs with assertions enabled.
        assert values.size() == AssetEditPaneAttributeEnum.values().length;
    }

    private AssetEditPaneAttributeEnum(int value) {
        this.value = value;
    }

    private AssetEditPaneAttributeEnum(AssetEditPaneAttributeEnum preceding) {
        this.value = preceding.getValue() + 1;
    }

    public int getValue() {
        return value;
    }
}
