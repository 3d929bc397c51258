/*
 * Extends the row contract for part rows that also expose their total price, price text and
 * currency name.
 */
package com.bralador.asq.client.ui.controller.sfc;

import java.math.BigDecimal;

import javafx.scene.text.Text;

public interface SfcPartEditRowControl extends SfcEditRowControl {

        BigDecimal getTotalPrice();

        Text getTxtPrice();

        String getCurrencyName();
}
