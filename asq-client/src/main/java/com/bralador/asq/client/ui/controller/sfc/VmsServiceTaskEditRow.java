/*
 * Edits the requested service interval of one SfcModel as a single row, and shows the recommended
 * interval, service type, task and part beside it. Call setDetails after FXML initialization and
 * before toggleEdit or update, because those methods dereference the stored model. toggleEdit
 * switches between a read-only text and a combo box. update copies the combo's choice back into
 * the model and registers the model with its quotation. The valuesSetProgrammatically flag stops
 * the combo listener from marking the row dirty while code fills the controls, and the warning
 * image drives both the tooltip and hasProblems.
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
import com.bralador.asq.client.util.ReplacementIntervalHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.ServiceTask;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class VmsServiceTaskEditRow extends AbstractComponent implements WeakContainer, SfcEditRowControl {

	private SfcModel sfc;

	/**
	 * Set to true while fillDetails or toggleEdit fill the combo, so the selection listener
	 * ignores those changes; without it, loading a row would set dataChanged.
	 */
	private boolean valuesSetProgrammatically;

	/**
	 * Set by a user combo change or by a confirmed reset, and cleared by update; isPersisted
	 * reports its negation.
	 */
	private boolean dataChanged;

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
	 * Holds the row's own wish to offer the reset link; the link is actually visible only when
	 * this is true and the row is not read-only.
	 */
	private BooleanProperty resetIntervalLinkProperty;

	/**
	 * Owns the listener registrations made in initialize, which disposeReferences releases.
	 */
	private WeakAdapter weak;

	public VmsServiceTaskEditRow(AbstractServiceTasksTab parent) {
		this.parent = parent;
		// With a null parent the readOnly property stays unbound and keeps its own value.
		if (parent != null) {
			readOnlyProperty().bind(parent.readOnlyProperty());
		}
	}

	@Override
	public String getSceneFile() {
		return "fxml/milking/serviceTaskEditRow.fxml";
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);

		txtRequestedInterval.setText("");
		comboRequestedInterval.setVisible(false);
		txtRecommendedInterval.setText("");
		txtServiceType.setText("");
		txtServiceTask.setText("");
		txtArtNumber.setText("");
		txtPartName.setText("");
		imgWarn.setVisible(false);

		resetIntervalLinkProperty = new SimpleBooleanProperty(this, "resetIntervalLinkProperty", false);
		resetIntervalLink.visibleProperty().bind(readOnly.not().and(resetIntervalLinkProperty));

		weak = new WeakAdapter();

		weak.addChangeListener(comboRequestedInterval.selectedItemProperty(),
				(observable, oldValue, newValue) -> {
					// Only user-driven selections reach this branch; programmatic fills are
					// filtered out by the flag.
					if (!valuesSetProgrammatically) {
						log.debug("In comboRequestedInterval.selectedItemProperty() changeListener oldValue {} -> newValue {}",
								oldValue, newValue);

						dataChanged = true;
						showWarn(newValue);
					}
				});

		AsqTooltipControl excludedWarning = new AsqTooltipControl(resourceBundle.getString("ServiceTaskEditRow.excludedWarning.text"));
		AsqTooltipControl.install(imgWarn, excludedWarning);
	}

	public void setDetails(SfcModel sfc) {
		this.sfc = sfc;
		fillDetails();
	}

	private void fillDetails() {
		valuesSetProgrammatically = true;

		// A null recommended frequency is shown as "-" and also suppresses the warning for
		// positive values in showWarn.
		if (this.sfc.getFrequency() != null) {
			txtRecommendedInterval.setText(this.sfc.getFrequency().toString());
		} else {
			txtRecommendedInterval.setText("-");
		}

		ServiceTask serviceTask = sfc.getServiceTask();
		// When a translation is empty, the field keeps its earlier text, which is "" after
		// initialize.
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

		// The interval object is built even for a null value; the reset link is offered only for a
		// positive one, so both null and 0 hide it.
		Integer requestedServiceInterval = sfc.getRequestedServiceInterval();
		ReplacementInterval requestedInterval = new ReplacementInterval(resourceBundle,
				requestedServiceInterval, sfc.getRequestedFrequencyUnit());
		txtRequestedInterval.setText(requestedInterval.toString());
		comboRequestedInterval.setSelectedItem(requestedInterval);
		resetIntervalLinkProperty.setValue(requestedServiceInterval != null && requestedServiceInterval > 0);

		showWarn(requestedInterval);

		valuesSetProgrammatically = false;
	}

	/**
	 * Chooses warning visibility: -1 always warns, 0 never does, and other values warn only when
	 * they exceed the recommended frequency. For example, in a non-month unit, 5000 against a
	 * frequency of 4000 gives compareTo > 0, so the warning is shown.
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
					if (sfc.getFrequency() == null) {
						imgWarn.setVisible(false);
					} else if (interval.getFrequencyUnit() != null && interval.getFrequencyUnit().equals(FrequencyUnits.getInstance().getMonthUnit())) {
						imgWarn.setVisible(interval.getValue()
								.compareTo(Utils.convertFrequencyHoursToMonths(sfc.getFrequency().intValue())) > 0);
					} else {
						imgWarn.setVisible(interval.getValue().compareTo(sfc.getFrequency()) > 0);
					}
					break;
			}
		} else {
			imgWarn.setVisible(false);
		}
	}

	@Override
	public void disposeReferences() {
		weak.dispose();
	}

	@Override
	public void toggleEdit(boolean enable) {
		log.debug("toggleEdit {}", enable);
		// Edit mode shows the combo and hides both the text and the reset link; leaving edit mode
		// restores the text.
		txtRequestedInterval.setVisible(!enable);
		comboRequestedInterval.setVisible(enable);
		resetIntervalLinkProperty.setValue(!enable);

		if (enable) {
			valuesSetProgrammatically = true;

			Integer newInterval = sfc.getRequestedServiceInterval();

			ObservableList<ReplacementInterval> intervals = getIntervals(newInterval);

			comboRequestedInterval.setItems(intervals);
			// Clearing first ensures nothing stays selected when no item equals the stored
			// interval; if several items match, the last one wins.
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
			// The text is rebuilt from the model, not from the combo, so a combo choice appears
			// here only after update has written it into the model.
			Integer requestedServiceInterval = sfc.getRequestedServiceInterval();
			ReplacementInterval newInterval = new ReplacementInterval(resourceBundle, requestedServiceInterval,
					sfc.getRequestedFrequencyUnit());
			txtRequestedInterval.setText(newInterval.toString());
			resetIntervalLinkProperty.setValue(requestedServiceInterval != null && requestedServiceInterval > 0);

			showWarn(newInterval);
		}
	}

	@Override
	public boolean hasProblems() {
		// A row counts as having problems exactly when its warning image is visible.
		return imgWarn.isVisible();
	}

	@Override
	public void refresh() {
	}

	@Override
	public void update() {
		// Both a null selection and an item with a null value are stored as interval 0 with no
		// frequency unit.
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

		// Assumes the model has an asset with a quotation; the model is added to that quotation's
		// modified set on every update.
		QuotationModel quotation = sfc.getAsset().getQuotation();
		quotation.addModifiedSfc(sfc);
	}

	@Override
	public boolean isPersisted() {
		return !dataChanged;
	}

	@FXML
	protected void resetIntervalAction(ActionEvent event) {
		// Acts only after the user confirms. It clears the combo and text, hides the link and
		// warning, resets the one-time flag and maximum interval on the model, marks the row
		// dirty, disables the parent's adjustments button, and then calls the parent's saveAndRun.
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

		if (applicationService.showConfirmDialogWithCustomOK(ExtendedStringUtils.getConfirmDialogMessage(resourceBundle, sfc),
				resourceBundle.getString("common.yes.btn"))) {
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

	/**
	 * Picks the list offered in the combo. A month unit yields the month list built around
	 * newInterval; any other unit, including null, yields the hours list.
	 */
	private ObservableList<ReplacementInterval> getIntervals(Integer newInterval) {
		// Use sfc frequency unit if requestedfrequency unit is not set.
		FrequencyUnit frequencyUnit = sfc.getRequestedFrequencyUnit() == null ? sfc.getFrequencyUnit() : sfc.getRequestedFrequencyUnit();
		FrequencyUnit monthUnit = FrequencyUnits.getInstance().getMonthUnit();
		return monthUnit.equals(frequencyUnit) ? ReplacementIntervalHelper.getReplacementIntervalInMonthWithInterval(resourceBundle,
				newInterval, true) : ReplacementIntervalHelper.getReplacementIntervalInHours(resourceBundle);
	}

}
