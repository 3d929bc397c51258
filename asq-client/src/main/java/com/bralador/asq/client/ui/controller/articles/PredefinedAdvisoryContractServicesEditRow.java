/*
 * Shows one grid row for a predefined advisory contract service whose name, number and price are
 * fixed and whose quantity is the main input. The delivery scheduling, short name, discount and
 * interest controls inherited from AdditionalServiceEditRow are hidden. initialize recomputes the
 * total price as price times quantity whenever the quantity text changes, and it adds key filters
 * that limit what can be typed. isInputValid parses the quantity into the asset. The visit field
 * stays hidden until getOnFarmVisitStringProperty reveals it and hands out its text property.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

import lombok.extern.slf4j.Slf4j;

/**
 * Row for predefined Advisory Contract Services edit grid.
 */
@Slf4j
public class PredefinedAdvisoryContractServicesEditRow extends AdditionalServiceEditRow {

    @FXML
    protected TextField txtArticleVisit;

    @FXML
    protected TextField articleVisit;

    public PredefinedAdvisoryContractServicesEditRow(PredefinedAdvisoryContractServicesEditPane parentPane) {
        super(parentPane);
        // The visit field follows the row's readOnly property, while the next four lines release
        // any binding on the disabled state of name, number, price and short name so they can be
        // made non-editable instead.
        articleVisit.disableProperty().bind(readOnly);
        articleName.disableProperty().unbind();
        articleNumber.disableProperty().unbind();
        articlePrice.disableProperty().unbind();
        shortName.disableProperty().unbind();
        articleName.setEditable(false);
        articleNumber.setEditable(false);
        articlePrice.setEditable(false);
        articleVisit.setEditable(false);
        // Hides the scheduling, short name, discount, interest and visit controls that this kind
        // of row does not use.
        txtDeliveryInterval.setVisible(false);
        txtTotalQuantity.setVisible(false);
        comboFrequencyUnit.setVisible(false);
        firstDeliveryDateField.setVisible(false);
        shortName.setVisible(false);
        applyDiscount.setVisible(false);
        applyInterest.setVisible(false);
        txtArticleVisit.setVisible(false);
        articleVisit.setVisible(false);
    }

    @Override
    public String getSceneFile() {
        return "fxml/articles/predefinedContractServicesEditRow.fxml";
    }


    @Override
    protected String getEntityTypeName() {
        return "AdvisoryContractService";
    }


    /**
     * Validates the quantity and stores it in the asset.
     */
    @Override
    public boolean isInputValid() {
        boolean result = true;
        // Clearing first keeps messages from an earlier call from piling up.
        errorMessages.clear();
        /** Validate delivery quantity. */
        try {
            // Null text or a negative number such as "-3" is rejected, while "12" stores 12L in
            // the asset; text that is not a number, such as "abc", throws and lands in the catch
            // below.
            if (articleQuantity.getText() != null && Long.parseLong(articleQuantity.getText()) >= 0) {
                asset.setArticleQuantity(Long.valueOf(articleQuantity.getText()));
            } else {
                errorMessages.add("AdditionalArticlesEditPane.error.articleQuantity");
                result = false;
            }
        } catch (NumberFormatException exception) {
            // Resetting the text to "0" fires the quantity listener, so the total is recomputed
            // unless settingValues is set.
            articleQuantity.setText("0");
            errorMessages.add("AdditionalArticlesEditPane.error.articleQuantity");
            result = false;
        }
        return result;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        txtPriceCurrency.setText(Utils.getActiveCurrencyName());
        txtTotalPrice.setText("");
        weak = new WeakAdapter();
        weak.addChangeListener(articleQuantity.textProperty(), (observable, oldValue, newValue) -> {
            // Skips recalculation while settingValues is set.
            if (settingValues) {
                return;
            }
            // Recalculates only on a real change; null to "" counts as a change, but the same text
            // set twice does not.
            if ((oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals(newValue))) {
                updateTotals();
            }
        });

        // Consuming the event drops the typed character once the field holds 10 characters or when
        // the character is not a digit, so keyboard input stays a non-negative whole number that
        // fits in a long.
        articleQuantity.addEventFilter(KeyEvent.KEY_TYPED, (event) -> {
            if (articleQuantity.getText().length() >= 10) {
                event.consume();
            }
            if (!event.getCharacter().matches("[0-9]")) {
                event.consume();
            }
        });
        // Price input also allows '.' and ',' as decimal separators, with the same 10-character
        // limit.
        articlePrice.addEventFilter(KeyEvent.KEY_TYPED, (KeyEvent event) -> {
            if (articlePrice.getText().length() >= 10) {
                event.consume();
            }
            if (!event.getCharacter().matches("[0-9.,]")) {
                event.consume();
            }
        });

        articleVisit.addEventFilter(KeyEvent.KEY_TYPED, (event) -> {
            if (articleVisit.getText().length() >= 10) {
                event.consume();
            }
            if (!event.getCharacter().matches("[0-9]")) {
                event.consume();
            }
        });
    }

    @Override
    protected void updateTotals() {
        // Both start at zero, so an empty, unparseable or non-positive input gives a total of 0.
        Long currentQuantity = 0l;
        BigDecimal currentPrice = BigDecimal.ZERO;
        try {
            if (articleQuantity.getText() != null) {
                Long articleQuantityValue = Long.valueOf(articleQuantity.getText());
                // A quantity of 0 or below leaves currentQuantity at 0.
                if (articleQuantityValue > 0) {
                    currentQuantity = articleQuantityValue;
                }
            }
        } catch (NumberFormatException exc) {
            log.debug("updateTotals() Cannot parse articleQuantity value: {}", articleQuantity.getText());
        }

        try {
            BigDecimal price = StringUtils.parseBigDecimal(articlePrice.getText());
            // A positive price is rounded to two decimals half up, so 12.345 becomes 12.35.
            if (articlePrice.getText() != null && price != null && price.compareTo(BigDecimal.ZERO) > 0) {
                currentPrice = price.setScale(2, RoundingMode.HALF_UP);
            }
        } catch (NumberFormatException exc) {
            log.debug("updateTotals() Cannot parse articlePrice value: {}", articlePrice.getText());
        }

        // With price 12.35 and quantity 3 the product is 37.05; DECIMAL64 caps the product at 16
        // significant digits before it is scaled back to two decimals.
        BigDecimal totalPrice = currentPrice
                .multiply(BigDecimal.valueOf(currentQuantity), MathContext.DECIMAL64)
                .setScale(2, RoundingMode.HALF_UP);
        txtTotalPrice.setText(ExtendedStringUtils.formatActiveCurrencySum(totalPrice));
    }

    public StringProperty getOnFarmVisitStringProperty() {
        // Every call shows the visit label and field and makes the field editable, besides
        // returning its text property.
        txtArticleVisit.setVisible(true);
        articleVisit.setVisible(true);
        articleVisit.setEditable(true);
        return articleVisit.textProperty();
    }

    public StringProperty getMilkingPerformanceScanStringProperty() {
        // Binding to this property drives the quantity field, and through its listener the total
        // price.
        return articleQuantity.textProperty();
    }
}
