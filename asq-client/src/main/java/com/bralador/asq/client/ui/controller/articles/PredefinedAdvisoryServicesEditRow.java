/*
 * Shows one grid row for a predefined technical advisory service, where name, number, price and
 * short name are shown read-only and only quantity and delivery scheduling are edited.
 * isInputValid checks quantity, first delivery date and the interval against the chosen frequency
 * unit, and it writes the quantity and date into the asset when they are valid.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.utils.StringUtils;

/**
 * Row for predefined Advisory Technical Services edit grid.
 */
public class PredefinedAdvisoryServicesEditRow extends AdditionalServiceEditRow {

    public PredefinedAdvisoryServicesEditRow(PredefinedAdvisoryServicesEditPane parentPane) {
        super(parentPane);

        // Releases any binding on the disabled state so these fields can be made non-editable
        // instead.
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
    }

    @Override
    public String getSceneFile() {
        return "fxml/articles/predefinedServicesEditRow.fxml";
    }


    @Override
    protected String getEntityTypeName() {
        return "AdvisoryTechnicalService";
    }


    /**
     * Validates quantity, first delivery date and delivery interval, storing valid values in the asset.
     */
    @Override
    public boolean isInputValid() {
        // All three checks always run, so one call can collect several error keys; result stays
        // true only if none fails.
        boolean result = true;
        errorMessages.clear();
        /** Validate delivery quantity. */
        try {
            // Null text or a negative number fails; text that is not a number throws, and the
            // field is then reset to "0".
            if ((articleQuantity.getText() != null) && (Long.parseLong(articleQuantity.getText()) >= 0)) {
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
        /** Validate first delivery date. */
        if (firstDeliveryDateField.getValue() == null) {
            // No date is chosen here; the asset's delivery date keeps its earlier value.
            errorMessages.add("AdditionalServiceEditRow.error.firstDeliveryDate.mandatory");
            result = false;
        } else {
            asset.setDeliveryDate(firstDeliveryDateField.getValue());
        }
        /** Validate delivery interval. */
        Long deliveryInterval = StringUtils.parseLong(txtDeliveryInterval.getText());
        // The interval is checked only when the selected frequency unit has an id: with a unit
        // chosen, an empty, unparseable or "0" interval fails, and with no unit any interval
        // passes. The interval is not stored in the asset here.
        if ((comboFrequencyUnit.getSelectedItem().getInstance().getId() != null) &&
                (deliveryInterval == null || deliveryInterval == 0L)) { // a frequency unit is selected, so interval must be nonzero
            errorMessages.add("AdditionalServiceEditRow.error.deliveryInterval.nonZero");
            result = false;
        }
        return result;
    }


}
