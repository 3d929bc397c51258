/*
 * Converts a value between two measurement units of one chosen category. initialize fills the
 * category combo with four fixed categories and listens to its selection. Each selection loads
 * that category's units into both unit fields and preselects the first one. The convert button
 * asks MeasurementService for the factor between the two chosen units and writes input times
 * factor into the target field.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.MeasurementService;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqUnitsFieldControl;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.MeasurementCategory;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UnitsConverter extends AbstractComponent implements WeakContainer{

    private MeasurementService measurementService;

    @FXML
    private AsqComboBoxControl<MeasurementCategory> comboCategory;
    @FXML
    private AsqUnitsFieldControl txtFromUnits;
    @FXML
    private AsqUnitsFieldControl txtToUnits;

    private ObservableList<MeasurementCategory> categories;
	private ObservableList<MeasurementUnit> unitsFrom;
	private ObservableList<MeasurementUnit> unitsTo;

	private WeakAdapter weak;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        categories = FXCollections.observableArrayList();
        categories.clear();
        // Ids 1 to 4 are passed to the service as the category key, so they must match the stored
        // categories; the names come from the localized bundle.
        categories.add(new MeasurementCategory(1, resourceBundle.getString("UnitsConverter.lengthCategory")));
        categories.add(new MeasurementCategory(2, resourceBundle.getString("UnitsConverter.weightCategory")));
        categories.add(new MeasurementCategory(3, resourceBundle.getString("UnitsConverter.volumeCategory")));
        categories.add(new MeasurementCategory(4, resourceBundle.getString("UnitsConverter.densityCategory")));
        comboCategory.setItems(categories);
        // No category is selected at start, so the unit fields stay unloaded until the user picks
        // one or refreshUnits is called.
        comboCategory.select(null);

        // The service is fetched before the listener is added, because the listener's first event
        // uses it.
        measurementService = ApplicationContext.getBean(MeasurementService.class);

        weak = new WeakAdapter();
        weak.addChangeListener(comboCategory.selectedItemProperty(), new ChangeListener<MeasurementCategory>() {
            @Override
            public void changed(ObservableValue<? extends MeasurementCategory> ov, MeasurementCategory oldValue, MeasurementCategory newValue) {
                // Clearing the selection fires with null and is ignored, so the unit lists stay as
                // they were.
                if (newValue != null) {
                	loadUnitsForSelectedCategory((long) newValue.getMeasurementCategoryId());
                }
            }
        });
    }

    @Override
    public String getSceneFile() {
        return "fxml/unitsConverter.fxml";
    }

    @FXML
    protected void btnConvertAction(ActionEvent event) {
        // A null text or a missing unit is rejected here. Empty or unparsable text fails inside the try below
        // and is logged.
        if (txtFromUnits.getText() != null) {
        	MeasurementUnit fromUnits = txtFromUnits.getSelectedItem();
        	MeasurementUnit toUnits = txtToUnits.getSelectedItem();
        	if (fromUnits == null || toUnits == null) {
        		return;
        	}

        	// The factor is looked up on each click; a null factor leaves the target field
        	// unchanged.
        	BigDecimal conversionValue = measurementService.getMeasurementConversion(fromUnits.getMeasurementUnitId(), toUnits.getMeasurementUnitId());
            if (conversionValue != null) {
            	// Cleared before parsing so a failed conversion leaves the field empty instead of
            	// showing an old result.
            	txtToUnits.setText("");
                try {
                    // Example: factor 0.3048 and input 10 give 3.048, which is then formatted by
                    // convertBigDecimal with argument 2.
                    BigDecimal result = conversionValue.multiply(StringUtils.parseBigDecimal(txtFromUnits.getText()));
                    txtToUnits.setText(StringUtils.convertBigDecimal(result, 2));
                } catch (Exception ex) {
                    log.error("Exception in unit conversion: {}", ex.getMessage());
                    log.debug(ex.getMessage(), ex);
                }
            }
        }
    }

    private void loadUnitsForSelectedCategory(Long category) {
    	// Two separate service calls give each field its own list instance.
    	unitsFrom = FXCollections.observableArrayList(measurementService.getAvailableCategoryMeasurementUnits(category));
    	unitsTo = FXCollections.observableArrayList(measurementService.getAvailableCategoryMeasurementUnits(category));
    	txtFromUnits.setItems(unitsFrom);
    	txtToUnits.setItems(unitsTo);
        if (unitsFrom != null) {
            txtFromUnits.setDisable(false);
            txtToUnits.setDisable(false);
            // Both fields preselect the first unit of the category's list.
            txtFromUnits.select(unitsFrom.get(0));
        } else {
            txtFromUnits.setDisable(true);
            txtToUnits.setDisable(true);
        }
        if (unitsTo != null) {
            txtToUnits.select(unitsTo.get(0));
        }
    }

	@Override
	public void disposeReferences() {
		weak.dispose();
	}

	public void refreshUnits() {
		// The explicit load covers the case where the first category is already selected, in which
		// no change event fires.
		comboCategory.setSelectedItem(categories.get(0));
		loadUnitsForSelectedCategory((long) categories.get(0).getMeasurementCategoryId());
	}
}
