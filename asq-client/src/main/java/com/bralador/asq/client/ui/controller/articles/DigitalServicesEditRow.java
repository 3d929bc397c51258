/*
 * Adapts the additional-service row for the digital services of a milking quotation. Name, number,
 * price and short name become read-only, the discount and interest toggles are hidden, and the
 * frequency unit is fixed. A row whose stored quantity is zero is prefilled with the quotation's
 * milking unit count. isInputValid replaces the parent checks with its own checks on quantity,
 * first delivery date and interval.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;

public class DigitalServicesEditRow extends AdditionalServiceEditRow {

    /**
     * A stored quantity equal to EMPTY_VALUE counts as not entered; PRECISION is the number of
     * decimals used to show the milking unit count.
     */
    public static final long EMPTY_VALUE = 0L;
    public static final int PRECISION = 0;

    public DigitalServicesEditRow(DigitalServicesEditPane parentPane) {
        super(parentPane);

        // Unbinding detaches the disable state from the row's readOnly flag; editing is then
        // blocked through setEditable instead.
        articleName.disableProperty().unbind();
        articleNumber.disableProperty().unbind();
        articlePrice.disableProperty().unbind();
        shortName.disableProperty().unbind();

        articleName.setEditable(false);
        articleNumber.setEditable(false);
        articlePrice.setEditable(false);
        shortName.setEditable(false);

        applyDiscount.setVisible(false);
        applyInterest.setVisible(false);

        // The frequency unit combo is detached the same way but disabled outright.
        comboFrequencyUnit.disableProperty().unbind();
        comboFrequencyUnit.setDisable(true);
    }

    @Override
    public String getSceneFile() {
        return "fxml/articles/digitalServicesEditRow.fxml";
    }

    @Override
    public void fillDetails() {
        super.fillDetails();
        // Only a zero quantity is replaced in the field by the milking unit count, so a quantity
        // the user entered is kept.
        if ((asset != null) && (asset.getArticleQuantity() == EMPTY_VALUE)) {
            articleQuantity.setText(StringUtils.convertBigDecimal(getCountMilkingUnit(), PRECISION));
        }
    }

    @Override
    protected String getEntityTypeName() {
        return "DigitalService";
    }

    @Override
    public boolean isInputValid() {
        boolean result = true;

        // The parent validation is not called, and the message list is cleared so only this row's
        // current errors remain.
        errorMessages.clear();

        try {
            // Zero is accepted; a null or negative quantity adds the error without touching the
            // asset, and non-numeric text is reset to 0 in the field.
            if (articleQuantity.getText() != null && Long.parseLong(articleQuantity.getText()) >= 0) {
                asset.setArticleQuantity(Long.valueOf(articleQuantity.getText()));
            } else {
                errorMessages.add("AdditionalArticlesEditPane.error.articleQuantity");
                result = false;
            }
        } catch (NumberFormatException e) {
            articleQuantity.setText("0");
            errorMessages.add("AdditionalArticlesEditPane.error.articleQuantity");
            result = false;
        }

        if (firstDeliveryDateField.getValue() == null) {
            errorMessages.add("AdditionalServiceEditRow.error.firstDeliveryDate.mandatory");
            result = false;
        } else {
            asset.setDeliveryDate(firstDeliveryDateField.getValue());
        }

        // An interval is required only when the selected frequency unit's instance has an id; the
        // interval must then be non-blank and not zero.
        if ((comboFrequencyUnit.getSelectedItem().getInstance().getId() != null)
                && (StringUtils.isEmpty(txtDeliveryInterval.getText()) || Long.parseLong(txtDeliveryInterval.getText()) == 0L)) {
            errorMessages.add("AdditionalServiceEditRow.error.deliveryInterval.nonZero");
            result = false;
        }

        return result;
    }

    private BigDecimal getCountMilkingUnit() {
        MilkingQuotation milking = (MilkingQuotation) asset.getQuotation();
        // The count is read from a quotation parameter by name, and a missing parameter yields
        // zero.
        BigDecimal countMilkingUnit = milking.getParameterValue("Param Number Of Milking Units");
        return countMilkingUnit != null ? countMilkingUnit : BigDecimal.ZERO;
    }
}
