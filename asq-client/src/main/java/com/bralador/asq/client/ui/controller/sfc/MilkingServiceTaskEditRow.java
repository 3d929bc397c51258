/*
 * Shows and edits the requested service interval of one service-task SFC in a milking quotation,
 * as one table row. The call order is fixed: FXML initialize, then setDetails, and only then
 * toggleEdit, update or resetIntervalAction, because those read sfc and resetIntervalLinkProperty.
 * setDetails fills read-only texts and the requested interval. toggleEdit swaps the text for a
 * combo whose choices depend on whether the maintenance plan is heavy loaded. update writes the
 * combo choice back into the SfcModel. The valuesSetProgrammatically flag, shared with the combo
 * listener, keeps code-driven selections from marking the row dirty, and the warning icon's
 * visibility is what hasProblems reports.
 */
package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.milking.MilkingMaintenancePlan;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.ReplacementIntervalHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.ServiceTask;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MilkingServiceTaskEditRow extends AbstractComponent implements WeakContainer, SfcEditRowControl {

        /**
         * Model row being displayed; null until setDetails runs, and every method that reads it
         * depends on that call.
         */
        private SfcModel sfc;
        /**
         * Raised around selections made by code so the combo listener ignores them and dataChanged
         * stays false.
         */
        private boolean valuesSetProgrammatically;
        /**
         * Set by a user combo change or a reset and cleared by update; isPersisted reports its
         * negation.
         */
        private boolean dataChanged;
        /**
         * Owning tab, used for the read-only binding and by resetIntervalAction to trigger a save.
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
         * Created in initialize; combined with readOnly to decide whether the reset link is shown.
         */
        private BooleanProperty resetIntervalLinkProperty;
        /**
         * Holds the combo listener so disposeReferences can drop it; null before initialize, so
         * disposeReferences must not run earlier.
         */
        private WeakAdapter weak;

        public MilkingServiceTaskEditRow(AbstractServiceTasksTab parent) {
            this.parent = parent;
            // With a null parent the row's readOnly stays unbound, and the link binding in
            // initialize then follows only this row's own flag.
            if (parent != null) {
                readOnlyProperty().bind(parent.readOnlyProperty());
            }
        }

        @Override
        public String getSceneFile() {
            return "fxml/milking/serviceTaskEditRow.fxml";
        }

        @Override
        public void initialize(URL url, ResourceBundle resources) {
            super.initialize(url, resources);
            // Every text starts empty and the combo and warning start hidden, so fields that
            // fillDetails skips keep these values.
            txtRequestedInterval.setText("");
            comboRequestedInterval.setVisible(false);
            txtRecommendedInterval.setText("");
            txtServiceType.setText("");
            txtServiceTask.setText("");
            txtArtNumber.setText("");
            txtPartName.setText("");

            imgWarn.setVisible(false);

            resetIntervalLinkProperty = new SimpleBooleanProperty(this, "resetIntervalLinkProperty", false);
            // The link appears only when the row is not read-only and a positive requested
            // interval exists, or after edit mode ends.
            resetIntervalLink.visibleProperty().bind(
                    readOnly.not().and(resetIntervalLinkProperty));

            weak = new WeakAdapter();
            // Only user selections pass the flag check; they mark the row dirty and re-evaluate
            // the warning at once, before update is called.
            weak.addChangeListener(comboRequestedInterval.selectedItemProperty(), (ObservableValue<? extends ReplacementInterval> observable, ReplacementInterval oldValue, ReplacementInterval newValue) -> {
                if (!valuesSetProgrammatically) {
                    log.debug("In comboRequestedInterval.selectedItemProperty() changeListener oldValue {} -> newValue {}", oldValue, newValue);
                    dataChanged = true;
                    showWarn(newValue);
                }
            });

            // The tooltip explains the warning icon whenever fillDetails, toggleEdit or the
            // listener makes it visible.
            AsqTooltipControl excludedWarning = new AsqTooltipControl(resourceBundle.getString("ServiceTaskEditRow.excludedWarning.text"));
            AsqTooltipControl.install(imgWarn, excludedWarning);
        }

        public void setDetails(SfcModel sfcModel) {
            sfc = sfcModel;
            fillDetails();
        }

        private void fillDetails() {
            MilkingQuotation quotation = (MilkingQuotation) sfc.getAsset().getQuotation();
            MilkingMaintenancePlan maintenancePlan = quotation.getMilkingMaintenancePlan();
            boolean heavyLoaded = maintenancePlan.isHeavyLoaded();
            // Heavy-loaded plans show the raw frequency, which showWarn treats as hours; other
            // plans show the interval with the lower-cased month unit name, for example 6 becomes
            // "6 " plus that name. A null value shows "-".
            if (heavyLoaded) {
                if (sfc.getFrequency() != null) {
                    txtRecommendedInterval.setText(sfc.getFrequency().toString());
                } else {
                    txtRecommendedInterval.setText("-");
                }
            } else {
                if (sfc.getInterval() != null) {
                    StringBuilder sb = new StringBuilder(20);
                    sb.append(sfc.getInterval().toString()).append(' ').append(
                            FrequencyUnits.getInstance().getMonthUnit().getName().toLowerCase());
                    txtRecommendedInterval.setText(sb.toString());
                } else {
                    txtRecommendedInterval.setText("-");
                }
            }

            ServiceTask serviceTask = sfc.getServiceTask();

            // Type, task and part texts are written only when their translation is not empty;
            // otherwise they keep their earlier text, which is empty after initialize.
            if (!Utils.isTranslationEmpty(serviceTask.getServiceType())) {
                txtServiceType.setText(serviceTask.getServiceType().getName());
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
            // A null or 0 requested value renders as an empty string, and -1 as the excluded text
            // (see ReplacementInterval.toString).
            ReplacementInterval requestedInterval = new ReplacementInterval(resourceBundle, requestedServiceInterval, sfc.getRequestedFrequencyUnit());

            txtRequestedInterval.setText(requestedInterval.toString());

            // The flag brackets the selection so the listener does not treat loading as a user
            // edit.
            valuesSetProgrammatically = true;
            comboRequestedInterval.setSelectedItem(requestedInterval);
            valuesSetProgrammatically = false;
            // The reset link is offered only for positive values, so 0, -1 and null keep it
            // hidden.
            resetIntervalLinkProperty.setValue(requestedServiceInterval != null && requestedServiceInterval > 0);

            showWarn(requestedInterval);
        }

        /**
         * Decides the warning from the code value. -1 always warns, and 0 or null never do. For
         * other values the warning shows only when the request exceeds the SFC frequency. In
         * months, the frequency first goes through convertFrequencyHoursToMonths: if that gives 6,
         * a request of 8 warns but 6 does not, because the test is strict. Without a frequency
         * there is no warning.
         */
        private void showWarn(ReplacementInterval requestedInterval) {
            if (requestedInterval == null || requestedInterval.getValue() == null) {
                imgWarn.setVisible(false);
            } else {
                switch (requestedInterval.getValue()) {
                case -1:
                    imgWarn.setVisible(true);
                    break;
                case 0:
                    imgWarn.setVisible(false);
                    break;
                default:
                    if (sfc.getFrequency() == null) {
                        imgWarn.setVisible(false);
                    } else if (requestedInterval.getFrequencyUnit() != null
                        && requestedInterval.getFrequencyUnit().equals(FrequencyUnits.getInstance().getMonthUnit())) { // in months
                        imgWarn.setVisible(requestedInterval.getValue().compareTo(Utils.convertFrequencyHoursToMonths(sfc.getFrequency())) > 0);
                    } else {
                        imgWarn.setVisible(requestedInterval.getValue().compareTo(sfc.getFrequency()) > 0);
                    }
                }
            }
        }

        @Override
        public void disposeReferences() {
            // Removes the combo listener added in initialize.
            weak.dispose();
        }

        @Override
        public void toggleEdit(boolean enabled) {
            log.debug("toggleEdit {}", enabled);
            txtRequestedInterval.setVisible(!enabled);
            resetIntervalLinkProperty.setValue(!enabled);
            comboRequestedInterval.setVisible(enabled);
            if (enabled) {
                valuesSetProgrammatically = true;
                // get intervals for selection
                MilkingQuotation quotation = (MilkingQuotation) sfc.getAsset().getQuotation();
                MilkingMaintenancePlan maintenancePlan = quotation.getMilkingMaintenancePlan();
                boolean heavyLoaded = maintenancePlan.isHeavyLoaded();
                Integer newInterval = sfc.getRequestedServiceInterval();
                // Heavy-loaded plans offer hour intervals; other plans offer month intervals built
                // around the current requested value.
                ObservableList<ReplacementInterval> intervals = heavyLoaded
                    ? ReplacementIntervalHelper.getReplacementIntervalInHours(resourceBundle)
                    : ReplacementIntervalHelper.getReplacementIntervalInMonthWithInterval(
                            resourceBundle, newInterval, false);
                comboRequestedInterval.setItems(intervals);
                // set current values
                comboRequestedInterval.select(null);
                if (newInterval != null) {
                    for (ReplacementInterval interval : intervals) {
                        if (interval.getValue().compareTo(newInterval) == 0) {
                            comboRequestedInterval.select(interval);
                        }
                    }
                }
                valuesSetProgrammatically = false;
            } else {
                Integer requestedServiceInterval = sfc.getRequestedServiceInterval();
                ReplacementInterval newInterval = new ReplacementInterval(resourceBundle, requestedServiceInterval, sfc.getRequestedFrequencyUnit());
                txtRequestedInterval.setText(newInterval.toString());
                // Same link and warning rules as fillDetails, applied to the values now stored in
                // sfc.
                resetIntervalLinkProperty.setValue(requestedServiceInterval != null && requestedServiceInterval > 0);
                showWarn(newInterval);
            }
        }

        @Override
        public boolean hasProblems() {
            // A row has problems exactly when its warning icon is showing, so the result depends
            // on the last fillDetails, toggleEdit or user selection.
            return this.imgWarn.isVisible();
        }

        @Override
        public void refresh() {
        }

        @Override
        public void update() {
            // A missing selection or a null value both store interval 0 with no unit, which later
            // renders as empty text and no warning.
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

            dataChanged = false;

            // The SFC is only registered as modified on its quotation; nothing is saved here.
            QuotationModel quotation = sfc.getAsset().getQuotation();
            quotation.addModifiedSfc(sfc);
        }

        @Override
        public boolean isPersisted() {
            return !dataChanged;
        }

        @FXML
        protected void resetIntervalAction(ActionEvent event) {
            ApplicationService service = ApplicationContext.getBean(ApplicationService.class);
            // Nothing changes unless the user confirms the dialog.
            if (service.showConfirmDialogWithCustomOK(ExtendedStringUtils.getConfirmDialogMessage(resourceBundle, this.sfc), resourceBundle.getString("common.yes.btn"))) {
                // Not guarded by the flag, so the listener also fires, marks the row dirty and
                // hides the warning. A later update then stores interval 0 with no unit.
                comboRequestedInterval.setSelectedItem(null);
                txtRequestedInterval.setText("");
                resetIntervalLinkProperty.setValue(false);
                imgWarn.setVisible(false);
                sfc.setRequestedOneTime(false);
                sfc.setRequestedMaxInterval(0);
                dataChanged = true;
                // The adjustments button is disabled before the parent saves with no follow-up
                // action.
                parent.disableBtnPerformAdjustments(true);
                parent.saveAndRun(null);
            }
        }

}
