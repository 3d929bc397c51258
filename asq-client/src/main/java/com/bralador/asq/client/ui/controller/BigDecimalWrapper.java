package com.bralador.asq.client.ui.controller;

import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;

/**
 * Wrapper class supporting sort and display for consumables unit prices.
 *
 */
public class BigDecimalWrapper {

    private final BigDecimal value;

    public BigDecimalWrapper(BigDecimal value) {
        this.value = value;
    }

    /**
     * Display text comes from StringUtils.convertBigDecimal. Sorting should use getValue instead.
     */
    @Override
    public String toString() {
        return StringUtils.convertBigDecimal(getValue());
    }

    public BigDecimal getValue() {
        return value;
    }
}
