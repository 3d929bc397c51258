/*
 * Edits one service article row with a short name, delivery interval, frequency unit and first
 * delivery date. Listeners copy each control's edits into asset and recompute totals, but return
 * early while settingValues is true, so fillControlsWithData can load values without writing them
 * back. The frequency list is rebuilt on every fill: hour, day, month only for a "DigitalService"
 * type, and a one-time entry built from a new FrequencyUnit given only a name. New rows get
 * defaults, while existing rows restore the asset's values. Validation adds a mandatory first date
 * and a nonzero-interval rule.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingCalculator;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.ui.component.AsqDateField;
import com.bralador.asq.client.ui.component.AsqTextField;
import com.bralador.asq.client.ui.controller.TranslatableEntityWrapper;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.utils.ObjectUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

import lombok.extern.slf4j.Slf4j;

/**
 * Control to add arbitrary services and fees.
 */
@Slf4j
public class AdditionalServiceEditRow extends AbstractAdditionalArticlesEditRow {

    /**
     * Caps typed interval input at five characters, i.e. at most 99999.
     */
    protected static final int MAX_INTERVAL_INPUT_LENGTH = 5;
    private static final String DEFAULT_DELIVERY_INTERVAL = "0";

    @FXML
    protected AsqTextField shortName;
    @FXML
    protected TextField txtDeliveryInterval;
    @FXML
    protected AsqComboBoxValueControl<TranslatableEntityWrapper<FrequencyUnit>> comboFrequencyUnit;
    @FXML
    protected AsqDateField firstDeliveryDateField;

    private transient ObservableList<TranslatableEntityWrapper<FrequencyUnit>> frequencyUnitList;

    /**
     * Constructor.
     *
     * @param parentPane editor pane with a list of edit rows
     */
    public AdditionalServiceEditRow(AbstractAdditionalArticlesEditPane parentPane) {
        super(parentPane);

        // disable editing fields in read-only mode
        comboFrequencyUnit.disableProperty().bind(readOnly);
        firstDeliveryDateField.disableProperty().bind(readOnly);
        shortName.disableProperty().bind(readOnly);

        // no discounts/interests for services
        applyDiscount.setVisible(false);
        applyInterest.setVisible(false);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // Created empty here; fillControlsWithData clears and refills it.
        frequencyUnitList = FXCollections.observableList(new ArrayList<>());

        // bindings
        weak.addChangeListener(comboFrequencyUnit.selectedItemProperty(), (observable, oldValue, newValue) -> {
            if (settingValues) {
                return;
            }
            // Only a non-null selection that differs from the old one is stored, so clearing the
            // combo leaves the asset's unit unchanged.
            if (oldValue == null && newValue != null
                    || oldValue != null && !oldValue.equals(newValue) && newValue != null) {
                asset.setFrequencyUnitId(newValue.getInstance().getId());
                updateTotals();
            }
        });
        weak.addChangeListener(txtDeliveryInterval.textProperty(), (observable, oldValue, newValue) -> {
            if (settingValues) {
                return;
            }
            if (oldValue == null && newValue != null || oldValue != null && !oldValue.equals(newValue)) {
                // Empty text is stored as 0, and other text is parsed, e.g. "12" gives 12L. The
                // key filter below limits typed characters to digits.
                asset.setDeliveryInterval(StringUtils.isEmpty(newValue) ? 0L : Long.valueOf(newValue));
                updateTotals();
            }
        });
        weak.addChangeListener(firstDeliveryDateField.valueProperty(), (observable, oldValue, newValue) -> {
            if (settingValues) {
                return;
            }
            if (oldValue == null && newValue != null || oldValue != null && !oldValue.equals(newValue)) {
                asset.setDeliveryDate(newValue);
                updateTotals();
            }
        });
        weak.addChangeListener(shortName.textProperty(), (observable, oldValue, newValue) -> {
            if (settingValues) {
                return;
            }
            if (oldValue == null && newValue != null || oldValue != null && !oldValue.equals(newValue)) {
                // Unlike the other listeners this triggers no totals recalculation.
                asset.setShortName(newValue);
            }
        });
        txtDeliveryInterval.addEventFilter(KeyEvent.KEY_TYPED, e -> {
            // The two checks are independent. A key is consumed when the field already holds five
            // characters, even with text selected, or when the typed character is not a single
            // digit.
            if (txtDeliveryInterval.getText().length() >= MAX_INTERVAL_INPUT_LENGTH) {
                e.consume();
            }
            if (!e.getCharacter().matches("[0-9]")) {
                e.consume();
            }
        });
    }

    @Override
    public boolean isPersisted() {
        // Adds interval and delivery date comparisons to the superclass check. Frequency unit and
        // short name are not compared in this method.
        if (!super.isPersisted()) {
            return false;
        }

        boolean result = true;
        AdditionalArticle entity = asset.getEntity();
        // The row is dirty when the intervals differ, when a date was newly set, or when the dates
        // differ. For example, an entity with a date and an asset with none gives
        // asLocalDate(date).equals(null), which is false, so the row is dirty.
        if (!entity.getDeliveryInterval().equals(asset.getDeliveryInterval())
                || entity.getDeliveryDate() == null && asset.getDeliveryDate() != null
                || entity.getDeliveryDate() != null
                && !TemporalUtils.asLocalDate(entity.getDeliveryDate()).equals(asset.getDeliveryDate())) {
            result = false;
        }
        return result;
    }

    @Override
    public void fillDetails() {
        super.fillDetails();

        // A new row (no entity) gets the EntityType found for getEntityTypeName. A
        // ServiceException is only logged and leaves the type unset; the fill and totals still
        // run.
        if (asset.getEntity() == null) {
            try {
                EntityType entityType = entityTypeService.getEntityTypeByType(getEntityTypeName());
                asset.setEntityType(entityType);
            }
            catch (ServiceException e) {
                log.error(e.getMessage(), e);
            }
        }
        fillControlsWithData();
        updateTotals();
    }

    @Override
    protected Long getTotalQuantity(Long currentQuantity) {

        // Also switches the interval field. It is enabled only when a unit id is set and the type
        // name is not "DigitalService"; here the name is always "Part" unless the method is
        // overridden.
        if (asset.getFrequencyUnitId() != null && !"DigitalService".equals(getEntityTypeName())) {
            txtDeliveryInterval.setDisable(false);
        }
        else {
            txtDeliveryInterval.setDisable(true);
        }
        return asset.getAdvisoryTechnicalServiceQuantity(currentQuantity);
    }

    @Override
    protected String getEntityTypeName() {
        return "Part";
    }

    private void fillControlsWithData() {
        // Mutes the listeners for the programmatic control changes below until the flag is cleared
        // at the end.
        settingValues = true;

        // frequencyUnit
        frequencyUnitList.clear();
        TranslatableEntityWrapper<FrequencyUnit> hourUnit
                = new TranslatableEntityWrapper<>(FrequencyUnits.getInstance().getHourUnit());
        frequencyUnitList.add(hourUnit);
        TranslatableEntityWrapper<FrequencyUnit> dayUnit
                = new TranslatableEntityWrapper<>(FrequencyUnits.getInstance().getDayUnit());
        frequencyUnitList.add(dayUnit);
        TranslatableEntityWrapper<FrequencyUnit> monthUnit
                = new TranslatableEntityWrapper<>(FrequencyUnits.getInstance().getMonthUnit());
        // The month entry is always created and matched below, but offered in the list only for
        // the "DigitalService" type.
        if ("DigitalService".equals(getEntityTypeName())) {
            frequencyUnitList.add(monthUnit);
        }
        // The one-time entry's unit gets only a translated name and no id is set here.
        FrequencyUnit oneTimeFrequencyUnit = new FrequencyUnit();
        oneTimeFrequencyUnit.setName(resourceBundle.getString("deliveryInterval.value.oneTime"));
        TranslatableEntityWrapper<FrequencyUnit> oneTimeUnit
                = new TranslatableEntityWrapper<>(oneTimeFrequencyUnit);
        frequencyUnitList.add(oneTimeUnit);
        comboFrequencyUnit.setItems(frequencyUnitList);
        // For a new row the defaults are written to the asset explicitly, because the muted
        // listeners will not copy them.
        if (asset.getEntity() == null) {
            comboFrequencyUnit.select(hourUnit);
            asset.setFrequencyUnitId(hourUnit.getInstance().getId());

            txtDeliveryInterval.setText(DEFAULT_DELIVERY_INTERVAL);
            asset.setDeliveryInterval(0L);

            setDefaultFirstDeliveryDate();
        }
        else {
            shortName.setText(asset.getShortName());
            // A null interval leaves the field's previous text in place.
            if (asset.getDeliveryInterval() != null) {
                txtDeliveryInterval.setText(StringUtils.convertLong(asset.getDeliveryInterval()));
            }

            if (asset.getDeliveryDate() == null) {
                setDefaultFirstDeliveryDate();
            }
            else {
                firstDeliveryDateField.setValue(asset.getDeliveryDate());
            }

            // The one-time entry is matched first, so an asset unit id equal to its id selects it
            // before hour, day and month are tried.
            if (ObjectUtils.isEqual(oneTimeUnit.getInstance().getId(),
                    asset.getFrequencyUnitId())) {
                comboFrequencyUnit.setSelectedItem(oneTimeUnit);
            }
            else if (ObjectUtils.isEqual(hourUnit.getInstance().getId(),
                    asset.getFrequencyUnitId())) {
                comboFrequencyUnit.setSelectedItem(hourUnit);
            }
            else if (ObjectUtils.isEqual(dayUnit.getInstance().getId(),
                    asset.getFrequencyUnitId())) {
                comboFrequencyUnit.setSelectedItem(dayUnit);
            }
            else if (ObjectUtils.isEqual(monthUnit.getInstance().getId(),
                    asset.getFrequencyUnitId())) {
                comboFrequencyUnit.setSelectedItem(monthUnit);
            }
        }

        settingValues = false;
    }

    /**
     * Set first delivery date
     */
    public void setDefaultFirstDeliveryDate() {
        // Voluntary milking quotations take the date from their calculator after
        // actualizeQuotationParameters; all others use the quotation's own contract start date.
        // Both the field and the asset are set, since the listener may be muted.
        LocalDate contractStartDate;
        QuotationModel quotation = asset.getQuotation();
        if (quotation instanceof MilkingQuotation milkingQuotation) {
            if (milkingQuotation.isVoluntary()) {
                MilkingCalculator calculator = (MilkingCalculator) milkingQuotation.getCalculator();
                calculator.actualizeQuotationParameters();
                contractStartDate = calculator.getContractStartDate();
            }
            else {
                contractStartDate = quotation.getContractStartDate();
            }
        }
        else {
            contractStartDate = quotation.getContractStartDate();
        }

        firstDeliveryDateField.setValue(contractStartDate);
        asset.setDeliveryDate(contractStartDate);
    }

    @Override
    public void refresh() {
        fillControlsWithData();
        updateTotals();
    }

    @Override
    public boolean isInputValid() {
        // Starts from the superclass result and appends this row's error keys to errorMessages.
        boolean result = super.isInputValid();

        if (firstDeliveryDateField.getValue() == null) {
            errorMessages.add("AdditionalServiceEditRow.error.firstDeliveryDate.mandatory");
            result = false;
        }
        else {
            // As a side effect, a valid date is copied into the asset.
            asset.setDeliveryDate(firstDeliveryDateField.getValue());
        }

        // either frequencyUnitId = null, or deliveryInterval>0.
        Long deliveryInterval = StringUtils.parseLong(txtDeliveryInterval.getText());
        // A selected unit with an id needs an interval above zero. For example, "day" with "0" or
        // "" fails, while an entry without an id passes with 0.
        if (comboFrequencyUnit.getSelectedItem().getInstance().getId() != null
                && (deliveryInterval == null || deliveryInterval == 0L)) {
            errorMessages.add("AdditionalServiceEditRow.error.deliveryInterval.nonZero");
            result = false;
        }

        return result;
    }

}
