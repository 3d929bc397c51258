/*
 * Displays and edits one SfcModel entry as a row in a parts and consumables tab, showing its
 * recommended and requested service interval, part, quantity and price. setDetails stores the
 * model and fills every control while valuesSetProgrammatically is raised, so the change listeners
 * ignore those writes. User changes to the interval combo, the one-time box or the optional box
 * set dataChanged. The optional box and the reset link save at once through the parent tab.
 * toggleEdit swaps the interval text for a combo of fixed choices, update writes the chosen
 * interval back and registers the model with its quotation, and fillTableRow prices the part
 * through the quotation's calculator.
 */
package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.model.QuotationCalculator;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.text.Text;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FeedingPartEditRow extends AbstractComponent implements WeakContainer, SfcPartEditRowControl {

    /**
     * Owning tab; supplies the read-only state and receives the save requests raised by this row.
     */
    private final AbstractPartsConsumablesTab parent;
    private SfcModel sfc;
    /**
     * Raised while code fills controls, so listeners can tell programmatic changes from user
     * edits.
     */
    private boolean valuesSetProgrammatically;
    /**
     * Inverse of isPersisted; cleared by fillDetails and update, set by the listeners and the
     * reset action.
     */
    private boolean dataChanged;
    /**
     * Starts as the active currency name and is replaced in fillTableRow by the part price's
     * currency symbol, or its ISO alpha code.
     */
    private String currencyName;
    /**
     * Zero until fillTableRow shows a price; a later call without a visible price keeps the
     * previous value.
     */
    private BigDecimal totalPrice;

    @FXML
    private Text txtRequestedInterval;

    @FXML
    private AsqComboBoxValueControl<Interval> comboRequestedInterval;
    @FXML
    private Text txtRecommendedInterval;
    @FXML
    private Text txtServicePerson;
    @FXML
    private Text txtQty;
    @FXML
    private Text txtPrice;
    @FXML
    private Text txtUnitPrice;
    @FXML
    private TextField txtArtNumber;
    @FXML
    private ImageView includedPartsInfo;
    @FXML
    private TextField txtPartName;
    @FXML
    private ImageView imgWarn;
    @FXML
    private CheckBox checkOneTime;
    @FXML
    private CheckBox cbOptional;
    @FXML
    private Hyperlink resetIntervalLink;
    /**
     * Combined with read-only in initialize to decide whether the reset link is visible.
     */
    private BooleanProperty resetIntervalLinkProperty;
    /**
     * Together with read-only, disables the optional checkbox.
     */
    private BooleanProperty cbOptionalDisableProperty;
    private User activeUser;
    /**
     * Localized placeholder shown for quantity errors and for hidden or missing prices.
     */
    private String noPrice;
    /**
     * Holds the row's listeners until disposeReferences releases them.
     */
    private WeakAdapter weak;

    public FeedingPartEditRow(AbstractPartsConsumablesTab parent) {
        this.parent = parent;
        if (parent != null) {
            readOnlyProperty().bind(parent.readOnlyProperty());
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        activeUser = UserSession.getInstance().getActiveUser();
        noPrice = resourceBundle.getString("label.noPrice");

        // Clears the FXML's text before a model is set.
        txtRecommendedInterval.setText("");
        txtServicePerson.setText("");
        txtArtNumber.setText("");
        txtPartName.setText("");
        txtQty.setText("");
        txtPrice.setText("");
        txtUnitPrice.setText("");
        txtRequestedInterval.setText("");
        // The combo stays hidden and the one-time box disabled until toggleEdit(true).
        comboRequestedInterval.setVisible(false);
        imgWarn.setVisible(false);
        checkOneTime.setDisable(true);
        cbOptional.setVisible(false);
        currencyName = Utils.getActiveCurrencyName();
        totalPrice = BigDecimal.ZERO;

        resetIntervalLinkProperty = new SimpleBooleanProperty(this, "resetIntervalLinkProperty", false);
        // The link shows only when the row is editable and the flag is true.
        resetIntervalLink.visibleProperty().bind(readOnly.not().and(resetIntervalLinkProperty));

        cbOptionalDisableProperty = new SimpleBooleanProperty(this, "cbOptionalDisableProperty", false);
        cbOptional.disableProperty().bind(readOnly.or(cbOptionalDisableProperty));

        weak = new WeakAdapter();

        // A combo selection only refreshes the warning icon; the model receives the value in
        // update().
        weak.addChangeListener(comboRequestedInterval.selectedItemProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically) {
                dataChanged = true;
                showWarn(newValue);
            }
        });

        // Writes the one-time choice to the model at once and rebuilds the recommended text, whose
        // asterisk and tooltip depend on isRequestedOneTime.
        weak.addChangeListener(checkOneTime.selectedProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically) {
                dataChanged = true;
                sfc.setRequestedOneTime(newValue);
                fillRecommendedInterval();
            }
        });

        // A change to the optional box is saved straight away: the parent's adjustments button is
        // disabled if still enabled, then saveAndRun persists the change.
        weak.addChangeListener(cbOptional.selectedProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically) {
                dataChanged = true;
                sfc.setRequestedOptional(newValue);
                if (!parent.isDisableBtnPerformAdjustments()) {
                    parent.disableBtnPerformAdjustments(true);
                }
                parent.saveAndRun(null);
            }
        });
        
        AsqTooltipControl excludedWarning = new AsqTooltipControl(resourceBundle.getString("PartEditRow.excludedWarning.text"));
        AsqTooltipControl.install(imgWarn, excludedWarning);
    }

    @Override
    public String getSceneFile() {
        return "fxml/feeding/partEditRow.fxml";
    }

    @Override
    public boolean isPersisted() {
        return !dataChanged;
    }

    @Override
    public Text getTxtPrice() {
        return txtPrice;
    }

    /**
     * Must follow initialize, because fillDetails uses the properties and placeholder created
     * there.
     */
    public void setDetails(SfcModel sfc) {
        this.sfc = sfc;
        fillDetails();
    }

    private void fillDetails() {
        dataChanged = false;
        valuesSetProgrammatically = true;

        fillRecommendedInterval();

        final ServiceTask serviceTask = sfc.getServiceTask();
        if (!Utils.isTranslationEmpty(serviceTask.getServicePerson())) {
            txtServicePerson.setText(serviceTask.getServicePerson().getName());
        }

        // The requested interval is shown as text and preselected in the combo, and showWarn
        // compares it with the recommendation.
        final Integer replacementInterval = sfc.getRequestedServiceInterval();
        final Interval newInterval = new Interval(replacementInterval, sfc.getRequestedFrequencyUnit());
        txtRequestedInterval.setText(newInterval.toString());
        comboRequestedInterval.setSelectedItem(newInterval);
        showWarn(newInterval);

        // Part fields, the included-parts icon and the price columns are filled only when the
        // entry has a part.
        if (sfc.hasPart()) {
            final Part part = sfc.getPart();
            txtArtNumber.setText(part.getPartArticleNumber());
            if (!Utils.isTranslationEmpty(part)) {
                txtPartName.setText(part.getName());
            }

            if (!part.getChildren().isEmpty()) {
                final AsqTooltipControl includedPartsTooltip = new AsqTooltipControl(getIncludedPartsTooltip(part), true);
                AsqTooltipControl.install(includedPartsInfo, includedPartsTooltip);
                includedPartsInfo.setVisible(true);
            }

            fillTableRow();
        }

        checkOneTime.setSelected(sfc.isRequestedOneTime());
        // The reset link is offered when the interval is overridden, excluded or requested as
        // one-time.
        resetIntervalLinkProperty.setValue(showResetIntervalLink());
        final boolean optional = sfc.isOptional();
        // Only optional entries show the checkbox, and only they have it enabled.
        cbOptional.setVisible(optional);
        cbOptionalDisableProperty.set(!optional);

        // Cleared last, so listener calls fired by the steps above are ignored.
        valuesSetProgrammatically = false;
    }

    /**
     * Builds the recommended text, e.g. frequency 3 with unit "Months" gives "3 months". No
     * frequency gives "-". A one-time entry, recommended or requested, gets an asterisk, as in "3
     * months*", plus a tooltip formatted with the interval and unit (0 and empty when there is no
     * frequency). Otherwise any earlier tooltip is removed.
     */
    private void fillRecommendedInterval() {
        final StringBuilder sbRecommendedInterval = new StringBuilder(24);
        Integer interval;
        String frequencyUnits;

        if (sfc.getFrequency() != null) {
            interval = sfc.getFrequency();
            sbRecommendedInterval.append(interval.toString());
            final FrequencyUnit frequencyUnit = sfc.getFrequencyUnit();
            if (frequencyUnit != null) {
                frequencyUnits = frequencyUnit.getName().toLowerCase();
                sbRecommendedInterval.append(' ').append(frequencyUnits);
            } else {
                frequencyUnits = "";
            }
        } else {
            interval = 0;
            frequencyUnits = "";
            sbRecommendedInterval.append("-");
        }

        if (sfc.isOneTime() || sfc.isRequestedOneTime()) {
            sbRecommendedInterval.append("*");

            final String message = MessageFormat.format(resourceBundle.getString("PartEditRow.oneTime.warning.text"), interval.toString(), frequencyUnits);
            final AsqTooltipControl warningOneTime = new AsqTooltipControl(message);
            AsqTooltipControl.install(txtRecommendedInterval, warningOneTime);

        } else {
            AsqTooltipControl.uninstall(txtRecommendedInterval);
        }
        txtRecommendedInterval.setText(sbRecommendedInterval.toString());
    }

    @Override
    public void toggleEdit(final boolean enable) {
        log.debug("toggleEdit {}", enable);
        txtRequestedInterval.setVisible(!enable);
        comboRequestedInterval.setVisible(enable);
        checkOneTime.setDisable(!enable);
        resetIntervalLinkProperty.setValue(!enable);

        if (enable) {

            valuesSetProgrammatically = true;
            // Fixed choices: 1 to 5 weeks, then 1, 2, 4, 6, 8, 12 and 24 months, then -1, which
            // Interval renders as the excluded label, and 0, which it renders blank.
            ObservableList<Interval> intervals = FXCollections.observableList(new ArrayList<>());
            FrequencyUnit weekUnit = FrequencyUnits.getInstance().getWeekUnit();
            FrequencyUnit monthUnit = FrequencyUnits.getInstance().getMonthUnit();

            for (int i = 1; i <= 5; i++) {
                intervals.add(new Interval(i, weekUnit));
            }

            intervals.add(new Interval(1, monthUnit));
            intervals.add(new Interval(2, monthUnit));
            intervals.add(new Interval(4, monthUnit));
            intervals.add(new Interval(6, monthUnit));
            intervals.add(new Interval(8, monthUnit));
            intervals.add(new Interval(12, monthUnit));
            intervals.add(new Interval(24, monthUnit));

            intervals.add(new Interval(-1, null));
            intervals.add(new Interval(0, null));

            comboRequestedInterval.setItems(intervals);
            // Cleared first so that, when nothing below matches, the combo shows no selection.
            comboRequestedInterval.select(null);

            Integer newInterval = sfc.getRequestedServiceInterval();
            FrequencyUnit newFrequencyUnit = sfc.getRequestedFrequencyUnit();

            // map the requested interval to its corresponding entry in the combobox
            if (newInterval != null) {
                // With a unit, both value and unit id must match, so 2 with the month unit selects
                // "2 months" rather than "2 weeks".
                if (newFrequencyUnit != null) {
                    for (Interval interval : intervals) {
                        if ((interval.getValue().compareTo(newInterval) == 0)
                                && (interval.getFrequencyUnit().getId().compareTo(newFrequencyUnit.getId()) == 0)) {
                            comboRequestedInterval.select(interval);
                            break;
                        }
                    }
                } else {
                    // Without a unit only the value is compared and the first match wins: -1
                    // selects the excluded entry and 0 the blank one, while 2 would pick "2
                    // weeks", since weeks come first.
                    for (Interval interval : intervals) {
                        if (interval.getValue().compareTo(newInterval) == 0) {
                            comboRequestedInterval.select(interval);
                            break;
                        }
                    }
                }
            }
            valuesSetProgrammatically = false;
        } else {
            // Shows the model's requested interval, which reflects the combo only if update() has
            // run.
            final Interval newInterval = new Interval(sfc.getRequestedServiceInterval(), sfc.getRequestedFrequencyUnit());
            txtRequestedInterval.setText(newInterval.toString());
            showWarn(newInterval);
            resetIntervalLinkProperty.setValue(showResetIntervalLink());
        }

        // The optional box is locked while intervals are edited; leaving edit mode clears the
        // flag, but non-optional entries keep the box hidden.
        cbOptionalDisableProperty.set(enable);
    }

    @Override
    public void update() {
        // No selection, or an entry without a value, is stored as interval 0 with no unit, the
        // same as the blank choice. Choosing the excluded entry stores -1 with no unit.
        final Interval interval = comboRequestedInterval.getSelectedItem();
        if (interval != null) {
            if (interval.getValue() != null) {
                sfc.setRequestedServiceInterval(interval.getValue());
                sfc.setRequestedFrequencyUnit(interval.getFrequencyUnit());
            } else {
                sfc.setRequestedServiceInterval(0);
                sfc.setRequestedFrequencyUnit(null);
            }
        } else {
            //null
            sfc.setRequestedServiceInterval(0);
            sfc.setRequestedFrequencyUnit(null);
        }

        // Marks the row as saved and queues the model on its quotation as modified.
        dataChanged = false;
        final QuotationModel quotation = sfc.getAsset().getQuotation();
        quotation.addModifiedSfc(sfc);
    }

    /**
     * -1 (excluded) always shows the warning and 0 hides it. Any other value is converted to days
     * for both requested and recommended intervals. The icon shows only when the request is
     * longer, e.g. 8 weeks against a recommended 1 month if the weeks convert to more days.
     */
    private void showWarn(final Interval interval) {
        if ((interval != null) && (interval.getValue() != null)) {
            switch (interval.getValue()) {
                case -1 -> imgWarn.setVisible(true);
                case 0 -> imgWarn.setVisible(false);
                default -> {
                    final int requestedDays = FrequencyUnits.getInstance().getIntervalDays(interval.getValue(), interval.getFrequencyUnit());
                    final int recommendedDays = FrequencyUnits.getInstance().getIntervalDays(sfc.getFrequency(), sfc.getFrequencyUnit());
                    imgWarn.setVisible(requestedDays > recommendedDays);
                }
            }
        } else {
            imgWarn.setVisible(false);
        }
    }

    @Override
    public void refresh() {
        // Entries without a part have no quantity or price to recompute.
        if (sfc.hasPart()) {
            fillTableRow();
        }
    }

    @Override
    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    @Override
    public String getCurrencyName() {
        return currencyName;
    }

    private void fillTableRow() {
        final Part part = sfc.getPart();
        log.debug("Replacement part = {}", part.getName());

        final QuotationModel quotation = sfc.getAsset().getQuotation();
        final Price unitPrice = quotation.getPartPrice(part.getPartId());
        if ((unitPrice != null) && !Utils.isTranslationEmpty(unitPrice.getCurrency())) {
            currencyName = unitPrice.getCurrency().getCurrencySymbol() != null ? unitPrice.getCurrency().getCurrencySymbol() : unitPrice.getCurrency().getIsoCodeAlpha();
        }

        final QuotationCalculator calculator = quotation.getCalculator();
        // Cleared so that isErrorsFound reflects only this calculation.
        calculator.getResult().clear();
        // An optional part that was not requested counts as zero, and the calculator is skipped.
        // Every other entry gets the calculated quantity.
        BigDecimal partQuantity = sfc.isOptional() && !sfc.isRequestedOptional() ? BigDecimal.ZERO : calculator.calculatePartQuantity(sfc);
        if (calculator.getResult().isErrorsFound()) {
            txtQty.setText(noPrice);
        } else {
            // Rounded up to whole units, so 2.1 becomes 3.
            partQuantity = partQuantity.setScale(0, RoundingMode.UP);
            txtQty.setText(StringUtils.convertBigDecimal(partQuantity, 0));
        }

        // Prices default to the placeholder. They are shown only to users who are not
        // service-technician-only and only when a price value exists. The total is unit price
        // times the quantity using DECIMAL64, e.g. 12.50 × 3 = 37.50.
        txtUnitPrice.setText(noPrice);
        txtPrice.setText(noPrice);
        if (!activeUser.isServiceTechnicianOnly() && (unitPrice != null) && (unitPrice.getPriceValue() != null)) {
            txtUnitPrice.setText(StringUtils.convertCurrency(unitPrice.getPriceValue()) + " " + currencyName);
            totalPrice = unitPrice.getPriceValue().multiply(partQuantity, MathContext.DECIMAL64);
            txtPrice.setText(StringUtils.convertCurrency(totalPrice) + " " + currencyName);
        }

        // The checkbox is ticked only when the entry is optional and requested.
        cbOptional.setSelected(sfc.isOptional() && sfc.isRequestedOptional());
    }

    @Override
    public boolean hasProblems() {
        // A row without a model reports no problems.
        if (sfc == null) {
            return false;
        }
        return sfc.hasProblems();
    }

    @Override
    public void disposeReferences() {
        weak.dispose();
    }

    @FXML
    protected void resetIntervalAction(final ActionEvent event) {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        if (applicationService.showConfirmDialogWithCustomOK(ExtendedStringUtils.getConfirmDialogMessage(resourceBundle, sfc), resourceBundle.getString("common.yes.btn"))) {
            sfc.setRequestedOneTime(false);
            comboRequestedInterval.setSelectedItem(null);
            txtRequestedInterval.setText("");
            checkOneTime.setSelected(false);
            resetIntervalLinkProperty.setValue(false);
            imgWarn.setVisible(false);

            dataChanged = true;
            parent.disableBtnPerformAdjustments(true);
            parent.saveAndRun(null);
        }
    }

    private boolean showResetIntervalLink() {
        return sfc.isIntervalOverridden() || sfc.isIntervalExcluded() || sfc.isRequestedOneTime();
    }

    @Data
    class Interval {

        private final Integer value;
        private final FrequencyUnit frequencyUnit;

        public Interval(final Integer value, final FrequencyUnit frequencyUnit) {
            this.value = value;
            this.frequencyUnit = frequencyUnit;
        }

        @Override
        public String toString() {
            final String result;
            if (value == null) {
                result = "";
            } else {
                // 0 renders blank and -1 as the localized excluded label. Any other value renders
                // with its lowercased unit, e.g. "6 months", or as the bare number when there is
                // no unit.
                result = switch (value) {
                    case 0 -> "";
                    case -1 -> resourceBundle.getString("PartEditRow.excluded.text");
                    default -> {
                        final StringBuilder sb = new StringBuilder();
                        if (frequencyUnit != null) {
                            sb.append(value).append(' ').append(frequencyUnit.getName().toLowerCase());
                        } else {
                            sb.append(value);
                        }
                        yield sb.toString();
                    }
                };
            }
            return result;
        }
    }
}
