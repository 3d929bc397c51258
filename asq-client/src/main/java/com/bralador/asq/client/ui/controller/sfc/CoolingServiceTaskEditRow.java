/*
 * Shows one service-task SFC as a table row and lets the user change its requested service
 * interval. setDetails fills the read-only texts from the SFC and shows the requested interval as
 * text. toggleEdit(true) swaps that text for a combo of fixed choices, and toggleEdit(false) swaps
 * back. A selection made by the user sets dataChanged and refreshes the warning icon, while the
 * valuesSetProgrammatically flag keeps the code's own selections from doing so. update() writes
 * the selection back into the SFC, and hasProblems() is simply whether the warning icon shows.
 */
package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.FrequencyUnits;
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
import com.bralador.asq.database.entities.ServiceTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CoolingServiceTaskEditRow extends AbstractComponent implements WeakContainer, SfcEditRowControl {

    /**
     * Set by setDetails and read by the other methods, so setDetails must run before toggleEdit,
     * update or resetIntervalAction.
     */
    private SfcModel sfc;
    /**
     * True while the code itself fills or selects in the combo, so the change listener ignores
     * those selections.
     */
    private boolean valuesSetProgrammatically;
    /**
     * Raised by a user selection or a reset and cleared by update(); isPersisted() returns its
     * negation.
     */
    private boolean dataChanged;
    /**
     * Supplies the read-only state and the save that resetIntervalAction starts.
     */
    private AbstractServiceTasksTab parent;
    @FXML
    private Text txtRequestedInterval;
    @FXML
    private AsqComboBoxValueControl<ReplacementInterval> comboRequestedInterval;
    @FXML
    private Text txtRecommendedInterval;
    @FXML
    private Text txtServiceType;
    @FXML
    private Text txtServicePerson;
    @FXML
    private Text txtServiceTask;
    @FXML
    private TextField txtArtNumber;
    @FXML
    private TextField txtPartName;
    @FXML
    private ImageView imgWarn;
    @FXML
    private Hyperlink resetIntervalLink;
    /**
     * Decides whether the reset link shows, together with the row not being read-only.
     */
    private BooleanProperty resetIntervalLinkProperty;

    private WeakAdapter weak;

    public CoolingServiceTaskEditRow(AbstractServiceTasksTab parent) {
        this.parent = parent;
        // Without a parent the row's read-only state is left unbound.
        if (parent != null) {
            this.readOnlyProperty().bind(parent.readOnlyProperty());
        }
    }

    @Override
    public String getSceneFile() {
        return "fxml/cooling/serviceTaskEditRow.fxml";
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        txtRequestedInterval.setText("");
        comboRequestedInterval.setVisible(false);
        txtRecommendedInterval.setText("");
        txtServiceType.setText("");
        txtServicePerson.setText("");
        txtServiceTask.setText("");
        txtArtNumber.setText("");
        txtPartName.setText("");
        imgWarn.setVisible(false);
        // The link is visible only while the row is not read-only and this property is true.
        resetIntervalLinkProperty = new SimpleBooleanProperty(this, "resetIntervalLinkProperty", false);
        resetIntervalLink.visibleProperty().bind(readOnly.not().and(resetIntervalLinkProperty));
        weak = new WeakAdapter();
        // The listener goes through the WeakAdapter so that disposeReferences can release it.
        weak.addChangeListener(comboRequestedInterval.selectedItemProperty(), new ChangeListener<ReplacementInterval>() {
            @Override
            public void changed(ObservableValue<? extends ReplacementInterval> observable, ReplacementInterval oldValue, ReplacementInterval newValue) {
                if (!valuesSetProgrammatically) {
                    log.debug("In comboRequestedInterval.selectedItemProperty() changeListener oldValue {} -> newValue {}", oldValue, newValue);
                    dataChanged = true;
                    showWarn(newValue);
                }
            }
        });

        AsqTooltipControl excludedWarning = new AsqTooltipControl(resourceBundle.getString("ServiceTaskEditRow.excludedWarning.text"));
        AsqTooltipControl.install(imgWarn, excludedWarning);
    }

    public void setDetails(final SfcModel sfc) {
        this.sfc = sfc;
        fillDetails();
    }

    private void fillDetails() {
        // Set for the whole fill, so the combo selection below does not count as a user change.
        valuesSetProgrammatically = true;
        String recommendedInterval;
        // Frequency 12 with a unit named Month gives "12 month". A missing unit leaves just "12",
        // and a missing frequency shows "-".
        if (sfc.getFrequency() != null) {
            StringBuilder sb = new StringBuilder(20);
            sb.append(sfc.getFrequency().toString());
            FrequencyUnit frequencyUnit = sfc.getFrequencyUnit();
            if (frequencyUnit != null) {
                sb.append(' ').append(frequencyUnit.getName().toLowerCase());
            }
            recommendedInterval = sb.toString();
        } else {
            recommendedInterval = "-";
        }
        txtRecommendedInterval.setText(recommendedInterval);
        ServiceTask serviceTask = sfc.getServiceTask();
        // Each text is set only when its translation is not empty; otherwise it keeps the empty
        // text from initialize.
        if (!Utils.isTranslationEmpty(serviceTask.getServiceType())) {
            txtServiceType.setText(serviceTask.getServiceType().getName());
        }
        if (!Utils.isTranslationEmpty(serviceTask.getServicePerson())) {
            txtServicePerson.setText(serviceTask.getServicePerson().getName());
        }
        if (!Utils.isTranslationEmpty(serviceTask)) {
            txtServiceTask.setText(serviceTask.getName());
        }
        if (sfc.hasPart()) {
            Part part = sfc.getPart();
            if (!Utils.isTranslationEmpty(part)) {
                txtArtNumber.setText(part.getPartArticleNumber());
                txtPartName.setText(part.getName());
            }
        }
        Integer requestedServiceInterval = sfc.getRequestedServiceInterval();
        ReplacementInterval requestedInterval = new ReplacementInterval(resourceBundle, requestedServiceInterval,
                sfc.getRequestedFrequencyUnit());
        txtRequestedInterval.setText(requestedInterval.toString());
        comboRequestedInterval.setSelectedItem(requestedInterval);
        // The reset link is offered only for a positive requested interval; null, 0 and -1 hide
        // it.
        resetIntervalLinkProperty.setValue(requestedServiceInterval != null && requestedServiceInterval > 0);
        showWarn(requestedInterval);
        valuesSetProgrammatically = false;
    }

    /**
     * -1 always shows the warning and 0 never does. Any other value shows it only when it exceeds
     * the SFC's recommended frequency: requested 24 against frequency 12 warns, while 12 against
     * 12 does not. A null interval or value hides it.
     */
    private void showWarn(ReplacementInterval interval) {
        if (interval != null && interval.getValue() != null) {
            switch (interval.getValue()) {
                case -1:
                    imgWarn.setVisible(true);
                    break;
                case 0:
                    imgWarn.setVisible(false);
                    break;
                default:
                    imgWarn.setVisible(sfc.getFrequency() != null && interval.getValue().compareTo(sfc.getFrequency()) > 0);
            }
        } else {
            imgWarn.setVisible(false);
        }
    }

    @Override
    public void disposeReferences() {
        weak.dispose();
    }

    /**
     * Leaving edit mode rebuilds the text from the values stored in the SFC, so only what update()
     * has written shows. Entering edit mode refills the combo every time.
     */
    @Override
    public void toggleEdit(boolean enable) {
        log.debug("toggleEdit {}", enable);
        txtRequestedInterval.setVisible(!enable);
        comboRequestedInterval.setVisible(enable);
        // The reset link is hidden while editing; the branch below may show it again on leaving.
        resetIntervalLinkProperty.setValue(!enable);

        if (!enable) {
            Integer requestedServiceInterval = sfc.getRequestedServiceInterval();
            ReplacementInterval newInterval = new ReplacementInterval(resourceBundle, requestedServiceInterval,
                    sfc.getRequestedFrequencyUnit());
            txtRequestedInterval.setText(newInterval.toString());
            resetIntervalLinkProperty.setValue(requestedServiceInterval != null && requestedServiceInterval > 0);
            showWarn(newInterval);
            return;
        }

        // Guards the list replacement and selection so they are not taken as user changes.
        valuesSetProgrammatically = true;
        ObservableList<ReplacementInterval> intervals = FXCollections.observableList(new ArrayList<>());
        // The choices run from 6 to 48 months in steps of 6, followed by the values -1 and 0 with
        // no unit.
        intervals.add(new ReplacementInterval(resourceBundle, 6, FrequencyUnits.getInstance().getMonthUnit()));
        intervals.add(new ReplacementInterval(resourceBundle, 12, FrequencyUnits.getInstance().getMonthUnit()));
        intervals.add(new ReplacementInterval(resourceBundle, 18, FrequencyUnits.getInstance().getMonthUnit()));
        intervals.add(new ReplacementInterval(resourceBundle, 24, FrequencyUnits.getInstance().getMonthUnit()));
        intervals.add(new ReplacementInterval(resourceBundle, 30, FrequencyUnits.getInstance().getMonthUnit()));
        intervals.add(new ReplacementInterval(resourceBundle, 36, FrequencyUnits.getInstance().getMonthUnit()));
        intervals.add(new ReplacementInterval(resourceBundle, 42, FrequencyUnits.getInstance().getMonthUnit()));
        intervals.add(new ReplacementInterval(resourceBundle, 48, FrequencyUnits.getInstance().getMonthUnit()));
        intervals.add(new ReplacementInterval(resourceBundle, -1, null));
        intervals.add(new ReplacementInterval(resourceBundle, 0, null));
        comboRequestedInterval.setItems(intervals);
        // Starts with no selection, so a requested value not in the list, such as 5, stays
        // unselected.
        comboRequestedInterval.select(null);
        Integer newInterval = sfc.getRequestedServiceInterval();
        if (newInterval != null) {
            for (ReplacementInterval interval : intervals) {
                // Entries are matched by value alone; units are not compared.
                if (interval.getValue().compareTo(newInterval) == 0) {
                    comboRequestedInterval.select(interval);
                }
            }
        }
        valuesSetProgrammatically = false;
    }

    @Override
    public boolean hasProblems() {
        // Reflects the interval last passed to showWarn, whether set by the code or selected by
        // the user.
        return imgWarn.isVisible();
    }

    @Override
    public void refresh() {
    }

    @Override
    public void update() {
        // No selection, or a choice without a value, is stored as interval 0 with no unit.
        ReplacementInterval interval = comboRequestedInterval.getSelectedItem();
        if (interval != null) {
            if (interval.getValue() != null) {
                sfc.setRequestedServiceInterval(interval.getValue());
                sfc.setRequestedFrequencyUnit(interval.getFrequencyUnit());
            } else {
                sfc.setRequestedServiceInterval(0);
                sfc.setRequestedFrequencyUnit(null);
            }
        } else {
            sfc.setRequestedServiceInterval(0);
            sfc.setRequestedFrequencyUnit(null);
        }
        // Clearing the flag makes isPersisted() true until the next change.
        dataChanged = false;
        // Registers the SFC as modified with the quotation of its asset.
        QuotationModel quotation = sfc.getAsset().getQuotation();
        quotation.addModifiedSfc(sfc);
    }

    @Override
    public boolean isPersisted() {
        return !dataChanged;
    }

    /**
     * Asks for confirmation first. On yes, it clears the requested interval in the row, sets
     * one-time to false and max interval to 0 on the SFC, and starts the parent's save with no
     * follow-up action. If that save calls update(), the now empty selection is stored as interval
     * 0 with no unit.
     */
    @FXML
    protected void resetIntervalAction(final ActionEvent event) {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        boolean confirmed = applicationService.showConfirmDialogWithCustomOK(
                ExtendedStringUtils.getConfirmDialogMessage(resourceBundle, sfc),
                resourceBundle.getString("common.yes.btn"));
        if (confirmed) {
            comboRequestedInterval.setSelectedItem(null);
            txtRequestedInterval.setText("");
            resetIntervalLinkProperty.setValue(false);
            imgWarn.setVisible(false);
            sfc.setRequestedOneTime(false);
            sfc.setRequestedMaxInterval(0);
            dataChanged = true;
            parent.disableBtnPerformAdjustments(true);
            parent.saveAndRun(null);
        }
    }

}
