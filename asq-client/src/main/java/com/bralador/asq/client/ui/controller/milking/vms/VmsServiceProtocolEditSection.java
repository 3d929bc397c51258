/*
 * Backs the edit section of a VMS service protocol. It shows a VisitModel's running hours, its
 * reduced and full test flags with their dates, and its notes, then writes the edited values back.
 * The constructor sets the read-only flag and loads the FXML, and initialize registers change
 * listeners on the two test checkboxes. setVisit stores the visit and calls fillDetails, which
 * binds the editable controls' disabled state to readOnly and fills every control.
 * updateVisitWithData copies the control values into a visit. The checkbox listeners read the same
 * visit field, so setVisit is expected before a user ticks a test.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.component.AsqDateFieldControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextArea;
import javafx.scene.layout.StackPane;

public class VmsServiceProtocolEditSection  extends StackPane implements Initializable {

	/**
	 * The controls only follow this flag once fillDetails has bound them, so before the first
	 * setVisit a change here has no visible effect; after that every change propagates.
	 */
	private final BooleanProperty readOnly = new SimpleBooleanProperty(this, "readOnly", false);
	/**
	 * Visit being edited; null is accepted and makes fillDetails clear every control.
	 */
	private VisitModel visit;
	
	/**
	 * Adapter through which both checkbox listeners are registered; it is held in a field for as
	 * long as the section exists.
	 */
	private transient WeakAdapter weak;

	@FXML
	private AsqTextFieldControl txtEstimatedPumpRunningHours;
	@FXML
	private AsqTextFieldControl txtEstimatedCompressorRunningHours;
	@FXML
	private AsqTextFieldControl txtActualPumpRunningHours;
	@FXML
	private AsqTextFieldControl txtActualCompressorRunningHours;
	@FXML
	private CheckBox cbReducedTest;
	@FXML
	private CheckBox cbFullTest;
	@FXML
	private AsqDateFieldControl dateReducedTest;
	@FXML
	private AsqDateFieldControl dateFullTest;
	@FXML
	private TextArea txtNotes;

	public VmsServiceProtocolEditSection(boolean readOnly) {
		super();
		// The flag gets its value before the FXML is loaded, so it already holds it when the
		// controls are created and later bound.
		this.readOnly.setValue(readOnly);
		loadFxml();
	}

	private void loadFxml() {
		UiInitializer.loadFxmlResource(this, "fxml/milking/vms/vmsServiceProtocolEditSection.fxml");
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		weak = new WeakAdapter();
		weak.addChangeListener(cbReducedTest.selectedProperty(), new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Only real true/false flips are handled. The visit must be set before either
				// checkbox is selected, because that branch reads from it.
				if (Boolean.TRUE.equals(oldValue) && Boolean.FALSE.equals(newValue)) {
					// test has been unselected, so set date field to default
					dateReducedTest.setDisable(true);
					// On unticking, the date field is disabled and reset to the visit's default
					// reduced test date, or to null while no visit is set.
					dateReducedTest.setValue(visit != null ? visit.getDefaultReducedTestDate() : null);
				} else if (Boolean.FALSE.equals(oldValue) && Boolean.TRUE.equals(newValue)) {
					// test has been selected, so set date to the service date, or the visit date if there is none
					if (visit.getActualServiceDate() != null) {
						dateReducedTest.setValue(visit.getActualServiceDate());
					} else {
						dateReducedTest.setValue(visit.getVisitDate());
					}
					dateReducedTest.setDisable(false);
				}
			}
		});
		weak.addChangeListener(cbFullTest.selectedProperty(), new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (Boolean.TRUE.equals(oldValue) && Boolean.FALSE.equals(newValue)) {
					// test has been unselected, so set date field to default
					dateFullTest.setDisable(true);
					// Same rule as for the reduced test, using the visit's default full test date.
					dateFullTest.setValue(visit != null ? visit.getDefaultFullTestDate() : null);
				} else if (Boolean.FALSE.equals(oldValue) && Boolean.TRUE.equals(newValue)) {
					// test has been selected, so set date to the service date, or the visit date if there is none
					if (visit.getActualServiceDate() != null) {
						dateFullTest.setValue(visit.getActualServiceDate());
					} else {
						dateFullTest.setValue(visit.getVisitDate());
					}
					dateFullTest.setDisable(false);
				}
			}
		});
	}

	public VisitModel getVisit() {
		return visit;
	}

	public void setVisit(VisitModel visit) {
		this.visit = visit;
		fillDetails();
	}

	private void fillDetails() {
		// Bindings are made on each setVisit; JavaFX drops a property's earlier binding when it is
		// bound again, so repeated calls do not stack. The estimated-hours fields are not bound.
		txtActualPumpRunningHours.disableProperty().bind(readOnly);
		txtActualCompressorRunningHours.disableProperty().bind(readOnly);
		cbReducedTest.disableProperty().bind(readOnly);
		cbFullTest.disableProperty().bind(readOnly);
		txtNotes.disableProperty().bind(readOnly);

		if (visit != null) {

			txtEstimatedPumpRunningHours.setText(visit.getEstimatedPumpRunningHours().toString());
			txtEstimatedCompressorRunningHours.setText(visit.getEstimatedCompressorRunningHours().toString());

			Integer defaultPumpRunningHours = visit.getDefaultPumpRunningHours();
			// The stored actual hours are shown only when greater than the default. Example:
			// actual 120 and default 100 show 120, while actual 80 or null shows 100.
			if (visit.getActualPumpRunningHours() != null
					&& visit.getActualPumpRunningHours().compareTo(defaultPumpRunningHours) > 0) {
				txtActualPumpRunningHours.setText(visit.getActualPumpRunningHours().toString());
			} else {
				txtActualPumpRunningHours.setText(defaultPumpRunningHours.toString());
			}

			Integer defaultCompressorRunningHours = visit.getDefaultCompressorRunningHours();
			if (visit.getActualCompressorRunningHours() != null
					&& visit.getActualCompressorRunningHours().compareTo(defaultCompressorRunningHours) > 0) {
				txtActualCompressorRunningHours.setText(visit.getActualCompressorRunningHours().toString());
			} else {
				txtActualCompressorRunningHours.setText(defaultCompressorRunningHours.toString());
			}

			// Reduced Test.
			cbReducedTest.setSelected(visit.isReducedTest());

			// A ticked test shows its stored date, else the actual service date, else the visit
			// date; an unticked test shows the visit's default date.
			if (visit.isReducedTest()) {
				if (visit.getReducedTestDate() != null) {
					dateReducedTest.setValue(visit.getReducedTestDate());
				} else if (visit.getActualServiceDate() != null) {
					dateReducedTest.setValue(visit.getActualServiceDate());
				} else {
					dateReducedTest.setValue(visit.getVisitDate());
				}
			} else {
				dateReducedTest.setValue(visit.getDefaultReducedTestDate());
			}

			// Full Test.
			cbFullTest.setSelected(visit.isFullTest());

			if (visit.isFullTest()) {
				if (visit.getFullTestDate() != null) {
					dateFullTest.setValue(visit.getFullTestDate());
				} else if (visit.getActualServiceDate() != null) {
					dateFullTest.setValue(visit.getActualServiceDate());
				} else {
					dateFullTest.setValue(visit.getVisitDate());
				}
			} else {
				dateFullTest.setValue(visit.getDefaultFullTestDate());
			}

			// Notes.

			txtNotes.setText(visit.getNotes());

			// Visit = null.
		} else {
			// Without a visit, every control is emptied; unticking a ticked box here fires the
			// listener, which sets the date to null through its null-safe branch.
			txtEstimatedPumpRunningHours.setText("");
			txtEstimatedCompressorRunningHours.setText("");

			txtActualPumpRunningHours.setText("");
			txtActualCompressorRunningHours.setText("");

			cbReducedTest.setSelected(false);
			dateReducedTest.setValue(null);

			cbFullTest.setSelected(false);
			dateFullTest.setValue(null);

			txtNotes.setText("");
		}
	}
	
	/*
	 * Getters and Setters.
	 */

	public Node getNode() {
		// The section is its own scene-graph node.
		return this;
	}

	public BooleanProperty readOnlyProperty() {
		return this.readOnly;
	}

	public void setReadOnly(Boolean readOnly) {
		this.readOnly.setValue(readOnly);
	}

	public Boolean isReadOnly() {
		return readOnly.getValue();
	}

	

	public void updateVisitWithData() {
		updateVisitWithData(visit);
	}
	
	public void updateVisitWithData(VisitModel instance) {
		// falls back to the current visit when no instance is given
		VisitModel target = instance != null ? instance : visit;
		// Hour texts are converted with StringUtils.parseInteger; the dates are written as shown,
		// so an unticked test stores its default date.
		target.setActualPumpRunningHours(StringUtils.parseInteger(txtActualPumpRunningHours.getText()));
		target.setActualCompressorRunningHours(StringUtils.parseInteger(txtActualCompressorRunningHours.getText()));
		target.setReducedTest(cbReducedTest.isSelected());
		target.setReducedTestDate(dateReducedTest.getValue());
		target.setFullTest(cbFullTest.isSelected());
		target.setFullTestDate(dateFullTest.getValue());
		target.setNotes(txtNotes.getText());
	}
}
