/*
 * Milking-specific detergent edit pane that adds a drums-delivered-per-year field and a
 * schedule-override checkbox to the inherited detergent form. The checkbox decides which row
 * ranges of contentsBox are marked visible, then the contents and workspace heights are
 * recomputed. Edits to drums per year and to the override flag go into detergentModel and trigger
 * generateTotals once a detergent is set. The cleaning volume follows the parent's cleaning water
 * volume until the two differ, tracked by the modified flag. The valuesSetProgrammatically flag
 * silences the listeners while the code itself fills fields.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.util.NodeElementHelper;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class CleaningDetergentEditPane extends com.bralador.asq.client.ui.controller.CleaningDetergentEditPane {

	@FXML
	private AsqTextFieldControl txtDrumDeliveredPerYear;

	@FXML
	private CheckBox chkOverrideSchedule;

	@FXML
	private VBox contentsBox;

	/**
	 * True while code writes to the fields, so the listeners do not treat those writes as user
	 * edits.
	 */
	private boolean valuesSetProgrammatically;

	private StringProperty txtCleaningWaterVolumeProperty;

	private StringProperty txtDrumDeliveredPerYearProperty;

	/**
	 * True once the cleaning volume differs numerically from the parent's cleaning water volume;
	 * while true, parent changes no longer overwrite the field.
	 */
	private boolean modified;

	@Override
	public void initialize(URL url, ResourceBundle resourceBundle) {

		super.initialize(url, resourceBundle);
		modified = false;
		// Guards the listeners registered below during setup; cleared at the end of the method.
		valuesSetProgrammatically = true;
		// text field properties
		weak.addChangeListener(txtCleaningVolume.textFieldFocusedProperty(), (observable, oldValue, newValue) -> {
			if (!valuesSetProgrammatically) {
				// Re-evaluates modified only when the cleaning volume field loses focus (newValue
				// false), not on every keystroke.
				if (!newValue) {
					setModified(txtCleaningWaterVolumeProperty.get());
				}
			}
		});

		// DrumDeliveredPerYear region ___________________________________________________________________________________

		// handling drum deliveredFreq edit region
		txtDrumDeliveredPerYear.setMeasurementUnit("");

		// store the drums delivered per year in the model and recalculate totals
		weak.addChangeListener(txtDrumDeliveredPerYear.textProperty(), (observable, oldValue, newValue) -> {
			// Empty text is skipped, so the model keeps its previous count while the field is
			// cleared.
			if (!valuesSetProgrammatically && !StringUtils.isEmpty(newValue)) {
				txtDrumDeliveredPerYear.setText(newValue);
				Integer drumsDeliveredPerYear = StringUtils.parseInteger(newValue);
				// A null parse result is stored as 0; for example "12" stores 12, while text that
				// parses to null stores 0.
				detergentModel.setDrumsDeliveredPerYear(drumsDeliveredPerYear == null ? 0 : drumsDeliveredPerYear);
				if (detergentModel.getDetergent() != null) {
					generateTotals();
				}
			}
		});
		valuesSetProgrammatically = false;
	}

	@Override
	public String getSceneFile() {
		return "fxml/milking/cleaningDetergentEditPane.fxml";
	}

	@Override
	public void initCleaningWaterVolumeListener(StringProperty txtCleaningWaterVolumeProperty) {
		// Kept for setModified, initDefaultTxtCleaningVolume and initDetergentModel, which read
		// the parent's current value.
		this.txtCleaningWaterVolumeProperty = txtCleaningWaterVolumeProperty;
		valuesSetProgrammatically = true;
		// follow the parent's cleaning water volume unless txtCleaningVolume was modified
		weak.addChangeListener(txtCleaningWaterVolumeProperty, (observable, oldValue, newValue) -> {
			if (!valuesSetProgrammatically) {
				// Once the user's volume differs from the parent's, the user's value wins.
				if (!modified) {
					txtCleaningVolume.setText(newValue);
				}
			}
		});
		valuesSetProgrammatically = false;
	}

	@Override
	protected void initDefaultTxtCleaningVolume() {
		String textCleaningWaterVolume = txtCleaningWaterVolumeProperty.get();
		// A missing parent volume falls back to "0".
		if (textCleaningWaterVolume == null) {
			textCleaningWaterVolume = "0";
		}
		txtCleaningVolume.setText(textCleaningWaterVolume);
	}

	@Override
	protected void initDetergentModel(Detergent oldValue, Detergent newValue) {
		super.initDetergentModel(oldValue, newValue);
		// Recomputes modified after the model changes, so a newly chosen detergent starts
		// following the parent again if its volume matches.
		setModified(txtCleaningWaterVolumeProperty.get());
	}

	@Override
	public void setModified(String parentCleaningWaterVolume) {

		// Modified when the cleaning volume differs from the parent's cleaning water volume
		BigDecimal cleaningVolume = StringUtils.parseBigDecimal(txtCleaningVolume.getText());
		BigDecimal cleaningWaterVolume = StringUtils.parseBigDecimal(parentCleaningWaterVolume);

		// Any unparseable value or a missing model or detergent yields not modified, so the field
		// keeps following the parent.
		boolean changeDetected = cleaningVolume != null && cleaningWaterVolume != null && detergentModel != null
				&& detergentModel.getDetergent() != null;

		// compareTo ignores scale, so "10" and "10.0" count as equal and do not mark the field
		// modified.
		modified = changeDetected && (cleaningWaterVolume.compareTo(cleaningVolume) != 0);

	}

	@Override
	public void fillDetails() {

		super.fillDetails();

		// fill and display detergentModel detail
		valuesSetProgrammatically = true;

		// Both controls stay disabled for as long as readOnly is true.
		txtDrumDeliveredPerYear.disableProperty().bind(readOnly);
		chkOverrideSchedule.disableProperty().bind(readOnly);

		if (detergentModel != null) {
			txtDrumDeliveredPerYear.setText(StringUtils.convertInteger(detergentModel.getDrumsDeliveredPerYear()));
			chkOverrideSchedule.setSelected(detergentModel.isOverrideSchedule());
		} else {
			txtDrumDeliveredPerYear.setText(StringUtils.convertInteger(0));
			chkOverrideSchedule.setSelected(false);
		}

		// Applies the row visibility for the checkbox state just loaded.
		initDrumDeliveredPerYear();

		this.validator.addMandatoryRequirement(txtDrumDeliveredPerYear,
				resourceBundle.getString("cipCleaningEditPane.prompt.validation.specifyDrumsDeliveredPerYear"),
				GraphicOptionEnum.SHOW_WARNING_TOOLTIP);

		valuesSetProgrammatically = false;
	}

	public BooleanProperty overrideScheduleProperty() {
		return chkOverrideSchedule.selectedProperty();
	}

	public boolean getOverrideSchedule() {
		return chkOverrideSchedule.isSelected();
	}

	@FXML
	protected void handleOverrideScheduleClick(ActionEvent event) {

		// Visibility and heights are updated before the model and totals.
		initDrumDeliveredPerYear();

		calculateWorkspaceHeight();

		if (detergentModel != null) {
			detergentModel.setOverrideSchedule(chkOverrideSchedule.isSelected());
			if (detergentModel.getDetergent() != null) {
				generateTotals();
			}
		}
	}

	private void initDrumDeliveredPerYear() {
		final boolean detergentActive = chkOverrideSchedule.isSelected();

		ObservableList<Node> nodes = contentsBox.getChildren();
		if (detergentActive) {
			// Override selected: the rows from the drums field through density, dilution rate,
			// dosage and cleaning volume are passed false, and the range from drum size to the
			// drums field is passed true.
			NodeElementHelper.initCurrentNodeVisible(nodes, txtDrumDeliveredPerYear, lblDensity, false);
			NodeElementHelper.initCurrentNodeVisible(nodes, txtDrumDeliveredPerYear, comboDilutionRate, false);
			NodeElementHelper.initCurrentNodeVisible(nodes, txtDrumDeliveredPerYear, txtDosage, false);
			NodeElementHelper.initCurrentNodeVisible(nodes, txtDrumDeliveredPerYear, txtCleaningVolume, false);

			NodeElementHelper.initCurrentNodeVisible(nodes, lblDrumSize, txtDrumDeliveredPerYear, true);
		} else {
			// Override cleared: the mirror image, with the drums row passed false and the rows
			// from drum size through cleaning volume passed true.
			NodeElementHelper.initCurrentNodeVisible(nodes, lblDrumSize, txtDrumDeliveredPerYear, false);

			NodeElementHelper.initCurrentNodeVisible(nodes, lblDrumSize, lblDensity, true);
			NodeElementHelper.initCurrentNodeVisible(nodes, lblDensity, comboDilutionRate, true);
			NodeElementHelper.initCurrentNodeVisible(nodes, comboDilutionRate, txtDosage, true);
			NodeElementHelper.initCurrentNodeVisible(nodes, txtDosage, txtCleaningVolume, true);
		}
		// Row visibility changes alter the needed height, so the panes are resized right after.
		adjustContentsPaneHeight();
	}

	private void adjustContentsPaneHeight() {

		// default settings
		contentsBox.setPrefHeight(Region.USE_COMPUTED_SIZE);
		// Resetting to computed size lets prefHeight below measure the current content instead of
		// an earlier pinned value.
		contentsPane.setPrefHeight(Region.USE_COMPUTED_SIZE);

		// update layout after visibility change
		contentsBox.applyCss();
		// Forces CSS and layout so prefHeight reflects the rows just shown or hidden.
		contentsBox.layout();
		// adjust contentsBox height
		contentsBox.setMinHeight(contentsBox.prefHeight(Region.USE_COMPUTED_SIZE));
		contentsBox.setPrefHeight(contentsBox.prefHeight(Region.USE_COMPUTED_SIZE));
		contentsBox.setMaxHeight(contentsBox.prefHeight(Region.USE_COMPUTED_SIZE));

		// update layout after visibility change
		contentsPane.applyCss();
		// The outer pane is measured only after the inner box has its new size.
		contentsPane.layout();

		// adjust contentsPane height
		contentsPane.setMinHeight(contentsPane.prefHeight(Region.USE_COMPUTED_SIZE));
		contentsPane.setPrefHeight(contentsPane.prefHeight(Region.USE_COMPUTED_SIZE));
		contentsPane.setMaxHeight(contentsPane.prefHeight(Region.USE_COMPUTED_SIZE));

		// Adjust collapsible pane height
		adjustCollapsiblePaneHeight();
	}

	private void calculateWorkspaceHeight() {

		// Nothing is resized when no parent edit pane is attached.
		if (cleaningEditPane != null) {
			double newEditHeight = cleaningEditPane.calculateEditPaneHeight();
			cleaningEditPane.setWorkspaceHeight(newEditHeight);
		}
	}
}
