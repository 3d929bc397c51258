/*
 * Base form for a grid of check controls, one per row and detergent type, with four header
 * checkboxes that tick or untick a whole column. Subclasses fill the controls map with keys of the
 * form row number plus detergent name and set rowCount through setRowCount, which binds the header
 * checkboxes to be disabled while the form is read-only or the disabled property is true.
 * initialize must run before setRowCount, because that binding uses the disabled property created
 * there. Column, row and all-cells operations skip cells that are missing, already in the wanted
 * state or disabled.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ui.AbstractForm;
import com.bralador.asq.client.ui.component.AsqCheckEditControl;

import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

public abstract class AbstractCleaningCheckPane extends AbstractForm implements CleaningCheckControl {

    protected CleaningGroupEditControl cleaningEditPane;
    /**
     * Keyed by generateMapKey, with row numbers running from 1 to rowCount.
     */
    protected transient Map<String, AsqCheckEditControl> controls;
    protected boolean dataChanged;
    protected boolean valuesSetProgrammatically;
    protected Integer rowCount;
    protected BooleanProperty disabled;
    @FXML
    protected GridPane gridPane;
    @FXML
    protected Text txtCaption;
    @FXML
    protected CheckBox checkAlkaline;
    @FXML
    protected CheckBox checkSecondAlkaline;
    @FXML
    protected CheckBox checkAcid;
    @FXML
    protected CheckBox checkSanitizer;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        validator.addCleaningCheckPaneValidation(this);
        // Created here rather than in a field initializer, so initControls can only bind to it
        // after initialize has run.
        disabled = new SimpleBooleanProperty(this, "disabled", false);
    }

    public final void setCleaningEditPane(CleaningGroupEditControl cleaningEditPane) {
        this.cleaningEditPane = cleaningEditPane;
    }

    @Override
    public final boolean isPersisted() {
        return !dataChanged;
    }

    @Override
    public final void resetDataChanged() {
        this.dataChanged = false;
    }

    protected void initControls() {
        // Each header checkbox is disabled when either readOnly or disabled is true.
        this.checkAlkaline.disableProperty().bind(readOnly.or(disabled));
        this.checkSecondAlkaline.disableProperty().bind(readOnly.or(disabled));
        this.checkAcid.disableProperty().bind(readOnly.or(disabled));
        this.checkSanitizer.disableProperty().bind(readOnly.or(disabled));
    }

    /**
     * Row 3 with ACID gives the key "3ACID".
     */
    protected String generateMapKey(Integer number, CleaningDetergentTypeEnum detergentType) {
        return number + detergentType.name();
    }

    protected AsqCheckEditControl findControl(Integer number, CleaningDetergentTypeEnum detergentType) {
        return controls.get(generateMapKey(number, detergentType));
    }

    /**
     * rowCount is an Integer, so this call fails until setRowCount has been called.
     */
    public final int getRowCount() {
        return rowCount;
    }

    public final void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        initControls();
    }

    @FXML
    protected void handleAlkalineClick(ActionEvent event) {
        checkColumn(CleaningDetergentTypeEnum.ALKALINE, this.checkAlkaline.isSelected());
    }

    @FXML
    protected void handleSecondAlkalineClick(ActionEvent event) {
        checkColumn(CleaningDetergentTypeEnum.SECOND_ALKALINE, this.checkSecondAlkaline.isSelected());
    }

    @FXML
    protected void handleAcidClick(ActionEvent event) {
        checkColumn(CleaningDetergentTypeEnum.ACID, this.checkAcid.isSelected());
    }

    @FXML
    protected void handleSanitizerClick(ActionEvent event) {
        checkColumn(CleaningDetergentTypeEnum.SANITIZER, this.checkSanitizer.isSelected());
    }

    /**
     * Called by the four header checkbox handlers with the header's new selection.
     */
    public void checkColumn(CleaningDetergentTypeEnum detergentType, boolean value) {
        // Loop rows are zero-based but map keys use 1 to rowCount; missing controls are skipped,
        // and disabled controls are skipped as well.
        for (int row = 0; row < rowCount; row++) {
            AsqCheckEditControl control = controls.get(generateMapKey(row + 1, detergentType));
            if (control != null && control.isChecked() != value && !control.isDisableControl()) {
                control.check(value);
            }
        }
    }

    /**
     * row is zero-based here and shifted by one to match the map keys.
     */
    @Override
    public void checkRow(int row, boolean value) {
        for (CleaningDetergentTypeEnum detergentType : CleaningDetergentTypeEnum.values()) {
            AsqCheckEditControl control = controls.get(generateMapKey(row + 1, detergentType));
            if (control != null && control.isChecked() != value && !control.isDisableControl()) {
                control.check(value);
            }
        }
    }

    @Override
    public void checkAll(boolean value) {
        // Nothing changes while disabled is true; readOnly is not checked here. Setting the
        // headers does not fire their action handlers, so the nested loop updates every cell
        // itself.
        if(!disabled.get()) {
            this.checkAlkaline.setSelected(value);
            this.checkSecondAlkaline.setSelected(value);
            this.checkAcid.setSelected(value);
            this.checkSanitizer.setSelected(value);
            for (int row = 0; row < rowCount; row++) {
                for (CleaningDetergentTypeEnum detergentType : CleaningDetergentTypeEnum.values()) {
                    AsqCheckEditControl control = controls.get(generateMapKey(row + 1, detergentType));
                    if (control != null && control.isChecked() != value && !control.isDisableControl()) {
                        control.check(value);
                    }
                }
            }
        }
    }

    public boolean isColumnChecked(CleaningDetergentTypeEnum detergentType) {
        return switch (detergentType) {
            case ALKALINE -> this.checkAlkaline.isSelected();
            case SECOND_ALKALINE -> this.checkSecondAlkaline.isSelected();
            case ACID -> this.checkAcid.isSelected();
            case SANITIZER -> this.checkSanitizer.isSelected();
            // Any detergent type without a header checkbox counts as unchecked.
            default -> false;
        };
    }

    @Override
    public final Node getNode() {
        return this;
    }

    @Override
    public final Map<String, AsqCheckEditControl> getControls() {
        return controls;
    }

}
