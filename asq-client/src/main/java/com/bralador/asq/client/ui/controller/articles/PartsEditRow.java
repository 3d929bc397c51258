/*
 * Manages one editable row of additional parts, adding delivery timing to the base row and turning
 * it into a total quantity. fillDetails fetches the part entity type for new rows, sets the
 * milking and voluntary flags, then has fillIntervals build the interval and date choices from the
 * quotation's system and restore the asset's earlier choices; refresh repeats the list building.
 * The listeners and the multi-choice click handler write the chosen interval, date or visit
 * numbers into the shared asset and recompute totals, while settingValues mutes them during
 * programmatic filling. getTotalQuantity multiplies the entered quantity by the number of matching
 * visits, or by the VMS calculator's visit count.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingMaintenancePlan;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.vms.VmsCalculator;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.ui.component.AsqMultiChoiceControl;
import com.bralador.asq.client.ui.controller.DeliveryIntervalWrapper;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents one row in additional parts edit pane. Extended with combo boxes for 
 * delivery interval that is considered by parts calculation.
 *
 */
@Slf4j
public class PartsEditRow extends AbstractAdditionalArticlesEditRow {

    // Define one-timer delivery interval (used for non-VMS forms)
    private static final DeliveryIntervalWrapper NON_VMS_ONE_TIME_INTERVAL = new DeliveryIntervalWrapper(0, false);
    // Define one-timer delivery interval
    private static final DeliveryIntervalWrapper VMS_ONE_TIME_INTERVAL = new DeliveryIntervalWrapper(0, true);
    /**
     * Shown instead of the date combo whenever a date does not apply, for example for
     * interval-based VMS or non-milking deliveries.
     */
    @FXML
    protected Text txtDeliveryDate;
    /**
     * One list backs both the interval combo and the VMS multi-choice, so clearing it in
     * fillIntervals empties whichever control is in use.
     */
    private transient ObservableList<DeliveryIntervalWrapper> deliveryIntervals;
    /**
     * Formatted visit dates offered in the date combo; for non-VMS milking the interval listener
     * may also put a blank entry at index 0.
     */
    private transient ObservableList<String> deliveryDates;
    @FXML
    private AsqComboBoxValueControl<DeliveryIntervalWrapper> comboDeliveryInterval;
    @FXML
    private AsqMultiChoiceControl<DeliveryIntervalWrapper> multiDeliveryVisits;
    @FXML
    private AsqComboBoxValueControl<String> comboDeliveryDate;
    /**
     * True if system for which parts are edited is milking system. False otherwise.
     */
    private boolean isMilking;
    /**
     * True if edited article belong to voluntary milking system. False otherwise.
     */
    private boolean isVoluntary;

    /**
     * Creates parts row for additional parts edit pane.
     *
     * @param editPane edit pane that will contain this row.
     */
    public PartsEditRow(AbstractAdditionalArticlesEditPane editPane) {
        // These binds need the FXML-injected controls to exist once super returns, otherwise they
        // would fail with a null reference.
        super(editPane);
        // Disable delivery controls while the row is read only
        comboDeliveryInterval.disableProperty().bind(readOnly);
        multiDeliveryVisits.disableProperty().bind(readOnly);
        comboDeliveryDate.disableProperty().bind(readOnly);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);
        // Init fields
        txtDeliveryDate.setText(StringUtils.EMPTY);
        comboDeliveryDate.setVisible(false);
        multiDeliveryVisits.setVisible(false);
        // The lists are created here, not at declaration, so they exist before fillIntervals first
        // fills them.
        deliveryIntervals = FXCollections.observableList(new ArrayList<DeliveryIntervalWrapper>());
        deliveryDates = FXCollections.observableList(new ArrayList<String>());
        // Add listeners for changes of delivery interval and delivery date
        weak.addChangeListener(comboDeliveryInterval.selectedItemProperty(),
                (ObservableValue<? extends DeliveryIntervalWrapper> ov, DeliveryIntervalWrapper oldValue, DeliveryIntervalWrapper newValue) -> {
                    // fillIntervals sets this flag while it selects items, so its own selections
                    // are not written back to the asset.
                    if (settingValues) {
                        return;
                    }
                    // Acts only when the new value is non-null and differs from the old one, so
                    // clearing the combo never reaches the unboxing below.
                    if (oldValue == null && newValue != null || oldValue != null && !oldValue.equals(newValue) && newValue != null) {
                        // Keep the blank delivery date entry in line with the selected interval
                        if (isMilking && !isVoluntary) {
                            // For non-VMS milking the head of the date list follows the interval.
                            // The one-time interval drops a leading blank entry, any other interval
                            // puts a blank entry in front when none is there, and the head entry,
                            // if any, is then selected.
                            boolean blankHead = !deliveryDates.isEmpty() && StringUtils.EMPTY.equals(deliveryDates.get(0));
                            // Equality with the non-VMS one-time constant decides the case; e.g.
                            // switching from 6 to one-time removes the blank head, and switching
                            // back to 12 reinserts it and selects it.
                            if (NON_VMS_ONE_TIME_INTERVAL.equals(newValue)) {
                                if (blankHead) {
                                    deliveryDates.remove(0);
                                }
                            } else if (!blankHead) {
                                deliveryDates.add(0, StringUtils.EMPTY);
                            }
                            if (!deliveryDates.isEmpty()) {
                                comboDeliveryDate.select(deliveryDates.get(0));
                            }
                        }
                        // The asset stores the interval as a long, while the wrapper holds it as
                        // an Integer.
                        asset.setDeliveryInterval(newValue.getDeliveryInterval().longValue());
                        updateTotals();
                    }
                });
        weak.addChangeListener(comboDeliveryDate.selectedItemProperty(),
                (ObservableValue<? extends String> ov, String oldValue, String newValue) -> {
                    if (settingValues) {
                        return;
                    }
                    // Unlike the interval listener, a change to a null selection still passes and
                    // is parsed into the asset.
                    if (oldValue == null && newValue != null || oldValue != null && !oldValue.equals(newValue)) {
                        asset.setDeliveryDate(ExtendedStringUtils.parseLocalDate(newValue));
                        updateTotals();
                    }
                });
        // Order matters: updateDisabledDeliveryVisits may first reduce the selection to the
        // one-time entry, and only that resulting selection is stored in the asset and counted.
        multiDeliveryVisits.setOnMultiChoiceClick(event -> {
            updateDisabledDeliveryVisits();
            updateAssetDeliveryVisits();
            updateTotals();
        });
    }

    @Override
    public String getSceneFile() {
        return "fxml/articles/additionalPartsEditRow.fxml";
    }

    @Override
    public boolean isPersisted() {
        // A row the base class already sees as changed is not re-checked; otherwise only the
        // delivery fields still need comparing.
        if (!super.isPersisted()) {
            return false;
        }
        AdditionalArticle entity = asset.getEntity();
        boolean result;
        if (isVoluntary) {
            // VMS rows keep the comma-joined visit numbers, while other rows keep a numeric
            // interval, so only the field that is in use is compared.
            result = Objects.equals(entity.getDeliveryVisits(), asset.getDeliveryVisits());
        } else {
            result = Objects.equals(entity.getDeliveryInterval(), asset.getDeliveryInterval());
        }
        // Dates match when both are null, or when the entity date, converted to a LocalDate,
        // equals the asset date; an entity date of null with an asset date set counts as changed.
        return result
                && (entity.getDeliveryDate() != null || asset.getDeliveryDate() == null)
                && (entity.getDeliveryDate() == null
                || TemporalUtils.asLocalDate(entity.getDeliveryDate()).equals(asset.getDeliveryDate()));
    }

    @Override
    public void fillDetails() {
        super.fillDetails();
        // Only a new row without an entity needs the "Part" entity type; a service failure is
        // logged and filling continues without it.
        if (asset.getEntity() == null) {
            try {
                final EntityType entityType = entityTypeService.getEntityTypeByType(getEntityTypeName());
                asset.setEntityType(entityType);
            } catch (ServiceException exc) {
                log.error(exc.getMessage(), exc);
            }
        }
        // The flags must be set before fillIntervals, which reads isMilking and isVoluntary to
        // choose controls and to restore the saved choices.
        initQuotationSystemFlags();
        initAutoComplete();
        initChangeListenerForCheckArticleNumber();
        fillIntervals();
        updateTotals();
    }

    @Override
    public void refresh() {
        // Refresh suggestion values
        fillIntervals();
        // Rebuilding the lists reselects the asset's stored interval and date, so suggestions
        // follow changed quotation parameters or visits.
        updateTotals();
    }

    @Override
    protected Long getTotalQuantity(Long currentQuantity) {
        // The date combo starts out visible here; the interval branches below hide it again when
        // the quantity does not depend on a date.
        if (!isMilking || isVoluntary) {
            txtDeliveryDate.setVisible(false);
            comboDeliveryDate.setVisible(true);
        }
        // A zero delivery interval means the article is delivered once, otherwise the quantity
        // is counted for every visit matching the interval.
        Long totalQuantity = 0L;
        // VMS rows never use the interval field; they count either once or by the calculator.
        if (isVoluntary) {
            // Voluntary VMS one-time delivery
            if (multiDeliveryVisits.getSelectionModel().getSelectedItems().contains(VMS_ONE_TIME_INTERVAL)) {
                // A one-time selection means a single delivery, so the total equals the entered
                // quantity.
                totalQuantity = currentQuantity;
            } // Delivered by vms intervals
            else {
                // Interval-based VMS deliveries have no delivery date, so the date is cleared and
                // the combo swapped for the text.
                asset.setDeliveryDate(null);
                comboDeliveryDate.setVisible(false);
                txtDeliveryDate.setVisible(true);
                VmsCalculator calculator = (VmsCalculator) asset.getQuotation().getCalculator();
                // The calculator returns a visit count for this asset; e.g. 4 visits times a
                // quantity of 2 gives 8.
                totalQuantity = calculator.calculateVisitCount(asset, currentQuantity.intValue()) * currentQuantity;
            }
        } else {
            // A zero interval is the one-time choice and falls through to a total equal to the
            // quantity.
            if (asset.getDeliveryInterval().longValue() != 0L) {
                // Only milking rows with a set date restrict counting; non-milking rows count
                // every matching visit.
                boolean followDeliveryDate = isMilking && asset.getDeliveryDate() != null;
                List<VisitModel> visits = asset.getQuotation().getVisits();
                // Visits before the delivery date are skipped
                for (VisitModel visit : visits) {
                    // The visit on the delivery date always adds the quantity, even when its time
                    // is not a multiple of the interval.
                    if (followDeliveryDate && visit.isEqual(asset.getDeliveryDate())) {
                        // In any case add quantity of article in delivery date
                        totalQuantity += currentQuantity;
                        continue;
                    } else if (followDeliveryDate && !visit.isAfter(asset.getDeliveryDate())) {
                        continue;
                    }
                    int visitTime = visit.getVisitTime();
                    // Count visits whose time matches the delivery interval
                    int remainder = visitTime % asset.getDeliveryInterval().intValue();
                    if (remainder == 0) {
                        totalQuantity += currentQuantity;
                    }
                }
                // Clearing the date after counting keeps non-milking rows interval-only; a zero
                // interval skips this branch, so the date combo then stays visible.
                if (!isMilking) {
                    // Clear date to disable responsibility to changing visit date, restrict also usage of this field.
                    asset.setDeliveryDate(null);
                    comboDeliveryDate.setVisible(false);
                    txtDeliveryDate.setVisible(true);
                }
            } else {
                totalQuantity = currentQuantity;
            }
        }
        return totalQuantity;
    }

    @Override
    protected String getEntityTypeName() {
        return "Part";
    }

    /**
     * Gets some flags to use in further calculations.
     */
    private void initQuotationSystemFlags() {
        QuotationModel quotation = asset.getQuotation();
        // Non-milking quotations always leave isVoluntary false, since it is only read from a
        // milking quotation.
        isMilking = quotation instanceof MilkingQuotation;
        isVoluntary = false;
        if (isMilking) {
            isVoluntary = quotation.isVoluntary();
            if (isVoluntary) {
                // Show delivery visits instead of delivery interval
                comboDeliveryInterval.setVisible(false);
                multiDeliveryVisits.setVisible(true);
            } else {
                // Show delivery date selection
                txtDeliveryDate.setVisible(false);
                // Non-VMS milking rows let a delivery date limit which visits count.
                comboDeliveryDate.setVisible(true);
            }
        }
    }

    /**
     * Fills suggest interval for combo box. List of intervals depends on
     * visit frequency parameter value of current quotation.
     */
    private void fillIntervals() {
        // Suppress change listeners while values are set
        settingValues = true;
        // Clear intervals
        deliveryIntervals.clear();
        // Set suggest values of delivery interval depending on visit frequency parameter value
        if ("System Feeding".equals(asset.getQuotation().getSystemInstanceName())) {
            // Add one way interval
            deliveryIntervals.add(NON_VMS_ONE_TIME_INTERVAL);
            // An interval is offered only when it is not shorter than the visit frequency; e.g. a
            // frequency of 4 months gives one-time, 4, 6 and 12, and a null frequency offers them
            // all. intValue truncates any fraction.
            BigDecimal frequency = asset.getQuotation().getParameterValue("Param Frequency of visits in months");
            if (frequency == null || frequency.intValue() <= 2) {
                deliveryIntervals.add(new DeliveryIntervalWrapper(2, false));
            }
            if (frequency == null || frequency.intValue() <= 4) {
                deliveryIntervals.add(new DeliveryIntervalWrapper(4, false));
            }
            if (frequency == null || frequency.intValue() <= 6) {
                deliveryIntervals.add(new DeliveryIntervalWrapper(6, false));
            }
            if (frequency == null || frequency.intValue() <= 12) {
                deliveryIntervals.add(new DeliveryIntervalWrapper(12, false));
            }
        } else if ("System Milking".equals(asset.getQuotation().getSystemInstanceName())) {
            // The cast is valid because the "System Milking" instance is expected to belong to a
            // MilkingQuotation.
            MilkingQuotation milking = (MilkingQuotation) asset.getQuotation();
            // VMS offers one-time plus visit numbers 1 to 12, independent of any frequency
            // parameter.
            if (milking.isVoluntary()) {
                // Add VMS one-time interval
                deliveryIntervals.add(VMS_ONE_TIME_INTERVAL);
                deliveryIntervals.add(new DeliveryIntervalWrapper(1, true));
                deliveryIntervals.add(new DeliveryIntervalWrapper(2, true));
                deliveryIntervals.add(new DeliveryIntervalWrapper(3, true));
                deliveryIntervals.add(new DeliveryIntervalWrapper(4, true));
                deliveryIntervals.add(new DeliveryIntervalWrapper(5, true));
                deliveryIntervals.add(new DeliveryIntervalWrapper(6, true));
                deliveryIntervals.add(new DeliveryIntervalWrapper(7, true));
                deliveryIntervals.add(new DeliveryIntervalWrapper(8, true));
                deliveryIntervals.add(new DeliveryIntervalWrapper(9, true));
                deliveryIntervals.add(new DeliveryIntervalWrapper(10, true));
                deliveryIntervals.add(new DeliveryIntervalWrapper(11, true));
                deliveryIntervals.add(new DeliveryIntervalWrapper(12, true));
            } else {
                MilkingMaintenancePlan maint = milking.getMilkingMaintenancePlan();
                // A heavily loaded plan switches to intervals in hours (1000 to 8000); otherwise
                // intervals of 6 and 12 are offered, each again only when not shorter than the
                // frequency.
                boolean heavyLoaded = maint.isHeavyLoaded();
                log.debug("heavyLoaded = {}", heavyLoaded);
                // Add non-VMS one-time interval
                deliveryIntervals.add(NON_VMS_ONE_TIME_INTERVAL);
                BigDecimal frequency = asset.getQuotation().getParameterValue("Param Frequency Of Visits every ... hours");
                if (heavyLoaded) {
                    if (frequency == null || frequency.intValue() <= 1000) {
                        deliveryIntervals.add(new DeliveryIntervalWrapper(1000, false));
                    }
                    if (frequency == null || frequency.intValue() <= 2000) {
                        deliveryIntervals.add(new DeliveryIntervalWrapper(2000, false));
                    }
                    if (frequency == null || frequency.intValue() <= 4000) {
                        deliveryIntervals.add(new DeliveryIntervalWrapper(4000, false));
                    }
                    if (frequency == null || frequency.intValue() <= 8000) {
                        deliveryIntervals.add(new DeliveryIntervalWrapper(8000, false));
                    }
                } else {
                    if (frequency == null || frequency.intValue() <= 6) {
                        deliveryIntervals.add(new DeliveryIntervalWrapper(6, false));
                    }
                    if (frequency == null || frequency.intValue() <= 12) {
                        deliveryIntervals.add(new DeliveryIntervalWrapper(12, false));
                    }
                }
            }
        } else if ("System Cooling".equals(asset.getQuotation().getSystemInstanceName())) {
            // A frequency up to 6 offers 6 and longer intervals; up to 12 offers 12 to 60, so e.g.
            // 12 gives one-time, 12, 24, 36, 48 and 60, and anything above 12 leaves only
            // one-time.
            BigDecimal frequency = asset.getQuotation().getParameterValue("Param Cooling frequency of visits");
            // Add one way interval
            deliveryIntervals.add(NON_VMS_ONE_TIME_INTERVAL);
            if (frequency == null || frequency.intValue() <= 6) {
                deliveryIntervals.add(new DeliveryIntervalWrapper(6, false));
            }
            if (frequency == null || frequency.intValue() <= 12) {
                deliveryIntervals.add(new DeliveryIntervalWrapper(12, false));
                deliveryIntervals.add(new DeliveryIntervalWrapper(24, false));
                deliveryIntervals.add(new DeliveryIntervalWrapper(36, false));
                deliveryIntervals.add(new DeliveryIntervalWrapper(48, false));
                deliveryIntervals.add(new DeliveryIntervalWrapper(60, false));
            }
        }
        // Fill suggest delivery dates for combobox depending on quotation type
        deliveryDates.clear();
        // If it's VMS apply special procedure for dates calculation.
        if (isVoluntary) {
            // Set intervals for VMS delivery visits
            multiDeliveryVisits.setItems(deliveryIntervals);
            // Iterate through all VMS instances and collect their distinct visit dates
            for (VmsInstanceModel vmsInstance : asset.getQuotation().getVmsInstances()) {
                // Dates are collected across all VMS instances, keeping the first occurrence of
                // each formatted date in encounter order.
                List<VisitModel> visits = vmsInstance.getVisits();
                for (VisitModel visit : visits) {
                    String visitDate = ExtendedStringUtils.convertLocalDate(visit.getVisitDate());
                    if (!deliveryDates.contains(visitDate)) {
                        deliveryDates.add(visitDate);
                    }
                }
            }
        } else {
            // Simply copy all visits of system
            comboDeliveryInterval.setItems(deliveryIntervals);
            // Select first interval
            comboDeliveryInterval.select(deliveryIntervals.get(0));
            // Load visit dates of quotation
            List<VisitModel> visits = asset.getQuotation().getVisits();
            // Non-VMS dates are taken from the quotation's own visits, duplicates included.
            for (VisitModel visit : visits) {
                deliveryDates.add(ExtendedStringUtils.convertLocalDate(visit.getVisitDate()));
            }
        }
        // Set suggestion delivery dates
        if (!deliveryDates.isEmpty()) {
            // With no visits the combo keeps its earlier items and selection.
            comboDeliveryDate.setItems(deliveryDates);
            // Select first delivery date
            comboDeliveryDate.select(deliveryDates.get(0));
        }
        // Load entity or an earlier choice and pre-select items if such exists
        if (asset.getEntity() != null
                || (isVoluntary ? asset.getDeliveryVisits() != null : asset.getDeliveryInterval() != null)) {
            // An existing entity, or a value already stored on an unsaved asset, is restored
            // instead of the defaults chosen above.
            if (isVoluntary) {
                if (StringUtils.isNotBlank(asset.getDeliveryVisits())) {
                    ObservableList<DeliveryIntervalWrapper> selectedVisits = FXCollections.observableArrayList();
                    // Each comma-separated number becomes a new VMS wrapper, and the selection can
                    // only find it in the list through equality; e.g. "3,7" selects visits 3 and
                    // 7. A number outside 1 to 12 maps to the one-time entry, and non-numeric text
                    // makes parseInt throw.
                    for (String selectedVisit : asset.getDeliveryVisits().split(",")) {
                        switch (Integer.parseInt(selectedVisit)) {
                            case 1:
                                selectedVisits.add(new DeliveryIntervalWrapper(1, true));
                                break;
                            case 2:
                                selectedVisits.add(new DeliveryIntervalWrapper(2, true));
                                break;
                            case 3:
                                selectedVisits.add(new DeliveryIntervalWrapper(3, true));
                                break;
                            case 4:
                                selectedVisits.add(new DeliveryIntervalWrapper(4, true));
                                break;
                            case 5:
                                selectedVisits.add(new DeliveryIntervalWrapper(5, true));
                                break;
                            case 6:
                                selectedVisits.add(new DeliveryIntervalWrapper(6, true));
                                break;
                            case 7:
                                selectedVisits.add(new DeliveryIntervalWrapper(7, true));
                                break;
                            case 8:
                                selectedVisits.add(new DeliveryIntervalWrapper(8, true));
                                break;
                            case 9:
                                selectedVisits.add(new DeliveryIntervalWrapper(9, true));
                                break;
                            case 10:
                                selectedVisits.add(new DeliveryIntervalWrapper(10, true));
                                break;
                            case 11:
                                selectedVisits.add(new DeliveryIntervalWrapper(11, true));
                                break;
                            case 12:
                                selectedVisits.add(new DeliveryIntervalWrapper(12, true));
                                break;
                            default:
                                selectedVisits.add(new DeliveryIntervalWrapper(0, true));
                                break;
                        }
                    }
                    for (DeliveryIntervalWrapper deliveryVisit : selectedVisits) {
                        multiDeliveryVisits.getSelectionModel().select(deliveryVisit);
                    }
                } // Apply VMS one-time delivery
                else {
                    // A blank or empty stored value is treated as one-time and written back as
                    // "0".
                    multiDeliveryVisits.getSelectionModel().select(VMS_ONE_TIME_INTERVAL);
                    asset.setDeliveryVisits("0");
                }
                // Re-applying the disabled state also drops other selections when one-time is
                // among the restored ones.
                updateDisabledDeliveryVisits();
            } else {
                if (asset.getDeliveryInterval() != null) {
                    comboDeliveryInterval.select(new DeliveryIntervalWrapper(asset.getDeliveryInterval().intValue(), false));
                    // This mirrors the interval listener: any non-zero milking interval gets a
                    // blank date at the head, selected unless a stored date is selected below.
                    if (isMilking && asset.getDeliveryInterval().longValue() != 0L) {
                        // Add blank value at the beginning of the list and select it
                        deliveryDates.add(0, StringUtils.EMPTY);
                        comboDeliveryDate.select(deliveryDates.get(0));
                    }
                }
            }
            // Set delivery date if it's present in business object
            if (asset.getDeliveryDate() != null) {
                // A stored date overrides the first or blank default selection made above.
                comboDeliveryDate.select(ExtendedStringUtils.convertLocalDate(asset.getDeliveryDate()));
            } else {
                // Take the selected default date into the asset
                asset.setDeliveryDate(ExtendedStringUtils.parseLocalDate(comboDeliveryDate.getText()));
            }
        } else {
            // With nothing to restore, the defaults are one-time for VMS or the first interval
            // otherwise, plus the selected date, so the asset matches what the controls show.
            if (isVoluntary) {
                multiDeliveryVisits.getSelectionModel().select(VMS_ONE_TIME_INTERVAL);
                asset.setDeliveryVisits("0");
                updateDisabledDeliveryVisits();
                asset.setDeliveryDate(ExtendedStringUtils.parseLocalDate(comboDeliveryDate.getText()));
            } else {
                // Set default value for all usages
                asset.setDeliveryInterval(comboDeliveryInterval.getSelectedItem().getDeliveryInterval().longValue());
                asset.setDeliveryDate(ExtendedStringUtils.parseLocalDate(comboDeliveryDate.getText()));
            }
        }
        // Reset only after all selections are made, so none of them trigger the change listeners.
        settingValues = false;
    }

    /**
     * Update disabled items based on if VMS one-time interval is selected.
     * If VMS one-time interval is selected, then all other delivery intervals
     * became disabled and no more selected.
     *
     */
    private void updateDisabledDeliveryVisits() {
        // When one-time is selected, visits 1 to 12 are disabled and the selection is reduced to
        // one-time alone; otherwise the empty list re-enables every item.
        ObservableList<DeliveryIntervalWrapper> selectedItems = multiDeliveryVisits.getSelectionModel().getSelectedItems();
        ObservableList<DeliveryIntervalWrapper> disabledItems = FXCollections.observableArrayList();
        if (selectedItems.contains(VMS_ONE_TIME_INTERVAL)) {
            disabledItems.add(new DeliveryIntervalWrapper(1, true));
            disabledItems.add(new DeliveryIntervalWrapper(2, true));
            disabledItems.add(new DeliveryIntervalWrapper(3, true));
            disabledItems.add(new DeliveryIntervalWrapper(4, true));
            disabledItems.add(new DeliveryIntervalWrapper(5, true));
            disabledItems.add(new DeliveryIntervalWrapper(6, true));
            disabledItems.add(new DeliveryIntervalWrapper(7, true));
            disabledItems.add(new DeliveryIntervalWrapper(8, true));
            disabledItems.add(new DeliveryIntervalWrapper(9, true));
            disabledItems.add(new DeliveryIntervalWrapper(10, true));
            disabledItems.add(new DeliveryIntervalWrapper(11, true));
            disabledItems.add(new DeliveryIntervalWrapper(12, true));
            multiDeliveryVisits.getSelectionModel().clearSelection();
            multiDeliveryVisits.getSelectionModel().select(VMS_ONE_TIME_INTERVAL);
        }
        multiDeliveryVisits.setDisabledItems(disabledItems);
    }

    /**
     * Turns the multi-choice selection into the asset's comma-joined visit numbers, then resets
     * the VMS calculator's visit tasks.
     */
    public void updateAssetDeliveryVisits() {
        Set<Integer> intervals = new HashSet<>();
        for (DeliveryIntervalWrapper interval : multiDeliveryVisits.getSelectionModel().getSelectedItems()) {
            // One-time wins over any other visit: the set is cleared to its value alone and the
            // loop stops.
            if (interval.equals(VMS_ONE_TIME_INTERVAL)) {
                intervals.clear();
                intervals.add(VMS_ONE_TIME_INTERVAL.getDeliveryInterval());
                break;
            }
            intervals.add(interval.getDeliveryInterval());
        }
        if (!intervals.isEmpty()) {
            // Duplicates collapse in the set, and the joined order follows the set's iteration,
            // not the order of selection; an empty selection stores null.
            asset.setDeliveryVisits(StringUtils.join(intervals, ","));
        } else {
            asset.setDeliveryVisits(null);
        }
        // Force to recalculate visits on every mark update
        ((VmsCalculator) asset.getQuotation().getCalculator()).resetVisitTasks(true);
    }
}
