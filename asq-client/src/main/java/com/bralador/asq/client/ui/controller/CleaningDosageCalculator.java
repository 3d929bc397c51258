/*
 * JavaFX controller for a dosage calculator, with two amount fields, two unit combo boxes and a
 * result field that shows DosageCalculator.calculateDosage() formatted to two decimals. Text typed
 * into an amount field is filtered to digits, dots and commas, cut to nine characters, parsed and
 * pushed into the calculator. A 500 ms timeline restarts on each accepted edit, so the result is
 * recomputed only once typing pauses, while a unit change recomputes at once. The unit lists are
 * filled from the measurement service by resolving instance ids for fixed unit names before the
 * combo boxes get their items and first selections.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.DosageCalculator;
import com.bralador.asq.client.service.MeasurementService;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.util.Duration;

import lombok.extern.slf4j.Slf4j;

/**
 * The controller class of DosageCalculator
 * 
 */
@Slf4j
public class CleaningDosageCalculator extends AbstractComponent {

    /**
     * Longest amount text kept: for example "1234567890" is cut to "123456789".
     */
    private static final int MAX_WIDTH = 9;
    /**
     * Number of decimal places used when the result is written to the result field.
     */
    private static final int SCALE = 2;
    /**
     * Debounce delay: every accepted edit restarts the timer, so updateResult runs 500 ms after
     * the last keystroke.
     */
    private static final Duration TIMER_DELAY = new Duration(500);
    private DosageCalculator calculator;
    private ObservableList<MeasurementUnit> fromUnits;
    private ObservableList<MeasurementUnit> toUnits;
    /**
     * A timeline with a single keyframe, used only as a restartable delay whose onFinished handler
     * calls updateResult.
     */
    private Timeline startTimer;
    @FXML
    private TextField editFromAmount;
    @FXML
    private AsqComboBoxValueControl<MeasurementUnit> comboFromUnits;
    @FXML
    private TextField editToAmount;
    @FXML
    private AsqComboBoxValueControl<MeasurementUnit> comboToUnits;
    @FXML
    private TextField editResultAmount;
    private MeasurementService measurementService;
    /**
     * Every listener this controller adds is registered through this adapter rather than directly
     * on the properties.
     */
    private WeakAdapter weak;
    /**
     * Raised around each setText that the amount listeners make themselves, so the change event
     * caused by that write returns at once instead of being filtered, parsed or restarting the
     * timer again.
     */
    private boolean textSetProgrammatically;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSceneFile() {
        return "fxml/cleaningDosageCalculator.fxml";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        calculator = new DosageCalculator();
        measurementService = ApplicationContext.getBean(MeasurementService.class);
        fromUnits = FXCollections.observableList(new ArrayList<MeasurementUnit>());
        toUnits = FXCollections.observableList(new ArrayList<MeasurementUnit>());

        // This must run before the combo boxes receive their lists and before the initial
        // selections at the end, which read element 0 of each list. If no unit resolves for a
        // list, that read throws IndexOutOfBoundsException.
        loadMeasurementUnits();

        weak = new WeakAdapter();
        startTimer = new Timeline(new KeyFrame(TIMER_DELAY));
        startTimer.setOnFinished(event -> updateResult());
        weak.addChangeListener(editFromAmount.textProperty(), new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                // Ignores events caused by this listener's own corrections to the field.
                if (textSetProgrammatically) return;
                
                log.debug("in ChangeListener {} -> {}", oldValue, newValue);
                // An emptied field clears the from amount, and it still falls through to restart
                // the timer so the result is recomputed.
                if(StringUtils.isEmpty(newValue)) {
                    calculator.setFromAmount(null);
                    log.debug("calculator.getFromAmount({})", calculator.getFromAmount());
                } else {
                    
                    // Any character outside digits, '.' and ',' puts the previous text back and
                    // returns without touching the calculator or the timer. For example, typing
                    // "1a" restores "1".
                    if(!newValue.matches("[0-9.,]*") ) {
                        textSetProgrammatically = true;
                        editFromAmount.setText(oldValue);
                        textSetProgrammatically = false;
                        return;
                    }
                    
                    String fixedValue = newValue;
                    // Over-long input is cut back to MAX_WIDTH and written into the field under
                    // the guard flag.
                    if(newValue.length() > MAX_WIDTH) {
                        fixedValue = newValue.substring(0, MAX_WIDTH);
                        textSetProgrammatically = true;
                        editFromAmount.setText(fixedValue);
                        textSetProgrammatically = false;
                    }
                    // Parsing is skipped when truncation gives back the old text. For example,
                    // when a tenth character is typed after nine, fixedValue equals oldValue and
                    // the calculator keeps its value.
                    if(!fixedValue.equals(oldValue)) {
                        calculator.setFromAmount(StringUtils.parseBigDecimal(fixedValue));
                        log.debug("calculator.getFromAmount({})", calculator.getFromAmount());
                    }
                }
               // The debounce timer restarts on every accepted edit, including clearing the field.
               startTimer.playFromStart();
            }

        });
        // Same filtering, truncation and debounce as the from-amount listener, applied to the to
        // amount.
        weak.addChangeListener(editToAmount.textProperty(), new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                if (textSetProgrammatically) return;
                
                log.debug("in ChangeListener {} -> {}", oldValue, newValue);
                if(StringUtils.isEmpty(newValue)) {
                    calculator.setToAmount(null);
                    log.debug("calculator.getToAmount({})", calculator.getToAmount());
                } else {
                    
                    if(!newValue.matches("[0-9.,]*") ) {
                        textSetProgrammatically = true;
                        editToAmount.setText(oldValue);
                        textSetProgrammatically = false;
                        return;
                    }
                    
                    String fixedValue = newValue;
                    if(newValue.length() > MAX_WIDTH) {
                        fixedValue = newValue.substring(0, MAX_WIDTH);
                        textSetProgrammatically = true;
                        editToAmount.setText(fixedValue);
                        textSetProgrammatically = false;
                    }
                    if(!fixedValue.equals(oldValue)) {
                        calculator.setToAmount(StringUtils.parseBigDecimal(fixedValue));
                        log.debug("calculator.getToAmount({})", calculator.getToAmount());
                    }
                }
                startTimer.playFromStart();
            }
        });
        comboFromUnits.setItems(fromUnits);
        comboToUnits.setItems(toUnits);
        // Unit changes skip the debounce and recalculate at once. The condition ignores
        // null-to-null and same-unit notifications.
        weak.addChangeListener(comboFromUnits.selectedItemProperty(), new ChangeListener<MeasurementUnit>() {
            @Override
            public void changed(ObservableValue<? extends MeasurementUnit> ov, MeasurementUnit oldValue, MeasurementUnit newValue) {
                if (oldValue == null && newValue != null
                        || oldValue != null && !oldValue.equals(newValue)) {
                    calculator.setFromUnit(newValue);
                    updateResult();
                }
            }
        });
        weak.addChangeListener(comboToUnits.selectedItemProperty(), new ChangeListener<MeasurementUnit>() {
            @Override
            public void changed(ObservableValue<? extends MeasurementUnit> ov, MeasurementUnit oldValue, MeasurementUnit newValue) {
                if (oldValue == null && newValue != null
                        || oldValue != null && !oldValue.equals(newValue)) {
                    calculator.setToUnit(newValue);
                    updateResult();
                }
            }
        });
        // Selecting the first entries fires the unit listeners, so the calculator holds both units
        // before any amount is typed.
        comboFromUnits.select(fromUnits.get(0));
        comboToUnits.select(toUnits.get(0));
    }

    /**
     * Lookup order fixes the order of each combo box, so the first name that resolves in each list
     * becomes its default unit.
     */
    private void loadMeasurementUnits() {
        loadMeasurementUnit(fromUnits, "Measurement Unit Milliliters");
        loadMeasurementUnit(fromUnits, "Measurement Unit Deciliters");
        loadMeasurementUnit(fromUnits, "Measurement Unit Fluid Ounces");
        loadMeasurementUnit(toUnits, "Measurement Unit Liters");
        loadMeasurementUnit(toUnits, "Measurement Unit Gallons");
    }

    /**
     * A unit is added only when both the instance id for the name and the entity for that id are
     * found. When either is missing, the unit is skipped silently and the list gets shorter.
     */
    private void loadMeasurementUnit(ObservableList<MeasurementUnit> list, String unitName) {
        MeasurementUnit measurementUnit = null;
        Long id = Utils.getInstanceId(unitName);
        if (id != null) {
            measurementUnit = measurementService.getMeasurementUnit(id);
        }
        if (measurementUnit != null) {
            list.add(measurementUnit);
        }
    }

    /**
     * Called by the timer's onFinished handler and directly by the unit listeners. A null result
     * blanks the field, and any other result is formatted with SCALE decimals.
     */
    private void updateResult() {
        BigDecimal result = calculator.calculateDosage();
        if (result != null) {
            editResultAmount.setText(StringUtils.convertBigDecimal(result, SCALE));
        } else {
            editResultAmount.setText("");
        }
    }
}
