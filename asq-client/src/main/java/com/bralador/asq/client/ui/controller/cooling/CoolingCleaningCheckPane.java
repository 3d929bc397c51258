package com.bralador.asq.client.ui.controller.cooling;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.cooling.TankBodyModel;
import com.bralador.asq.client.ui.component.AsqCheckEditControl;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.ui.component.AsqLabelControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.controller.AbstractCleaningCheckPane;
import com.bralador.asq.client.ui.controller.CleaningCheckState;
import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;

import lombok.extern.slf4j.Slf4j;

/**
 * Controller of the cleaning check pane for a cooling tank body.
 * Lets the user check the cleaning cycles and dosages for each detergent type.
 *
 */
@Slf4j
public class CoolingCleaningCheckPane extends AbstractCleaningCheckPane {

	/**
	 * Property key in {@link AsqCheckEditControl#getProperties()} that identifies the {@link CleaningCheckState} instance.
	 */
	private static final String COOLING_CLEANING_CHECK_PANE_PROP_KEY = "com.bralador.asq.client.ui.controller.cooling.CoolingCleaningCheckPane";

	/**
	 * Model with data to be displayed for the tank body.
	 */
	private TankBodyModel tankBodyModel;
	
	/**
	 * Handler for the the boolean property related to check the cleaning day during a cycle event.
	 * <p>
	 * When the user performs a selection of a cleaning day, this event will be fired.
	 */
	private final EventHandler<Event> checkHandler = new EventHandler<>() {
		@Override
		public void handle(Event e) {
			log.debug("handle Check");
			dataChanged = true;
			
			// get the references
			final AsqCheckEditControl control = (AsqCheckEditControl) e.getSource();
			// Every control made by generateCheckControl carries its CleaningCheckState under this
			// key.
			final CleaningCheckState state = (CleaningCheckState) control.getProperties().get(COOLING_CLEANING_CHECK_PANE_PROP_KEY);
			
			log.debug("state: cycleNumber= {}, detergentType= {}, dosage= {}", state.getCycleNumber(), state.getDetergentType(), state.getDosage());
			log.debug("control.checked= {}", control.isChecked());

			// A cycle row has no Dosage until one of its cells is first checked. addDosage then
			// creates one and links it to every control of that row, so later checks in the same
			// row reuse it.
			Dosage newDosage = state.getDosage();
			if (newDosage == null) {
				// We need to create and link new dosage
				newDosage = addDosage(state);
			}
			
			// read type from state
			final CleaningDetergentTypeEnum detergentType = state.getDetergentType();
			
			// check in entity model
			newDosage.setChecked(detergentType, control.isChecked());
			
			// The tank body's dosage sum holds only checked cells. Checking adds the cell's
			// dosage, and unchecking subtracts it, so every check must be paired with a later
			// uncheck or row removal.
			if (control.isChecked()) {
				// update the tank check flag to display indicator on the tank before opening the cleaning dialog
				tankBodyModel.checkCycle(detergentType, state.getCycleNumber());
				
				// need to insert default value for associated dosage column
				if (newDosage.getDosage(detergentType) == null) {
					// Not already filled => fill default value
					final BigDecimal defaultDosage = cleaningEditPane.getDefaultDosageForDetergent(detergentType);
					newDosage.setDosage(detergentType, defaultDosage);
				}
				// update the control
				control.setText(StringUtils.convertBigDecimal(newDosage.getDosage(detergentType), 2));
				
				// update totals
				tankBodyModel.addDosageSum(detergentType, newDosage.getDosage(detergentType));
			}
			else {
				// update the tank check flag to display indicator on the tank before opening the cleaning dialog
				tankBodyModel.uncheckCycle(detergentType, state.getCycleNumber());
				
				// Unchecking keeps the dosage value on the entity and in the text. Only its share
				// of the total is taken out, so checking the cell again adds the same value back.
				if (newDosage.getDosage(detergentType) != null) {
					// update totals
					tankBodyModel.subtractDosageSum(detergentType, newDosage.getDosage(detergentType));

					control.setText(StringUtils.convertBigDecimal(newDosage.getDosage(detergentType), 2));
				}
			}

			// Totals are regenerated after every check change so the edit pane shows the updated
			// sums.
			cleaningEditPane.generateTotals();
		}
	};

	/**
	 * Handler for changes of the dosage value typed into a check control.
	 * <p>
	 * When the user edits the dosage value, this event will be fired.
	 */
	private final EventHandler<Event> changeTextHandler = new EventHandler<>() {
		@Override
		public void handle(Event e) {
			log.debug("handle Change value");
			dataChanged = true;
			
			// get the reference
			final AsqCheckEditControl control = (AsqCheckEditControl) e.getSource();
			final CleaningCheckState state = (CleaningCheckState) control.getProperties().get(COOLING_CLEANING_CHECK_PANE_PROP_KEY);
			
			log.debug("state: cycleNumber= {}, detergentType= {}, dosage= {}", state.getCycleNumber(), state.getDetergentType(), state.getDosage());
			log.debug("control.checked= {}", control.isChecked());

			// convert text value to BigDecimal
			final Dosage dosage = state.getDosage();
			final CleaningDetergentTypeEnum detergentType = state.getDetergentType();
			
			// update entity model
			if (dosage.getDosage(detergentType) != null) {
				// update totals
				tankBodyModel.subtractDosageSum(detergentType, dosage.getDosage(detergentType));
			}
			
			if (StringUtils.isEmpty(control.getText())) {
				// make dosage to be set to null
				dosage.setDosage(detergentType, null);
			}
			else {
				dosage.setDosage(detergentType, StringUtils.parseBigDecimal(control.getText()));
			}
			
			if (dosage.getDosage(detergentType) != null) {
				// update totals
				tankBodyModel.addDosageSum(detergentType, dosage.getDosage(detergentType));
			}

			cleaningEditPane.generateTotals();
		}
	};

	/**
	 * Combo box values for interval choices.
	 */
	private ObservableList<CleaningIntervalChoiceEnum> intervalChoices;
	
	@FXML
	private AsqLabelControl lblTankVolume;
	
	@FXML
	private AsqLabelControl lblNumberOfTanks;
	
	@FXML
	private AsqTextFieldControl txtCleaningVolume;
	
	@FXML
	private AsqTextFieldControl txtDisinfectionVolume;
	
	@FXML
	private AsqComboBoxValueControl<CleaningIntervalChoiceEnum> comboIntervalChoice;
	
	@FXML
	private AsqTextFieldControl txtCleaningInterval;
	
	/**
	 * Constructor.
	 * <p>
	 * Register some aspects of behavior.
	 */
	public CoolingCleaningCheckPane() {
		// disable control that are read only
		txtCleaningVolume.disableProperty().bind(readOnly);
		// The controls are disabled whenever readOnly is true.
		txtDisinfectionVolume.disableProperty().bind(readOnly);
		txtCleaningInterval.disableProperty().bind(readOnly);
		comboIntervalChoice.disableProperty().bind(readOnly);
	}
	
	@Override
	public String getSceneFile() {
		return "fxml/cooling/cleaningCheckPane.fxml";
	}
	
	@Override
	public void initialize(URL url, ResourceBundle resources) {
		super.initialize(url, resources);
		
		// bind a measurement unit to the controls that is same of user's selection value for volume units
		txtCleaningVolume.setMeasurementUnit(UserSession.getInstance().getVolumeUnit().getName());
		txtDisinfectionVolume.setMeasurementUnit(UserSession.getInstance().getVolumeUnit().getName());
		
		// for combo boxes we need to translate the text
		// sets the formatter
		comboIntervalChoice.setFormatter((interval) -> resourceBundle.getString(interval.getName()));
        // we add the interval values to the interval combo box
		intervalChoices = FXCollections.observableList(new ArrayList<>());
		intervalChoices.addAll(Arrays.asList(CleaningIntervalChoiceEnum.values()));
		comboIntervalChoice.setItems(intervalChoices);
		
		// register some listener on model structures
		// listener for cleaningVolume
		weak.addChangeListener(txtCleaningVolume.textProperty(), new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
				// The flag blocks this listener while setTankBodyModel fills the fields. Those
				// writes then do not flow back into the tank body or trigger totals. It is also
				// held true while this listener runs.
				if (valuesSetProgrammatically) {
					return;
				}
				
				valuesSetProgrammatically = true;
				final AssetModel tankBody = tankBodyModel.getTankBody();
				// Text that cannot be parsed clears the stored volume. A null text clears it only
				// if there was a previous value.
				if (newValue != null) {
					BigDecimal cleaningVolume = StringUtils.parseBigDecimal(newValue);
					if (cleaningVolume != null) {
						tankBody.setCleaningVolume(cleaningVolume);
					}
					else {
						tankBody.setCleaningVolume(null);
					}
				}
				else if (oldValue != null) {
					tankBody.setCleaningVolume(null);
				}
				
				cleaningEditPane.generateTotals();
				valuesSetProgrammatically = false;
			}
		});

		// listener for disinfectionVolume
		weak.addChangeListener(txtDisinfectionVolume.textProperty(), new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
				if (valuesSetProgrammatically) {
					return;
				}
				
				valuesSetProgrammatically = true;
				final AssetModel tankBody = tankBodyModel.getTankBody();
				if (newValue != null) {
					BigDecimal disinfectionVolume = StringUtils.parseBigDecimal(newValue);
					if (disinfectionVolume != null) {
						tankBody.setDisinfectionVolume(disinfectionVolume);
					}
					else {
						tankBody.setDisinfectionVolume(null);
					}
				}
				else if (oldValue != null) {
					tankBody.setDisinfectionVolume(null);
				}
				
				cleaningEditPane.generateTotals();
				valuesSetProgrammatically = false;
			}
		});
		
		// listener for cleaningInterval
		weak.addChangeListener(txtCleaningInterval.textProperty(), new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
				if (valuesSetProgrammatically) {
					return;
				}
				
				valuesSetProgrammatically = true;
				final AssetModel tankBody = tankBodyModel.getTankBody();
				if (newValue != null) {
					Integer cleaningInterval = StringUtils.parseInteger(newValue);
					if (cleaningInterval != null) {
						tankBody.setCleaningInterval(cleaningInterval);
					}
					else {
						tankBody.setCleaningInterval(null);
					}
				}
				else if (oldValue != null) {
					tankBody.setCleaningInterval(null);
				}
				
				cleaningEditPane.generateTotals();
				valuesSetProgrammatically = false;
			}
		});
		
        // listener on combo box intervals
		weak.addChangeListener(comboIntervalChoice.selectedItemProperty(), new ChangeListener<CleaningIntervalChoiceEnum>() {
			@Override
			public void changed(ObservableValue<? extends CleaningIntervalChoiceEnum> ov, CleaningIntervalChoiceEnum oldValue, CleaningIntervalChoiceEnum newValue) {
				if (valuesSetProgrammatically) {
					return;
				}

				valuesSetProgrammatically = true;
				final AssetModel tankBody = tankBodyModel.getTankBody();
				if (newValue != null) {
					tankBody.setCleaningIntervalChoice(newValue);
				}
				else if (oldValue != null) {
					tankBody.setCleaningIntervalChoice(null);
				}
				
				cleaningEditPane.generateTotals();
				valuesSetProgrammatically = false;
			}
		});
	}
	
	/**
	 * Returns an instance of {@link TankBodyModel} related to this pane.
	 *
	 * @return an instance of {@link TankBodyModel}
	 */
	public final TankBodyModel getTankBodyModel() {
		return tankBodyModel;
	}

	/**
	 * Sets the related instance of {@link TankBodyModel} linked to this pane.
	 *
	 * @param tankBodyModel instance of {@link TankBodyModel}
	 */
	private void setTankBodyModel(TankBodyModel tankBodyModel) {
		this.tankBodyModel = tankBodyModel;
		
		// get asset instance
		final AssetModel tankBody = tankBodyModel.getTankBody();
		
		// update title
		txtCaption.setText(tankBody.getComponent().getName().toUpperCase());
		lblNumberOfTanks.setValue(StringUtils.convertBigDecimal(tankBody.getQuantity()));
		
		// From here to the end of the method, field updates do not reach the change listeners. The
		// default combo selection below is therefore shown but not stored on the tank body.
		valuesSetProgrammatically = true;
		
		// we need to bring the values of cleaningVolume and disinfectionVolume recorded into user session measurement units
		final MeasurementUnit volumeUnits = tankBody.getMeasurementUnit();
		final MeasurementUnit userSessionUnits = UserSession.getInstance().getVolumeUnit();
		ConversionHelper conversionHelper = new ConversionHelper();
		BigDecimal conversionValue = BigDecimal.ONE;
		// Without a stored unit that has an id, the factor stays one and the values are shown as
		// stored.
		if (volumeUnits != null && volumeUnits.getMeasurementUnitId() != null) {
			// need to convert
			conversionValue = conversionHelper.getConversionValue(volumeUnits, userSessionUnits);
		}
		
		if (tankBody.getCleaningVolume() != null) {
			// When a conversion applies, the tank body's value is replaced by the converted one
			// and its unit is switched to the session unit. volumeUnits was read before that
			// switch, so both volumes below convert from the original unit.
			if (conversionValue.equals(BigDecimal.ONE)) {
				// just display
				txtCleaningVolume.setText(StringUtils.convertBigDecimal(tankBody.getCleaningVolume()));
			}
			else {
				// model needs to convert
				BigDecimal volume = conversionHelper.convertValue(tankBody.getCleaningVolume(), volumeUnits, userSessionUnits);
				txtCleaningVolume.setText(StringUtils.convertBigDecimal(volume));
				
				// update model
				tankBody.setCleaningVolume(volume);
				tankBody.setMeasurementUnit(userSessionUnits);
			}
		}
		else {
			txtCleaningVolume.setText(null);
		}
		
		if (tankBody.getDisinfectionVolume() != null) {
			if (conversionValue.equals(BigDecimal.ONE)) {
				// just display
				txtDisinfectionVolume.setText(StringUtils.convertBigDecimal(tankBody.getDisinfectionVolume()));
			}
			else {
				// model needs to convert
				BigDecimal volume = conversionHelper.convertValue(tankBody.getDisinfectionVolume(), volumeUnits, userSessionUnits);
				txtDisinfectionVolume.setText(StringUtils.convertBigDecimal(volume));
				
				// update model
				tankBody.setDisinfectionVolume(volume);
				tankBody.setMeasurementUnit(userSessionUnits);
			}
		}
		else {
			txtDisinfectionVolume.setText(null);
		}
		
		if (tankBody.getCleaningInterval() != null) {
			txtCleaningInterval.setText(StringUtils.convertInteger(tankBody.getCleaningInterval()));
		}
		else {
			txtCleaningInterval.setText(null);
		}
		
		// select choice from list
		if (tankBody.getCleaningIntervalChoice() != null) {
			// iterate over the list. Enum name is not translated.
			for (CleaningIntervalChoiceEnum choice : intervalChoices) {
				// Enum constants compare equal only to themselves, so this selects the stored
				// choice. If none matches, the combo keeps its current selection.
				if (tankBody.getCleaningIntervalChoice().compareTo(choice) == 0) {
					comboIntervalChoice.select(choice);
					break;
				}
			}
		}
		else {
			// select the first choice (default)
			comboIntervalChoice.select(intervalChoices.get(0));
		}
		
		final AssetModel tankVolume = tankBodyModel.getTankVolume();
		if (tankVolume != null && tankVolume.isComponentInstalled()) {
			lblTankVolume.setValue(tankVolume.getComponent().getName().toUpperCase());
		}
		else {
			lblTankVolume.setValue(null);
		}
		
		valuesSetProgrammatically = false;
	}
	
	/**
	 * Initialize all informations and widget for the week table.
	 */
	@Override
	public final void initControls() {
		super.initControls();
		
		// clear the previously filled map
		controls = new HashMap<>();
		
		for (int i = 0; i < rowCount; i++) {
			// column index
			int x = 0;
			
			// add new row
			RowConstraints gridRow = new RowConstraints(35);
			gridPane.getRowConstraints().add(gridRow);
			
			for (CleaningDetergentTypeEnum detergentType: CleaningDetergentTypeEnum.values()) {
				// create new check control
				AsqCheckEditControl control = generateCheckControl(i, detergentType);
				
				// add to the grid
				gridPane.add(control, x, gridPane.getRowConstraints().size() - 1);
				x++;
			}
		}
		
		// Each row adds 35 - 1 = 34 to the preferred height. For example, 5 rows add 170. addRow
		// and removeRow use the same step.
		setPrefHeight(getPrefHeight() + (35 - 1) * rowCount);
	}

	/**
	 * Returns an instance of Quotation related to this pane.
	 *
	 * @return an instance of Quotation. {@code null} if not found.
	 */
	public final CoolingQuotation getQuotation() {
		CoolingQuotation quotation = null;
		if (cleaningEditPane != null) {
			GroupModel group = cleaningEditPane.getGroup();
			if (group != null) {
				quotation = (CoolingQuotation) group.getQuotation();
			}
		}
		return quotation;
	}

	private void fillDetails() {
		// Loading the stored dosages does not count as a user change.
		dataChanged = false;
		
		final CoolingQuotation quotation = getQuotation();
		
		// fill the quantity by fetching the data from the asset models.
		for (Dosage dosage : quotation.getDosages()) {
			// we are strict on the match between dosage findings and asset detail findings
			// we don't want to mess with data from the database
			if (tankBodyModel.getSubsystemId().equals(dosage.getSubsystemId()) && tankBodyModel.getAssetOrdnum().equals(dosage.getAssetOrdnum())) {
				for (CleaningDetergentTypeEnum detergentType: CleaningDetergentTypeEnum.values()) {
					// find the control according to column index and asset values
					AsqCheckEditControl control = findControl(dosage.getCleaningNumber(), detergentType);
		
					if (control != null) {
						// check value is already set
						if (dosage.isChecked(detergentType) != null) {
							// Only dosages with a stored checked value change the control state.
							// Checked cells also set the tank's cycle indicator.
							control.setChecked(dosage.isChecked(detergentType));
							
							if (control.isChecked()) {
								// update the tank check flag to display indicator on the tank before opening the cleaning dialog
								tankBodyModel.checkCycle(detergentType, dosage.getCleaningNumber());
							}
						}
						
						// The dosage is linked to the control even when it has no value, so later
						// checks reuse it rather than creating another.
						setDosageValue(control, detergentType, dosage);
					}
				}
			}
		}
	}
	
	private void setDosageValue(AsqCheckEditControl control, CleaningDetergentTypeEnum detergentType, Dosage dosage) {
		// link dosage with control by changing the property of control
		if (dosage.getDosage(detergentType) != null) {
			control.setText(StringUtils.convertBigDecimal(dosage.getDosage(detergentType), 2));
		}
		
		CleaningCheckState state = (CleaningCheckState) control.getProperties().get(COOLING_CLEANING_CHECK_PANE_PROP_KEY);
		if (state != null) {
			state.setDosage(dosage);
		}
	}
	
	/**
	 * Update the dosage value into a control from a user action.
	 *
	 * @param control AsqCheckEditControl for update value
	 * @param detergentType type of detergent
	 * @param dosage dosage
	 * @param dosageValue new dosage value
	 */
	public void updateDosageValue(AsqCheckEditControl control, CleaningDetergentTypeEnum detergentType, Dosage dosage, String dosageValue) {
		// A dosage from another tank body is ignored and leaves the totals unchanged.
		if (Objects.equals(dosage.getAssetOrdnum(), tankBodyModel.getAssetOrdnum()) && Objects.equals(dosage.getSubsystemId(), tankBodyModel.getSubsystemId())) {
			// convert text value to BigDecimal
			if (dosage.getDosage(detergentType) != null) {
				// update totals
				tankBodyModel.subtractDosageSum(detergentType, dosage.getDosage(detergentType));
			}
			
			if (StringUtils.isEmpty(dosageValue)) {
				// make dosage to be set to null
				dosage.setDosage(detergentType, null);
			}
			else {
				dosage.setDosage(detergentType, StringUtils.parseBigDecimal(dosageValue));
			}
			
			if (dosage.getDosage(detergentType) != null) {
				// update totals
				tankBodyModel.addDosageSum(detergentType, dosage.getDosage(detergentType));

				// update the control
				control.setText(StringUtils.convertBigDecimal(dosage.getDosage(detergentType), 2));
			}
			
			CleaningCheckState state = (CleaningCheckState) control.getProperties().get(COOLING_CLEANING_CHECK_PANE_PROP_KEY);
			if (state != null) {
				state.setDosage(dosage);
			}
		}
	}
	
	/**
	 * Adds a new dosage and make link with control state.
	 *
	 * @param state instance containing link with control
	 * @return instance of dosage
	 */
	private Dosage addDosage(CleaningCheckState state) {
		final CoolingQuotation quotation = getQuotation();
		
		// create new dosage
		Dosage dosage = quotation.addDosage();
		
		// init fields
		dosage.setAssetOrdnum(tankBodyModel.getAssetOrdnum());
		dosage.setSubsystemId(tankBodyModel.getSubsystemId());
		dosage.setCleaningNumber(state.getCycleNumber());
		// A new dosage starts with day number 0 and every detergent type unchecked. The caller
		// then sets the one that was clicked.
		dosage.setDayNumber(0);
		
		// link dosage with control
		for (CleaningDetergentTypeEnum detergentType: CleaningDetergentTypeEnum.values()) {
			dosage.setChecked(detergentType, false);
			
			// The state of each control in the cycle row points to the same Dosage object.
			AsqCheckEditControl control = findControl(dosage.getCleaningNumber(), detergentType);
			CleaningCheckState controlState = (CleaningCheckState) control.getProperties().get(COOLING_CLEANING_CHECK_PANE_PROP_KEY);
			controlState.setDosage(dosage);
		}
		
		return dosage;
	}
	
	/*
	 * ========================================================================
	 * Cleaning interface methods
	 * ========================================================================
	 */
	/**
	 * This command add a new row in the cleaning table.
	 */
	@Override
	public final void addRow() {
		// add new row
		RowConstraints row = new RowConstraints(35);
		gridPane.getRowConstraints().add(row);
		
		// initial index
		int x = 0;

		for (CleaningDetergentTypeEnum detergentType: CleaningDetergentTypeEnum.values()) {
			// create new check control
			AsqCheckEditControl control = generateCheckControl(rowCount, detergentType);
			
			// add to the grid
			gridPane.add(control, x, gridPane.getRowConstraints().size() - 1);
			x++;
		}
		
		// add a new row after current row
		tankBodyModel.addCycle();
		
		// increase row count
		rowCount++;
		
		// increase height for the check pane
		setPrefHeight(getPrefHeight() + (35 - 1));
		
		// verify if control needs to be checked
		for (CleaningDetergentTypeEnum detergentType: CleaningDetergentTypeEnum.values()) {
			AsqCheckEditControl control = findControl(rowCount, detergentType);
			// A new row starts checked for each detergent column whose existing cells are all
			// checked.
			control.check(isColumnChecked(detergentType));
		}
	}
	
	/**
	 * Create new check control for check table.
	 *
	 * @param row	Current row for proceed.
	 * @param detergentType	Type of detergent of the column.
	 * @return	Generated control.
	 */
	private AsqCheckEditControl generateCheckControl(int row, CleaningDetergentTypeEnum detergentType) {
		CleaningCheckState state = new CleaningCheckState();
		state.setDosage(null);
		// Cycle numbers are 1-based. Row 0 is cycle 1, and controls are keyed by that number.
		state.setCycleNumber(row + 1);
		state.setDetergentType(detergentType);
		
		AsqCheckEditControl control = new AsqCheckEditControl();
		// Cell input is limited to digits, dot and comma, and at most 6 characters.
		control.setFormat("[0-9.,]");
		control.setMaxLength(6);
		if (NumericUtils.isEven(row)) {
			control.getStyleClass().add("cip-cleaning-week-check-row");
		}
		else {
			control.getStyleClass().add("cip-cleaning-week-check-row-odd");
		}
		control.setOnChange(checkHandler);
		control.setOnValueChange(changeTextHandler);
		control.setDisableControl(readOnly.get());
		controls.put(generateMapKey(row + 1, detergentType), control);
		
		// This state is what the handlers and removeRow read back through
		// COOLING_CLEANING_CHECK_PANE_PROP_KEY.
		control.getProperties().put(COOLING_CLEANING_CHECK_PANE_PROP_KEY, state);
		return control;
	}
	
	/**
	 * Removes row from check table.
	 *
	 * @param index	Index of row to be removed.
	 */
	@Override
	public final void removeRow(int index) {
		// remove hash map entries
		for (CleaningDetergentTypeEnum detergentType: CleaningDetergentTypeEnum.values()) {
			// Map keys are 1-based cycle numbers. The last key (equal to rowCount before the
			// decrement) is dropped here because every row after the removed one is re-keyed one
			// lower below. That frees the top key.
			controls.remove(generateMapKey(rowCount, detergentType));
		}
		
		// decrease count of rows
		rowCount--;
		
		Iterator<Node> iterator = gridPane.getChildren().iterator();
		
		// calculate the first row digit
		final int deletedRowIndex = index + 3;
		Dosage deletedDosage = null;
		
		// iterate over the children of the grid
		while (iterator.hasNext()) {
			Node node = iterator.next();
			
			// check if row index equal the removed row index
			if (GridPane.getRowIndex(node).compareTo(deletedRowIndex) == 0) {
				// deleted row...
				if (node instanceof AsqCheckEditControl control) {
					CleaningCheckState state = (CleaningCheckState) control.getProperties().get(COOLING_CLEANING_CHECK_PANE_PROP_KEY);
					deletedDosage = state.getDosage();
				}
				
				iterator.remove();
			}
			
			// check if row index greater then the removed row index
			if (GridPane.getRowIndex(node).compareTo(deletedRowIndex) > 0) {
				// re-align row index for anyone nodes after deleted row
				GridPane.setRowIndex(node, GridPane.getRowIndex(node) - 1);

				if (node instanceof AsqCheckEditControl control) {
					CleaningCheckState state = (CleaningCheckState) control.getProperties().get(COOLING_CLEANING_CHECK_PANE_PROP_KEY);
					// decrease the cycle number
					state.setCycleNumber(state.getCycleNumber() - 1);
					
					// Cycle numbers are row + 1, so an even cycle number is an odd row index. For
					// example, cycle 2 is row 1 and takes the odd style, matching
					// generateCheckControl.
					if (NumericUtils.isEven(state.getCycleNumber())) {
						control.getStyleClass().remove("cip-cleaning-week-check-row");
						control.getStyleClass().add("cip-cleaning-week-check-row-odd");
					}
					else {
						control.getStyleClass().remove("cip-cleaning-week-check-row-odd");
						control.getStyleClass().add("cip-cleaning-week-check-row");
					}
					
					// update the dosage cleaning number also, just in case
					Dosage updatedDosage = state.getDosage();
					if (updatedDosage != null) {
						updatedDosage.setCleaningNumber(state.getCycleNumber());
					}
					
					controls.put(generateMapKey(state.getCycleNumber(), state.getDetergentType()), control);
				}
			}
		}
		
		// remove a row constraint for grid pane
		gridPane.getRowConstraints().remove(gridPane.getRowConstraints().size() - 1);
		
		// remove dosage from quotation and check status from tank model and totals
		if (deletedDosage != null) {
			// Only checked detergent types were counted in the totals. Unchecked values are left
			// alone so the sum is not reduced twice.
			for (CleaningDetergentTypeEnum detergentType: CleaningDetergentTypeEnum.values()) {
				// carefully check if something is needed to be adjusted
				if (Boolean.TRUE.equals(deletedDosage.isChecked(detergentType))) {
					// adjust totals
					BigDecimal dosageSum = deletedDosage.getDosage(detergentType);
					if (dosageSum != null) {
						tankBodyModel.subtractDosageSum(detergentType, dosageSum);
					}
				}
			}
			
			// remove the obsolete dosage from the quotation
			CoolingQuotation quotation = getQuotation();
			// The dosage is removed from the quotation only after its checked amounts are taken
			// out of the totals.
			quotation.removeDosage(deletedDosage);
		}
		
		// remove a specific cycle for the tank
		tankBodyModel.removeCycle(index);
		
		// adjust pane height
		setPrefHeight(getPrefHeight() - (35 - 1));
	}

	/**
	 * Builder for {@link CoolingCleaningCheckPane} instances.
	 */
	public static class Builder {
		
		/**
		 * Instance of pane to be built.
		 */
		private CoolingCleaningCheckPane cleaningCheckPane;
		
		/**
		 * Creates a new Builder instance and make first configurations for parent stage.
		 * 
		 * @param cleaningEditPane	Current open {@code CleaningEditPane}
		 * @param readOnly			Specify if control is read-only
		 * @return	Instance of {@code Builder} after included base configurations.
		 */
		public static Builder newPane(CoolingCleaningEditPane cleaningEditPane, Boolean readOnly) {
			// The builder methods are called in a chain. withTankBodyModel must come before build,
			// because fillDetails reads tankBodyModel.
			Builder builder = new Builder();
			builder.cleaningCheckPane = new CoolingCleaningCheckPane();
			builder.cleaningCheckPane.setCleaningEditPane(cleaningEditPane);
			
			builder.cleaningCheckPane.setReadOnly(readOnly);
			
			return builder;
		}
		
		/**
		 * Make configuration for cycle count. Table will fill correctly.
		 *
		 * @param cycleCount	Number of cleaning cycles.
		 * @return			Instance of {@code Builder} after included cycle count to parameters.
		 */
		public Builder withCycleCount(Integer cycleCount) {
			cleaningCheckPane.setRowCount(cycleCount);
			return this;
		}
		
		/**
		 * Make configuration for {@link TankBodyModel} window belonged.
		 * 
		 * @param tankBodyModel Tank model that belongs this pane.
		 * @return	Instance of {@code Builder} after included tank body model to parameters.
		 */
		public Builder withTankBodyModel(TankBodyModel tankBodyModel) {
			cleaningCheckPane.setTankBodyModel(tankBodyModel);
			return this;
		}
		
		/**
		 * Builds the cleaning check instance.
		 * 
		 * @return	<code>CleaningCheckPane</code> instance
		 */
		public CoolingCleaningCheckPane build() {
			// fillDetails runs last so that the controls and the tank body model are in place
			// before dosages are matched to cells.
			cleaningCheckPane.fillDetails();
			return cleaningCheckPane;
		}
	}
}
