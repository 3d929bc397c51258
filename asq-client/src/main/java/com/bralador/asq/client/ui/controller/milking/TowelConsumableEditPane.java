/*
 * Edits one udder-towel consumable of a group in a milking quotation, inside a collapsible JavaFX
 * pane. The nested Builder sets the parent tab, quotation, group, towel list, order number and an
 * existing asset model, then build calls fillDetails to load the controls and register
 * validations. Change listeners on the controls write user input into the asset model, adding it
 * to the group on first input, and recompute totals through the quotation's calculator into the
 * total pane. All of them share the valuesSetProgrammatically guard, so values set by code are not
 * written back. isPersisted compares the live model against a clone taken by updateBaseAssetModel.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.comparator.AssetModelComparator;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.TowelConsumption;
import com.bralador.asq.client.model.milking.UdderHygieneCalculationContext;
import com.bralador.asq.client.model.milking.UdderHygieneCalculator;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.DisposableContainer;
import com.bralador.asq.client.ui.component.AsqCollapsiblePane;
import com.bralador.asq.client.ui.component.AsqDateFieldControl;
import com.bralador.asq.client.ui.component.AsqFavoriteComboBoxControl;
import com.bralador.asq.client.ui.component.AsqIntervalControl;
import com.bralador.asq.client.ui.component.AsqLabelControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.controller.MonthWrapper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.validation.DateRangeValidation;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.client.validation.UdderHygieneGroupValidationInput;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.Towel;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Predicate;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TowelConsumableEditPane extends AsqCollapsiblePane
        implements DisposableContainer {

    /**
     * Order number copied into every asset model this pane creates; stays 1 until setOrdnum or
     * setTowelModel changes it.
     */
    private Integer ordnum = 1;

    private MilkingQuotation quotation;
    private GroupModel group;
    /**
     * Stays null until a model is passed in, or is created lazily through group.addConsumable by
     * fillDetails or the first user input.
     */
    private AssetModel assetModel = null;
    /**
     * Snapshot taken by updateBaseAssetModel; isPersisted compares the live model against it to
     * detect unsaved edits.
     */
    private AssetModel originalAssetModel;
    /**
     * Observable view backed by the list given to setTowels; fillDetails shows a filtered view of
     * it in the combo box.
     */
    private ObservableList<Towel> towels;
    private UdderHygieneTowelsTab parentPane;
    /**
     * Re-entrancy guard: every listener returns at once while it is true, so controls changed by
     * code (or by another listener) do not write back into the model or trigger nested
     * recalculation.
     */
    private boolean valuesSetProgrammatically;

    // ----- Month list variable -----
    private List<MonthWrapper> months;

    // ----- FXML variables for field controls
    @FXML
    private AsqFavoriteComboBoxControl<Towel> comboTowels;

    @FXML
    private AsqTextFieldControl txtUsesPerTowel;

    @FXML
    private UdderHygieneTotalPane udderHygieneTotalPane;

    @FXML
    private Button btnAdd;

    @FXML
    private Button btnRemove;

    @FXML
    private AsqIntervalControl<MonthWrapper> intervalMonth;

    @FXML
    private AsqDateFieldControl dateAgreedFirstDelivery;

    @FXML
    private CheckBox chkFirstYearOnly;

    @FXML
    private Label lblConsumableName;

    @FXML
    private AsqLabelControl lblTowelsPerPackage;

    @FXML
    private HBox hboxButtons;

    // ----- Variables to handle logic -----
    private SimpleBooleanProperty usagePeriodSelected;

    public void setParentPane(UdderHygieneTowelsTab parentPane) {
        this.parentPane = parentPane;
    }

    public AssetModel getAssetModel() {
        return assetModel;
    }

    /**
     * Takes the order number from the model, or resets it to 1 when the model is null, so call
     * this before withOrdnum if an explicit number must win.
     */
    public void setTowelModel(AssetModel assetModel) {
        this.assetModel = assetModel;
        this.ordnum = assetModel != null ? assetModel.getAssetOrdnum() : 1;
    }

    public Integer getOrdnum() {
        return ordnum;
    }

    /**
     * Keeps the model's order number in step with the pane's.
     */
    public void setOrdnum(Integer ordnum) {
        this.ordnum = ordnum;
        if (this.assetModel != null) {
            this.assetModel.setAssetOrdnum(ordnum);
        }
    }

    public void setTowels(List<Towel> towels) {
        // The wrapper is backed by the caller's list, so the clear in dispose also empties that
        // list.
        this.towels = FXCollections.observableList(towels);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        usagePeriodSelected = new SimpleBooleanProperty(this, "usagePeriodSelected", false);

        // disabled properties
        comboTowels.disableProperty().bind(readOnly);
        txtUsesPerTowel.disableProperty().bind(readOnly);
        dateAgreedFirstDelivery.disableProperty().bind(readOnly);
        // The checkbox is editable only when the pane is not read-only and a full usage period
        // exists.
        chkFirstYearOnly.disableProperty().bind(readOnly.or(usagePeriodSelected.not()));
        intervalMonth.disableProperty().bind(readOnly);

        // visible properties
        btnAdd.visibleProperty().bind(readOnly.not());
        btnRemove.visibleProperty().bind(readOnly.not());

        // Shows zero totals before any model or towel is known.
        generateEmptyTotals();

        // change listeners
        weak.addChangeListener(comboTowels.selectedItemProperty(), new ChangeListener<Towel>() {

            @Override
            public void changed(ObservableValue<? extends Towel> ov, Towel oldValue, Towel newValue) {
                if (valuesSetProgrammatically)
                    return;

                valuesSetProgrammatically = true;

                // Removal runs only if something was selected before; clearing an already empty
                // combo only reselects null.
                if (newValue == null) {
                    if (oldValue != null) {
                        // selection removed
                        group.removeConsumable(assetModel);
                        assetModel = null;

                        lblConsumableName.setText(null);
                        lblTowelsPerPackage.setValue(null);
                        txtUsesPerTowel.setText(null);
                        generateEmptyTotals();
                    }

                    comboTowels.select(null);
                } else {
                    if (assetModel == null) {
                        assetModel = group.addConsumable(null, ConsumableTypeEnum.UDDER_TOWEL.getConsumableType(), false, false, false);
                        assetModel.setAssetOrdnum(ordnum);
                    } else {
                        // Clearing the count makes loadControls take the newly chosen towel's
                        // default uses per towel, instead of keeping the previous towel's value.
                        assetModel.setUsesPerTowel(null);
                    }
                    assetModel.setConsumable(newValue);
                    assetModel.setMeasurementUnit(newValue.getMeasurementUnit());

                    // Reselects from the model; the guard is still true, so this does not re-enter
                    // the listener.
                    comboTowels.select((Towel) assetModel.getConsumable());

                    loadControls(newValue);

                    // The count can still be null after loadControls if the towel itself has no
                    // default, so zero totals are shown then.
                    if (assetModel.getUsesPerTowel() != null) {
                        generateTotals();
                    } else {
                        generateEmptyTotals();
                    }
                }

                valuesSetProgrammatically = false;
            }
        });

        // Parses the typed uses-per-towel count into the model; text that does not parse clears
        // the count and shows zero totals.
        weak.addChangeListener(txtUsesPerTowel.textProperty(), new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
                if (valuesSetProgrammatically)
                    return;

                valuesSetProgrammatically = true;

                if (newValue == null) {
                    if (oldValue != null) {
                        assetModel.setUsesPerTowel(null);
                        generateEmptyTotals();
                    }
                } else {
                    if (assetModel == null) {
                        assetModel = group.addConsumable(null, ConsumableTypeEnum.UDDER_TOWEL.getConsumableType(), false, false, false);
                        assetModel.setAssetOrdnum(ordnum);
                    }

                    Integer usesPerTowel = StringUtils.parseInteger(newValue);
                    if (usesPerTowel == null) {
                        // text is not a valid number
                        assetModel.setUsesPerTowel(null);
                        generateEmptyTotals();
                    } else {
                        assetModel.setUsesPerTowel(usesPerTowel);
                        // Without a chosen towel the count is stored but totals are left
                        // unchanged, because the calculator needs a consumable.
                        if (assetModel.getConsumable() != null)
                            generateTotals();
                    }
                }

                valuesSetProgrammatically = false;
            }
        });

        // Stores the agreed first delivery date. Totals are recomputed only once the model has
        // both a towel and a count.
        weak.addChangeListener(dateAgreedFirstDelivery.valueProperty(), new ChangeListener<LocalDate>() {

            @Override
            public void changed(ObservableValue<? extends LocalDate> ov, LocalDate oldValue, LocalDate newValue) {

                if (valuesSetProgrammatically)
                    return;

                valuesSetProgrammatically = true;

                if (newValue == null) {
                    if (assetModel != null)
                        assetModel.setFirstDeliveryDate(null);
                } else {
                    if (assetModel == null) {
                        assetModel = group.addConsumable(null, ConsumableTypeEnum.UDDER_TOWEL.getConsumableType(), false, false, false);
                        assetModel.setAssetOrdnum(ordnum);
                    }

                    assetModel.setFirstDeliveryDate(newValue);
                }

                if (assetModel != null && assetModel.getUsesPerTowel() != null && assetModel.getConsumable() != null) {
                    generateTotals();
                }

                valuesSetProgrammatically = false;
            }

        });

        // Stores the usage start month. The period counts as selected only if an end month is also
        // set, e.g. start 3 with no end leaves the checkbox disabled.
        weak.addChangeListener(intervalMonth.startItemProperty(),
                new ChangeListener<MonthWrapper>() {

                    @Override
                    public void changed(ObservableValue<? extends MonthWrapper> ov, MonthWrapper oldValue, MonthWrapper newValue) {

                        if (valuesSetProgrammatically)
                            return;

                        valuesSetProgrammatically = true;

                        if (newValue == null) {
                            if (assetModel != null)
                                assetModel.setUsageStartMonth(null);
                            usagePeriodSelected.set(Boolean.FALSE);
                        } else {
                            if (assetModel == null) {
                                assetModel = group.addConsumable(null, ConsumableTypeEnum.UDDER_TOWEL.getConsumableType(), false, false, false);
                                assetModel.setAssetOrdnum(ordnum);
                            }

                            assetModel.setUsageStartMonth(newValue.getValue());
                            // This set happens while the guard is true, so the usagePeriodSelected
                            // listener below returns early and does not touch firstYearOnly.
                            usagePeriodSelected.set(intervalMonth.getEndItem() != null);
                        }

                        if (assetModel != null && assetModel.getUsesPerTowel() != null && assetModel.getConsumable() != null) {
                            generateTotals();
                        }

                        valuesSetProgrammatically = false;
                    }
                });

        // Mirror of the start-month listener for the end month; the period becomes selected only
        // when a start month already exists.
        weak.addChangeListener(intervalMonth.endItemProperty(),
                new ChangeListener<MonthWrapper>() {

                    @Override
                    public void changed(ObservableValue<? extends MonthWrapper> ov, MonthWrapper oldValue, MonthWrapper newValue) {
                        if (valuesSetProgrammatically)
                            return;

                        valuesSetProgrammatically = true;

                        if (newValue == null) {
                            if (assetModel != null)
                                assetModel.setUsageEndMonth(null);
                            usagePeriodSelected.set(Boolean.FALSE);
                        } else {
                            if (assetModel == null) {
                                assetModel = group.addConsumable(null, ConsumableTypeEnum.UDDER_TOWEL.getConsumableType(), false, false, false);
                                assetModel.setAssetOrdnum(ordnum);
                            }

                            assetModel.setUsageEndMonth(newValue.getValue());
                            usagePeriodSelected.set(intervalMonth.startItemProperty().getValue() != null);
                        }

                        if (assetModel != null && assetModel.getUsesPerTowel() != null && assetModel.getConsumable() != null) {
                            generateTotals();
                        }

                        valuesSetProgrammatically = false;
                    }
                });

        // Copies the checkbox state into the model's first-year-only flag and recomputes totals if
        // the model is complete.
        weak.addChangeListener(chkFirstYearOnly.selectedProperty(), new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (valuesSetProgrammatically)
                    return;

                valuesSetProgrammatically = true;

                if (newValue == null) {
                    assetModel.setFirstYearOnly(null);
                } else {
                    if (assetModel == null) {
                        assetModel = group.addConsumable(null, ConsumableTypeEnum.UDDER_TOWEL.getConsumableType(), false, false, false);
                        assetModel.setAssetOrdnum(ordnum);
                    }

                    assetModel.setFirstYearOnly(newValue);
                }

                if (assetModel.getUsesPerTowel() != null && assetModel.getConsumable() != null) {
                    generateTotals();
                }

                valuesSetProgrammatically = false;
            }
        });

        // Copies the period flag into firstYearOnly, but only for changes made while the guard is
        // false; the month listeners and fillDetails set it inside guarded sections.
        weak.addChangeListener(usagePeriodSelected,
                new ChangeListener<Boolean>() {

                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                        if (valuesSetProgrammatically)
                            return;

                        valuesSetProgrammatically = true;

                        if (assetModel == null) {
                            assetModel = group.addConsumable(null, ConsumableTypeEnum.UDDER_TOWEL.getConsumableType(), false, false, false);
                            assetModel.setAssetOrdnum(ordnum);
                        }

                        assetModel.setFirstYearOnly(newValue);

                        if (assetModel.getUsesPerTowel() != null && assetModel.getConsumable() != null) {
                            generateTotals();
                        }

                        valuesSetProgrammatically = false;
                    }
                });


        // init UI elements - combobox and month interval
        comboTowels.setFormatter(w -> w.getName().toUpperCase());

        // Wrappers for months 1 to 12; fillDetails reuses this same list when it resets the
        // interval.
        months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(new MonthWrapper(i));
        }

        intervalMonth.setItems(months);
        intervalMonth.selectStart(null);
        intervalMonth.selectEnd(null);

        lblConsumableName.setText("");
        txtUsesPerTowel.setText("");
    }

    /**
     * Buttons not named in the attributes are removed from the button box. For example, passing
     * only REMOVE_BUTTON keeps the remove button and drops the add button, and NONE drops both.
     */
    private void initializeAttributes(Attribute... attributes) {
        List<Attribute> attributesList = new ArrayList<>(Arrays.asList(attributes));

        if (!attributesList.contains(Attribute.ADD_BUTTON)) {
            hboxButtons.getChildren().remove(btnAdd);
        }

        if (!attributesList.contains(Attribute.REMOVE_BUTTON)) {
            hboxButtons.getChildren().remove(btnRemove);
        }
    }

    private void initElements(Attribute... attributes) {
        initializeAttributes(attributes);
    }

    /**
     * Loads the controls from the asset model with the guard set, so nothing is written back. It
     * needs quotation, towels and, when no model exists, group to be set first, and is called once
     * from Builder.build.
     */
    private void fillDetails() {
        valuesSetProgrammatically = true;

        Predicate<Towel> activeOnly;

        // Offers active towels plus the one already assigned to the model, so a model whose towel
        // was later deactivated still shows it.
        if (assetModel != null && assetModel.getConsumable() != null) {
            activeOnly = d -> {
                return Boolean.TRUE.equals(d.getActive()) || d.getId().equals(assetModel.getConsumable().getId());
            };
        } else {
            activeOnly = d -> {
                return Boolean.TRUE.equals(d.getActive());
            };
        }

        comboTowels.setItems(towels.filtered(activeOnly));

        // A new pane gets a model in the group right away, carrying the quotation's default
        // delivery date, even before the user picks a towel.
        if (assetModel == null) {
            assetModel = group.addConsumable(null, ConsumableTypeEnum.UDDER_TOWEL.getConsumableType(), false, false, false);
            assetModel.setAssetOrdnum(ordnum);
            assetModel.setFirstDeliveryDate(quotation.getDefaultFirstDeliveryDate());

            comboTowels.select(null);

            intervalMonth.setItems(months);
            intervalMonth.selectStart(null);
            intervalMonth.selectEnd(null);

            lblConsumableName.setText("");
            txtUsesPerTowel.setText("");
            dateAgreedFirstDelivery.setValue(quotation.getDefaultFirstDeliveryDate());
            chkFirstYearOnly.setSelected(Boolean.FALSE);

            generateEmptyTotals();
        } else {
            boolean found = false;
            Consumable consumable = assetModel.getConsumable();

            if (!Utils.isTranslationEmpty(consumable)) {
                for (Towel towel : towels) {
                    // Matches on consumable id against the full list, not the filtered one.
                    if (towel.getConsumableId().equals(consumable.getConsumableId())) {
                        comboTowels.select(towel);

                        assetModel.setMeasurementUnit(consumable.getMeasurementUnit());

                        loadControls(towel);
                        found = true;
                        break;
                    }
                }
            }

            // If no towel matches, the combo stays empty even though the model still holds its
            // consumable.
            if (!found)
                comboTowels.select(null);

            // Unlike the listeners, this requires a positive count, so a stored count of 0 shows
            // zero totals.
            if (assetModel.getUsesPerTowel() != null && assetModel.getUsesPerTowel() > 0) {
                generateTotals();
            } else {
                generateEmptyTotals();
            }

            Integer startMonth = assetModel.getUsageStartMonth();
            if (startMonth != null) {
                // Months are matched by numeric value, because the control holds wrapper objects
                // rather than the stored integers.
                for (MonthWrapper month : intervalMonth.getStartItems()) {
                    if (month.getValue().compareTo(startMonth) == 0) {
                        intervalMonth.selectStart(month);
                        break;
                    }
                }
            }

            Integer endMonth = assetModel.getUsageEndMonth();
            if (endMonth != null) {
                for (MonthWrapper month : intervalMonth.getEndItems()) {
                    if (month.getValue().compareTo(endMonth) == 0) {
                        intervalMonth.selectEnd(month);
                        break;
                    }
                }
            }

            // The period is marked selected only when both months were found in the model.
            usagePeriodSelected.set(startMonth != null && endMonth != null);

            // When the model has no date the control shows the default, but the model's date stays
            // null because the guard blocks the date listener.
            if (assetModel.getFirstDeliveryDate() == null)
                dateAgreedFirstDelivery.setValue(quotation.getDefaultFirstDeliveryDate());
            else
                dateAgreedFirstDelivery.setValue(assetModel.getFirstDeliveryDate());

            if (assetModel.getFirstYearOnly() == null)
                chkFirstYearOnly.setSelected(Boolean.FALSE);
            else
                chkFirstYearOnly.setSelected(assetModel.getFirstYearOnly());

        }

        // The snapshot is taken after loadControls may have filled a default count, so that
        // default counts as already saved.
        updateBaseAssetModel();

        // setup validator
        this.validator.addDateRangeValidation(dateAgreedFirstDelivery, quotation.getFirstDeliveryStartDate(), quotation.getMaxContractEndDate(), resourceBundle.getString("detergent.deliveryDate.message"), GraphicOptionEnum.SHOW_WARNING_TOOLTIP);

        UdderHygieneGroupValidationInput input = new UdderHygieneGroupValidationInput(
                comboTowels,
                txtUsesPerTowel,
                dateAgreedFirstDelivery);
        this.validator.addUdderHygieneGroupValidation(input, resourceBundle.getString("contract.validation.supportContractDates"));

        valuesSetProgrammatically = false;
    }

    /**
     * Requires a non-null model. A default uses-per-towel count is copied only when the model has
     * none, so a value the user entered earlier survives reopening.
     */
    private void loadControls(Towel towel) {
        lblConsumableName.setText(towel.getName());
        lblTowelsPerPackage.setValue(StringUtils.convertBigDecimal(towel.getConsumableQuantityInPackage()));

        if (assetModel.getUsesPerTowel() == null)
            assetModel.setUsesPerTowel(towel.getUsesPerTowel());

        txtUsesPerTowel.setText(StringUtils.convertInteger(assetModel.getUsesPerTowel()));
    }

    /**
     * Null parts become "0". With month 12.50 and year 150.00 the text is month label, ": 12.50 ",
     * the package label, " | ", year label, ": 150.00 " and the package label again.
     */
    private String generateTotalConsumption(String monthConsumption, String yearConsumption) {
        String monthConsumptionStr = monthConsumption == null ? "0" : monthConsumption;
        String yearConsumptionStr = yearConsumption == null ? "0" : yearConsumption;
        String unitName = resourceBundle.getString("towelConsumableEditPane.label.packages");
        
        StringBuilder builder = new StringBuilder(64);
        builder.
            append(resourceBundle.getString("towelConsumableEditPane.label.month")).
            append(": ").
            append(monthConsumptionStr).
            append(' ').
            append(unitName).            
            append(" | ").
            append(resourceBundle.getString("towelConsumableEditPane.label.year")).
            append(": ").
            append(yearConsumptionStr).
            append(' ').
            append(unitName);

        return builder.toString();
    }

    /**
     * Formats the delivered package count followed by the localized package label; null becomes
     * "0".
     */
    private String generateTotalDelivery(String drumCount) {
        String drumCountStr = drumCount == null ? "0" : drumCount;
        StringBuilder sb = new StringBuilder();
        sb.append(drumCountStr).append(' ').append(resourceBundle.getString("towelConsumableEditPane.label.packages"));
        return sb.toString();
    }

    /**
     * Same text layout as generateTotals, with every figure set to 0.
     */
    private void generateEmptyTotals() {
        String nullStr = "0";
        String emptyConsumption = generateTotalConsumption(nullStr, nullStr);
        String emptyDelivery = generateTotalDelivery(nullStr);
        udderHygieneTotalPane.setTotalConsumptionAndDelivery(emptyConsumption, emptyDelivery);
    }

    /**
     * Asks the parent tab to append a new, empty towel pane.
     */
    @FXML
    protected void handleBtnAddClick(MouseEvent event) {
        log.debug("Adding empty consumable to group");
        parentPane.addTowelPane(null);
    }

    /**
     * A confirmation is asked only when a towel is selected; an empty pane is removed without
     * asking. On confirmation the model leaves the group and the pane leaves the parent tab.
     */
    @FXML
    protected void handleBtnRemoveClick(MouseEvent event) {
        Towel towel = comboTowels.getSelectedItem();

        if (towel != null) {
            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            boolean result = applicationService.showConfirmDialog(StringUtils.formatString(resourceBundle.getString("detergent.warning.deleteDetergent"), towel.getName()));

            if (result) {
                log.debug("Removing consumable from group");
            } else {
                return;
            }
        }

        this.group.removeConsumable(assetModel);
        assetModel = null;
        parentPane.removeTowelPane(this);
    }

    public Towel getSelectedTowel() {
        return comboTowels.getSelectedItem();
    }

    /**
     * Setting the guard first keeps listeners from reacting while the pane is torn down.
     */
    @Override
    public void dispose() {
        valuesSetProgrammatically = true;
        towels.clear();
        towels = null;
    }

    /**
     * On expand or collapse the parent recomputes its box height and resizes its workspace to
     * match.
     */
    @Override
    protected void onEditPaneExpand(boolean expanded) {
        if (parentPane != null) {
            double newEditHeight = parentPane.calculateBoxHeight();
            parentPane.setWorkspaceHeight(newEditHeight);
        }
    }

    @Override
    public String getSceneFile() {
        return "fxml/milking/towelConsumableEditPane.fxml";
    }

    /**
     * Re-reads the quotation's delivery window into the date-range validation registered first in
     * fillDetails, then recomputes totals or shows zeros.
     */
    public void refresh() {
        // update min/max dates in validator
        if (!this.validator.getValidations().isEmpty()) {
            DateRangeValidation validation = (DateRangeValidation) this.validator.getValidations().get(0);
            validation.setValidationMin(quotation.getFirstDeliveryStartDate());
            validation.setValidationMax(quotation.getMaxContractEndDate());
        }

        if (assetModel != null && assetModel.getConsumable() != null && assetModel.getUsesPerTowel() != null) {
            generateTotals();
        } else {
            generateEmptyTotals();
        }
    }

    /**
     * The calculator is shared through the quotation, so its context is pointed at this pane's
     * model before any result is read; the figures are formatted with two decimals.
     */
    private void generateTotals() {
        // calculate consumption and delivery totals for the current asset model
        UdderHygieneCalculator udderHygieneCalculator = this.quotation.getUdderHygieneCalculator();
        UdderHygieneCalculationContext context = udderHygieneCalculator.getContext();
        context.setAssetModel(assetModel);

        BigDecimal monthConsumption = udderHygieneCalculator.getConsumptionPerMonth();
        BigDecimal yearConsumption = udderHygieneCalculator.getConsumptionPerYear();
        TowelConsumption towelConsumption = udderHygieneCalculator.getTowelConsumption();

        // update GUI
        String totalConsumptionStr = generateTotalConsumption(StringUtils.convertBigDecimal(monthConsumption, 2), StringUtils.convertBigDecimal(yearConsumption, 2));
        String totalDeliveryStr = generateTotalDelivery(StringUtils.convertBigDecimal(towelConsumption.getTotalDrumOrPackageCount(), 2));
        udderHygieneTotalPane.setTotalConsumptionAndDelivery(totalConsumptionStr, totalDeliveryStr);
    }

    /**
     * Refreshes the baseline used by isPersisted. If cloning fails, the baseline becomes the live
     * object itself, so later edits also change the baseline.
     */
    public void updateBaseAssetModel() {
        try {
            originalAssetModel = assetModel == null ? null : (AssetModel) assetModel.clone();
        } catch (CloneNotSupportedException ex) {
            log.warn("Cannot clone Quo2det {}", assetModel);
            originalAssetModel = assetModel;
        }
    }

    /**
     * Expands a collapsed pane when validation fails, so the flagged fields are visible, then
     * publishes the result in formValid.
     */
    @Override
    public boolean isInputValid() {
        boolean isValid = validator.validate();
        if (!isValid && !getExpanded()) {
            setExpanded(true);
        }

        formValid.set(isValid);
        return formValid.get();
    }

    /**
     * Unchanged means the comparator returns 0 for the live model and the snapshot.
     */
    @Override
    public boolean isPersisted() {
        formPersisted.set(new AssetModelComparator().compare(assetModel, originalAssetModel) == 0);
        return formPersisted.getValue();
    }

    @Override
    public void showValidationMessage(String message) {
        parentPane.showValidationMessage(message);
    }

    @Override
    public void hideValidationMessage() {
        parentPane.hideValidationMessage();
    }

    /**
     * Pane options. Each value is its predecessor's value plus one: NONE 0, ADD_BUTTON 1,
     * REMOVE_BUTTON 2.
     */
    public enum Attribute {

        NONE(0),
        ADD_BUTTON(NONE),
        REMOVE_BUTTON(ADD_BUTTON),;

        private final int value;

        Attribute(int value) {
            this.value = value;
        }

        Attribute(Attribute before) {
            this.value = before.getValue() + 1;
        }

        public int getValue() {
            return value;
        }

        static {
            Set<Integer> values = new HashSet<>();
            for (Attribute button : Attribute.values()) {
                values.add(button.getValue());
            }
            assert values.size() == TowelConsumableEditPane.Attribute.values().length;
        }
    }

    /**
     * Fluent setup. withAttributes uses the FXML button box, and build must come last because it
     * calls fillDetails, which needs the quotation, group and towel list already set.
     */
    public static class Builder {

        private TowelConsumableEditPane towelEditPane;

        public static TowelConsumableEditPane.Builder newPane(UdderHygieneTowelsTab parentPane) {
            TowelConsumableEditPane.Builder builder = new TowelConsumableEditPane.Builder();
            builder.towelEditPane = new TowelConsumableEditPane();
            builder.towelEditPane.setParentPane(parentPane);
            return builder;
        }

        public TowelConsumableEditPane.Builder withQuotation(MilkingQuotation quotation) {
            this.towelEditPane.quotation = quotation;
            return this;
        }

        public TowelConsumableEditPane.Builder withGroup(GroupModel group) {
            this.towelEditPane.group = group;
            return this;
        }

        public TowelConsumableEditPane.Builder withAttributes(TowelConsumableEditPane.Attribute... attributes) {
            this.towelEditPane.initElements(attributes);
            return this;
        }

        /**
         * Order matters: withSelectedTowel after this replaces the number with the model's own,
         * and after withSelectedTowel this overwrites the model's number.
         */
        public TowelConsumableEditPane.Builder withOrdnum(Integer ordnum) {
            this.towelEditPane.setOrdnum(ordnum);
            return this;
        }

        public TowelConsumableEditPane.Builder withSelectedTowel(AssetModel towel) {
            this.towelEditPane.setTowelModel(towel);
            return this;
        }

        public TowelConsumableEditPane.Builder withTowelList(List<Towel> towels) {
            this.towelEditPane.setTowels(towels);
            return this;
        }

        public TowelConsumableEditPane.Builder withReadOnly(Boolean readOnly) {
            this.towelEditPane.setReadOnly(readOnly);
            return this;
        }

        /**
         * Sets the expanded state, then loads the controls and validations through fillDetails.
         */
        public TowelConsumableEditPane build(Boolean expanded) {
            this.towelEditPane.setExpanded(expanded);
            this.towelEditPane.fillDetails();
            return this.towelEditPane;
        }
    }

}
