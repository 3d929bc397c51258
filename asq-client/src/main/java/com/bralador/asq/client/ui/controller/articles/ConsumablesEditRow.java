/*
 * Edits one consumable line of a quotation, adding a delivery interval in days and a first
 * delivery date to the shared additional-article row. A change to either field calls updateTotals,
 * unless values are being set programmatically. getTotalQuantity turns the per-delivery quantity
 * into a quantity for the whole contract period. isInputValid copies the fields into the asset,
 * and isPersisted compares them with the stored entity. fillDetails either loads an existing
 * entity or prepares a new one with a default delivery date.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.ui.component.AsqDateFieldControl;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ConsumablesEditRow extends AbstractAdditionalArticlesEditRow {

    @FXML
    protected TextField deliveryInterval;

    @FXML
    protected AsqDateFieldControl deliveryDate;

    public ConsumablesEditRow(AbstractAdditionalArticlesEditPane parentPane) {
        super(parentPane);
        // Both fields follow the inherited readOnly property for as long as the row exists.
        deliveryDate.disableProperty().bind(readOnly);
        deliveryInterval.disableProperty().bind(readOnly);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // The date can only be picked, not typed, and the control's default style classes are
        // removed.
        deliveryDate.getDateField().setEditable(false);
        deliveryDate.getStyleClass().clear();

        // settingValues suppresses recalculation while the row fills its own fields; the interval
        // text is not stored in the asset here, only later in isInputValid.
        weak.addChangeListener(deliveryInterval.textProperty(), (ObservableValue<? extends String> ov, String oldValue, String newValue) -> {
            if (settingValues) {
                return;
            }
            // Recalculates only on a real change; equal values, including two nulls, are ignored.
            if ((oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals(newValue))) {
                updateTotals();
            }
        });

        weak.addChangeListener(deliveryDate.valueProperty(), (ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) -> {
            if (settingValues) {
                return;
            }
            if ((oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals(newValue))) {
                // The date is copied into the asset immediately, whereas the interval waits for
                // isInputValid.
                asset.setDeliveryDate(newValue);
                updateTotals();
            }
        });

        // Typed input is limited to digits and at most ten characters, and failing either test
        // consumes the key; ten digits, at most 9999999999, always fit in a long.
        deliveryInterval.addEventFilter(KeyEvent.KEY_TYPED, (KeyEvent e) -> {
            if (deliveryInterval.getText().length() >= 10) {
                e.consume();
            }
            if (!e.getCharacter().matches("[0-9]")) {
                e.consume();
            }});
    }

    @Override
    public void disposeReferences() {
        super.disposeReferences();
        // After this, the row must not be used again, because the listeners and methods here
        // dereference these controls.
        deliveryInterval = null;
        deliveryDate = null;
    }

    @Override
    public String getSceneFile() {
        return "fxml/articles/additionalConsumablesEditRow.fxml";
    }

    @Override
    public boolean isInputValid() {
        // Starts from the parent's verdict and can only turn it false; a blank interval leaves the
        // asset's earlier interval in place rather than clearing it.
        boolean result = super.isInputValid();
        try {
            if(!StringUtils.isEmpty(deliveryInterval.getText())){
                asset.setDeliveryInterval(Long.valueOf(deliveryInterval.getText()));
            }
            asset.setDeliveryDate(deliveryDate.getValue());
        } catch (NumberFormatException e) {
            asset.setDeliveryInterval(null);
            deliveryInterval.setText("");
            errorMessages.add("AdditionalArticlesEditPane.error.deliveryInterval");
            result = false;
        }
        return result;
    }

    @Override
    public boolean isPersisted() {
        if (!super.isPersisted()) {
            return false;
        }

        boolean result = true;
        AdditionalArticle entity = asset.getEntity();
        try {
            // Any difference marks the row unsaved: a stored null interval with text in the field,
            // a stored interval not equal to the parsed text, or a stored date whose formatted
            // text differs from the field. A blank field against a stored interval makes
            // Long.valueOf throw, which also counts as unsaved.
            if ((entity.getDeliveryInterval() == null && !StringUtils.isEmpty(deliveryInterval.getText()))
                    || (entity.getDeliveryInterval() != null && !entity.getDeliveryInterval().equals(Long.valueOf(deliveryInterval.getText())))
                    || !ExtendedStringUtils.convertDate(entity.getDeliveryDate()).equals(deliveryDate.getText()) ) {
                result = false;
            }
        } catch (NumberFormatException e) {
            result = false;
        }
        return result;
    }

    @Override
    public void fillDetails() {
        super.fillDetails();
        // An existing entity shows its stored interval and date; a new row instead gets its entity
        // type looked up by name and a default delivery date.
        if (asset.getEntity() != null) {
            if (asset.getDeliveryInterval() != null) {
                deliveryInterval.setText(asset.getDeliveryInterval().toString());
            }
            if (asset.getDeliveryDate() != null) {
                deliveryDate.setValue(asset.getDeliveryDate());
            }
        } else {
            try {
                EntityType entityType = entityTypeService.getEntityTypeByType(getEntityTypeName());
                asset.setEntityType(entityType);
            } catch (ServiceException e) {
                // A failed lookup is only logged, and the asset's entity type is left as it was.
                log.error(e.getMessage(), e);
            }

            QuotationModel quotation = asset.getQuotation();
            boolean isVoluntary = false;
            // Only milking quotations can be voluntary; for those, the contract start date comes
            // from the VMS instances instead of the quotation.
            if (quotation instanceof MilkingQuotation) {
                isVoluntary = ((MilkingQuotation) quotation).isVoluntary();
            }
            LocalDate contractStartDate;
            if (!isVoluntary) {
                contractStartDate = quotation.getContractStartDate();
            } else {
                contractStartDate = Utils.getVmsContractStartDate(quotation.getVmsInstances());
            }

            // Without a contract start date, the default falls back to today.
            if (contractStartDate != null) {
                deliveryDate.setValue(contractStartDate);
            } else {
                deliveryDate.setValue(LocalDate.now());
            }
            // The chosen default is written to the asset directly, so a new article has a date
            // even if the field is never touched.
            asset.setDeliveryDate(deliveryDate.getValue());
        }
        // Autocomplete, the article-number listener and the first totals calculation run after the
        // fields are filled, in both branches.
        initAutoComplete();
        initChangeListenerForCheckArticleNumber();
        updateTotals();
    }

    @Override
    protected Long getTotalQuantity(Long currentQuantity) {
        // Without a positive interval or a contract end date, the quantity comes back unchanged.
        Long totalQuantity = currentQuantity;
        Long currentInterval = null;
        try {
            // A zero, negative or non-numeric interval leaves currentInterval null; the parse
            // failure is only logged at debug level.
            if (deliveryInterval.getText() != null && Long.parseLong(deliveryInterval.getText()) > 0) {
                currentInterval = Long.valueOf(deliveryInterval.getText());
            }
        } catch (NumberFormatException e) {
            log.debug("getTotalQuantity() Cannot parse currentInterval value: {}", deliveryInterval.getText());
        }
        if (currentInterval != null && currentInterval > 0) {
            QuotationModel quotation = asset.getQuotation();
            boolean isVoluntary = false;
            if (quotation instanceof MilkingQuotation) {
                isVoluntary = ((MilkingQuotation) quotation).isVoluntary();
            }
            LocalDate contractEndDate;
            if (!isVoluntary) {
                // Voluntary milking quotations take the end date from the VMS instances, as
                // fillDetails does for the start date.
                contractEndDate = quotation.getContractEndDate();
            } else {
                contractEndDate = Utils.getVmsContractEndDate(quotation.getVmsInstances());
            }

            if (contractEndDate != null) {
                LocalDate firstDeliveryDate = deliveryDate.getValue();
                // Deliveries are the days from the first delivery date to the contract end,
                // divided by the interval and rounded up. Example: 100 days with an interval of 30
                // gives 3.33, rounded up to 4 deliveries, so a quantity of 5 per delivery totals
                // 20.
                BigDecimal days = new BigDecimal(TemporalUtils.daysBetween(firstDeliveryDate, contractEndDate));
                totalQuantity = days.divide(BigDecimal.valueOf(currentInterval), MathContext.DECIMAL64)
                        .setScale(0, RoundingMode.UP).longValue();
                totalQuantity = totalQuantity * currentQuantity;
            }
        }
        return totalQuantity;
    }

    @Override
    protected String getEntityTypeName() {
        return "Consumable";
    }

    /**
     * This row has nothing extra to refresh; its totals are recalculated by the field listeners.
     */
    @Override
    public void refresh() {
    }
}
