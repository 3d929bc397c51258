package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.ui.component.AsqCheckEditControl;
import com.bralador.asq.client.ui.controller.AbstractCleaningCheckPane;
import com.bralador.asq.client.ui.controller.CleaningCheckState;
import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;
import com.bralador.asq.client.ui.controller.CleaningGroupEditControl;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CleaningCheckPane extends AbstractCleaningCheckPane {

  /**
   * Key under which each control's CleaningCheckState is stored in its JavaFX properties map.
   */
  protected static final String MILKING_CLEANING_CHECK_PANE_PROP_KEY =
      "com.bralador.asq.client.ui.controller.milking.CleaningCheckPane";
  private static final int GRID_PANE_ITEMS_BEFORE_SCHEDULE = 3;

  /**
   * Must be a MilkingQuotation; every cast below depends on it.
   */
  protected QuotationModel quotation;

  private final EventHandler<Event> checkHandler = event -> {
    log.debug("handle Check");
    dataChanged = true;

    AsqCheckEditControl control = (AsqCheckEditControl) event.getSource();
    CleaningCheckState state =
        (CleaningCheckState) control.getProperties().get(MILKING_CLEANING_CHECK_PANE_PROP_KEY);
    log.debug("state: cycleNumber= {}, detergentType= {}, dosage= {}",
        state.getCycleNumber(), state.getDetergentType(), state.getDosage());
    log.debug("control.checked= {}", control.isChecked());

    // In this handler the Dosage is read without a null check; it is set by fillDetails, addDosage
    // or updateDosageValue.
    Dosage newDosage = state.getDosage();
    if (newDosage == null) {
      // The first check in a row creates one Dosage and attaches it to every control of that
      // cycle, so the other detergents in the row reuse it.
      newDosage = addDosage(state);
    }
    CleaningDetergentTypeEnum detergentType = state.getDetergentType();
    newDosage.setChecked(detergentType, control.isChecked());
    // CASE 1 checkBox is changed to CHECKED
    if (control.isChecked()) {
      // Mark the cycle as checked for the detergent
      checkCycle(detergentType, state);

      // A newly checked cell with no value gets the detergent's default, so the sum below never
      // receives null.
      if (newDosage.getDosage(detergentType) == null) {
        BigDecimal defaultDosage = cleaningEditPane.getDefaultDosageForDetergent(detergentType);
        newDosage.setDosage(detergentType, defaultDosage);
      }
      control.setText(StringUtils.convertBigDecimal(newDosage.getDosage(detergentType), 2));
      addDosageSum(detergentType, newDosage.getDosage(detergentType));
    } // CASE 2 checkBox is being changed to UNCHECKED
    else {
      // Mark the cycle as unchecked for the detergent
      uncheckCycle(detergentType, state);

      // Subtract value from the dosage sum
      if (newDosage.getDosage(detergentType) != null) {
        // On uncheck, the value stays on the Dosage and in the text, but it no longer counts
        // toward the sum. Checking the cell again adds it back.
        subtractDosageSum(detergentType, newDosage.getDosage(detergentType));
        control.setText(StringUtils.convertBigDecimal(newDosage.getDosage(detergentType), 2));
      }
    }

    cleaningEditPane.generateTotals();
  };

  private final EventHandler<Event> changeTextHandler = event -> {
    log.debug("handle Change value");
    dataChanged = true;

    AsqCheckEditControl control = (AsqCheckEditControl) event.getSource();
    CleaningCheckState state =
        (CleaningCheckState) control.getProperties().get(MILKING_CLEANING_CHECK_PANE_PROP_KEY);
    log.debug("state: cycleNumber= {}, detergentType= {}, dosage= {}",
        state.getCycleNumber(), state.getDetergentType(), state.getDosage());
    log.debug("control.checked= {}", control.isChecked());

    Dosage dosage = state.getDosage();
    CleaningDetergentTypeEnum detergentType = state.getDetergentType();

    // The old value is removed from the sum before the new one is added, so the sum always
    // reflects the current text. Empty text clears the value and adds nothing.
    if (dosage.getDosage(detergentType) != null) {
      subtractDosageSum(detergentType, dosage.getDosage(detergentType));
    }

    if (StringUtils.isEmpty(control.getText())) {
      dosage.setDosage(detergentType, null);
    } else {
      dosage.setDosage(detergentType, StringUtils.parseBigDecimal(control.getText()));
    }

    if (dosage.getDosage(detergentType) != null) {
      addDosageSum(detergentType, dosage.getDosage(detergentType));
    }

    cleaningEditPane.generateTotals();
  };

  /**
   * Returns the file name of the UI associated with this controller.
   *
   * @return the name of the screen-File.
   */
  @Override
  public String getSceneFile() {
    return "fxml/milking/cleaningCheckPane.fxml";
  }

  /**
   * Mark that the cycle is checked in the MilkingQuotation.
   *
   * @param detergentType type By which to identify the detergent
   * @param state         State
   */
  protected void checkCycle(CleaningDetergentTypeEnum detergentType, CleaningCheckState state) {
    MilkingQuotation milking = (MilkingQuotation) this.quotation;
    milking.checkCycle(detergentType, state.getCycleNumber());
  }

  /**
   * Mark that the cycle is checked in the MilkingQuotation.
   *
   * @param detergentType type By which to identify the detergent
   * @param cycleNumber   Cycle number
   */
  protected void checkCycle(CleaningDetergentTypeEnum detergentType, Integer cycleNumber) {
    MilkingQuotation milking = (MilkingQuotation) this.quotation;
    milking.checkCycle(detergentType, cycleNumber);
  }

  /**
   * Mark that the cycle is unchecked in the MilkingQuotation.
   *
   * @param detergentType type By which to identify the detergent
   * @param state         State
   */
  protected void uncheckCycle(CleaningDetergentTypeEnum detergentType, CleaningCheckState state) {
    MilkingQuotation milking = (MilkingQuotation) this.quotation;
    milking.uncheckCycle(detergentType, state.getCycleNumber());
  }

  /**
   * Adds difference to the dosageSums for detergent.
   *
   * @param detergentType type By which to identify the detergent
   * @param difference    the difference to add to dosage
   */
  protected void addDosageSum(CleaningDetergentTypeEnum detergentType, BigDecimal difference) {
    MilkingQuotation milking = (MilkingQuotation) this.quotation;

    milking.addDosageSum(detergentType, difference);
  }

  /**
   * Subtracts difference from the dosageSums for detergent.
   *
   * @param detergentType type By which to identify the detergent
   * @param difference    the difference to subtract from dosage
   */
  protected void subtractDosageSum(CleaningDetergentTypeEnum detergentType, BigDecimal difference) {
    MilkingQuotation milking = (MilkingQuotation) this.quotation;

    milking.subtractDosageSum(detergentType, difference);
  }

  /**
   * Initializes the controls of the dialog.
   */
  @Override
  public final void initControls() {
    super.initControls();

    // initialize the grid pane
    controls = new HashMap<>();

    // Cycle numbers start at 1, so row r holds cycle r + 1.
    for (int row = 0; row < rowCount; row++) {
      int x = 0;

      // create reference to grid row
      RowConstraints gridRow = new RowConstraints(35);
      gridPane.getRowConstraints().add(gridRow);

      for (CleaningDetergentTypeEnum detergentType : CleaningDetergentTypeEnum.values()) {
        AsqCheckEditControl control = generateCheckControl(row, detergentType);
        gridPane.add(control, x, gridPane.getRowConstraints().size() - 1);

        x++;
      }
    }

    setPrefHeight(getPrefHeight() + (34.0 * rowCount));
  }

  private AsqCheckEditControl generateCheckControl(int row, CleaningDetergentTypeEnum detergentType) {
    CleaningCheckState state = new CleaningCheckState();

    state.setDosage(null);
    state.setCycleNumber(row + 1);
    state.setDetergentType(detergentType);
    AsqCheckEditControl control = new AsqCheckEditControl();

    control.setFormat("[0-9.,]"); // only digits, dots and commas are allowed
    // With the format above, at most six digits, dots or commas can be entered.
    control.setMaxLength(6);
    if (NumericUtils.isEven(row)) {
      control.getStyleClass().add("cip-cleaning-week-check-row");
    } else {
      control.getStyleClass().add("cip-cleaning-week-check-row-odd");
    }
    control.setOnChange(checkHandler);
    control.setOnValueChange(changeTextHandler);
    control.setDisableControl(readOnly.get());
    controls.put(generateMapKey(row + 1, detergentType), control);
    control.getProperties().put(MILKING_CLEANING_CHECK_PANE_PROP_KEY, state);
    return control;
  }

  /**
   * Returns the generic quotation, cast to the quotation for milking.
   *
   * @return the quotation for the milking
   */
  public final MilkingQuotation getQuotation() {
    return (MilkingQuotation) quotation;
  }

  /**
   * Fillout details of cleaning grid pane.
   */
  protected void fillDetails() {
    // Loading saved dosages is not a user change. Only checked cells are marked on the quotation,
    // and dosage sums are left unchanged here.
    dataChanged = false;

    MilkingQuotation milkingQuotation = getQuotation();

    for (Dosage dosage : milkingQuotation.getDosages()) {
      for (CleaningDetergentTypeEnum detergentType : CleaningDetergentTypeEnum.values()) {
        // Dosages whose cleaning number has no control in this pane are skipped.
        AsqCheckEditControl control = findControl(dosage.getCleaningNumber(), detergentType);
        if (control != null) {
          // A null checked flag leaves the control in its default state.
          if (dosage.isChecked(detergentType) != null) {
            control.setChecked(dosage.isChecked(detergentType));
            if (control.isChecked()) {
              checkCycle(detergentType, dosage.getCleaningNumber());
            }
          }
          // Binds the control's state to the saved Dosage, so the handlers update it instead of
          // creating a new one.
          setDosageValue(control, detergentType, dosage);
        }
      }
    }
  }

  private void setDosageValue(AsqCheckEditControl control, CleaningDetergentTypeEnum detergentType, Dosage dosage) {
    if (dosage.getDosage(detergentType) != null) {
      control.setText(StringUtils.convertBigDecimal(dosage.getDosage(detergentType), 2));
    }
    CleaningCheckState state =
        (CleaningCheckState) control.getProperties().get(MILKING_CLEANING_CHECK_PANE_PROP_KEY);

    if (state != null) {
      state.setDosage(dosage);
    }

  }

  /**
   * Keeps the dosage sum consistent by subtracting the old value and adding the parsed new one. An
   * empty value clears the dosage but leaves the control text as it is.
   */
  public void updateDosageValue(AsqCheckEditControl control, CleaningDetergentTypeEnum detergentType, Dosage dosage,
      String dosageValue) {

    if (dosage.getDosage(detergentType) != null) {
      subtractDosageSum(detergentType, dosage.getDosage(detergentType));
    }

    if (StringUtils.isEmpty(dosageValue)) {
      dosage.setDosage(detergentType, null);
    } else {
      dosage.setDosage(detergentType, StringUtils.parseBigDecimal(dosageValue));
    }

    if (dosage.getDosage(detergentType) != null) {
      addDosageSum(detergentType, dosage.getDosage(detergentType));
      control.setText(StringUtils.convertBigDecimal(dosage.getDosage(detergentType), 2));
    }

    CleaningCheckState state =
        (CleaningCheckState) control.getProperties().get(MILKING_CLEANING_CHECK_PANE_PROP_KEY);
    if (state != null) {
      state.setDosage(dosage);
    }
  }

  protected Dosage addDosage(CleaningCheckState state) {
    Dosage dosage;

    // Generate a new dosage
    dosage = this.quotation.addDosage();
    dosage.setCleaningNumber(state.getCycleNumber());
    // Rows in this pane always use day 0; cycles are identified by cleaning number only.
    dosage.setDayNumber(0);

    // The row starts unchecked for every detergent. findControl must return a control for each
    // detergent of this cycle.
    for (CleaningDetergentTypeEnum detergentType : CleaningDetergentTypeEnum.values()) {
      dosage.setChecked(detergentType, false);
      AsqCheckEditControl control = findControl(dosage.getCleaningNumber(), detergentType);
      CleaningCheckState controlState =
          (CleaningCheckState) control.getProperties().get(MILKING_CLEANING_CHECK_PANE_PROP_KEY);
      controlState.setDosage(dosage);
    }
    return dosage;
  }

  /**
   * Add a new row to the table.
   */
  @Override
  public final void addRow() {
    // create reference to grid row
    RowConstraints row = new RowConstraints(35);
    gridPane.getRowConstraints().add(row);

    int x = 0;
    // generateCheckControl(rowCount) gives cycle number rowCount + 1, so the lookup below finds
    // the new row only after rowCount is incremented.
    for (CleaningDetergentTypeEnum detergentType : CleaningDetergentTypeEnum.values()) {
      AsqCheckEditControl control = generateCheckControl(this.rowCount, detergentType);
      gridPane.add(control, x, gridPane.getRowConstraints().size() - 1);
      x++;
    }

    // add a cycle to the quotation
    addCycle();

    // increase the row count
    rowCount++;

    // increase the grid pane height
    setPrefHeight(getPrefHeight() + 35.0 - 1.0);

    // init the checks of the last row
    for (CleaningDetergentTypeEnum detergentType : CleaningDetergentTypeEnum.values()) {
      // get the check control by cycle and detergent
      AsqCheckEditControl control = findControl(this.rowCount, detergentType);

      // update the control
      control.check(isColumnChecked(detergentType));
    }
  }

  protected void addCycle() {
    MilkingQuotation milkingQuotation = getQuotation();
    milkingQuotation.addCycle();
  }

  /**
   * Remove a row from the table.
   *
   * @param index the identifier of the row to delete (number of the control row)
   */
  @Override
  public final void removeRow(int index) {
    for (CleaningDetergentTypeEnum detergentType : CleaningDetergentTypeEnum.values()) {
      // Only the keys of the highest cycle number are dropped. Every shifted row below is put back
      // under its new key, so the deleted row's keys end up overwritten.
      controls.remove(generateMapKey(this.rowCount, detergentType));
    }

    // decrease the row count
    rowCount--;

    // iterate the grid pane children nodes
    Iterator<Node> iterator = gridPane.getChildren().iterator();

    // get the row index to delete
    int deletedRowIndex = calculateDeletedRowIndex(index);

    // initialize the deleted dosage
    Dosage deletedDosage = null;

    // The deleted row's Dosage is taken from any of its check controls, because all controls in
    // one row share the same Dosage.
    while (iterator.hasNext()) {
      Node node = iterator.next();

      // Rows after the deleted one move up one grid row and one cycle number, and are stored again
      // under their new map key. Even cycle numbers mean an odd zero-based row, so they get the
      // odd style, matching generateCheckControl.
      if (GridPane.getRowIndex(node).compareTo(deletedRowIndex) == 0) {
        if (node instanceof AsqCheckEditControl control) {
          CleaningCheckState state =
              (CleaningCheckState) control.getProperties().get(MILKING_CLEANING_CHECK_PANE_PROP_KEY);
          deletedDosage = state.getDosage();
        }
        // delete the node
        iterator.remove();
      }
      // update greater rows index
      if (GridPane.getRowIndex(node).compareTo(deletedRowIndex) > 0) {
        // decrease row index
        GridPane.setRowIndex(node, GridPane.getRowIndex(node) - 1);
        if (node instanceof AsqCheckEditControl control) {
          CleaningCheckState state =
              (CleaningCheckState) control.getProperties().get(MILKING_CLEANING_CHECK_PANE_PROP_KEY);
          state.setCycleNumber(state.getCycleNumber() - 1);
          if (NumericUtils.isEven(state.getCycleNumber())) {
            control.getStyleClass().remove("cip-cleaning-week-check-row");
            control.getStyleClass().add("cip-cleaning-week-check-row-odd");
          } else {
            control.getStyleClass().remove("cip-cleaning-week-check-row-odd");
            control.getStyleClass().add("cip-cleaning-week-check-row");
          }

          Dosage dosage = state.getDosage();
          if (dosage != null) {
            dosage.setCleaningNumber(state.getCycleNumber());
          }
          controls.put(generateMapKey(state.getCycleNumber(), state.getDetergentType()), control);
        }
      }
    }
    // Remove last row
    gridPane.getRowConstraints().remove(gridPane.getRowConstraints().size() - 1);

    // Subtract all the checked values from the dosage sums
    if (deletedDosage != null) {
      // Only checked values are subtracted, because checkHandler adds a value to the sum on check
      // and removes it on uncheck.
      for (CleaningDetergentTypeEnum detergentType : CleaningDetergentTypeEnum.values()) {
        if (Boolean.TRUE.equals(deletedDosage.isChecked(detergentType))) {
          BigDecimal dosageSum = deletedDosage.getDosage(detergentType);

          if (dosageSum != null) {
            subtractDosageSum(detergentType, dosageSum);
          }
        }
      }

      // remove dosage from quotation
      quotation.removeDosage(deletedDosage);
    }

    removeCycle(index);
    setPrefHeight(getPrefHeight() - 34.0);
  }

  protected void removeCycle(int index) {
    MilkingQuotation milkingQuotation = getQuotation();
    milkingQuotation.removeCycle(index);
  }

  /**
   * Turns a schedule row index into a grid row index by skipping the rows above the schedule. For
   * example, index 2 becomes grid row 5.
   */
  protected int calculateDeletedRowIndex(int index) {
    return index + GRID_PANE_ITEMS_BEFORE_SCHEDULE;
  }

  /**
   * Shows or hides the column of the given detergent in the cleaning table.
   *
   * @param detergentType type By which to identify the detergent
   * @param isVisible     True, if column should be shown, otherwise false.
   */
  public void setColumnVisible(CleaningDetergentTypeEnum detergentType, boolean isVisible) {
    // The column is found through getValue, while initControls places controls by their position
    // in values(). Both must agree, or the wrong column is hidden.
    int columnIndex = detergentType.getValue();

    for (Node node : gridPane.getChildren()) {
      Integer nodeColIndex = GridPane.getColumnIndex(node);
      // A node without a column index sits in column 0, which is the GridPane default.
      int actualColIndex = nodeColIndex == null ? 0 : nodeColIndex;

      if (actualColIndex == columnIndex) {
        node.setVisible(isVisible);
        node.setManaged(isVisible);
      }
    }

    if (columnIndex < gridPane.getColumnConstraints().size()) {
      ColumnConstraints constraints = gridPane.getColumnConstraints().get(columnIndex);

      if (isVisible) {
        constraints.setMinWidth(10);
        constraints.setPrefWidth(75);
        constraints.setMaxWidth(75);
      } else {
        constraints.setMinWidth(0);
        constraints.setPrefWidth(0);
        constraints.setMaxWidth(0);
      }
    }

    // Counts hidden columns from the left and uses that count as left padding. For example, if the
    // first two columns are hidden, the padding is 2.
    int hiddenLeadingColumns = 0;

    for (ColumnConstraints c : gridPane.getColumnConstraints()) {
      if (Double.compare(c.getPrefWidth(), 0) != 0) {
        break;
      }

      hiddenLeadingColumns++;
    }

    gridPane.setPadding(new Insets(0, 0, 0, hiddenLeadingColumns));
  }

  public static class Builder {
    protected CleaningCheckPane cleaningCheckPane;

    public static Builder newPane(CleaningGroupEditControl parent, Boolean readOnly) {
      Builder builder = new Builder();

      builder.cleaningCheckPane = new CleaningCheckPane();
      builder.cleaningCheckPane.setCleaningEditPane(parent);
      builder.cleaningCheckPane.setReadOnly(readOnly);
      return builder;
    }

    public Builder withQuotation(QuotationModel quotation) {
      cleaningCheckPane.quotation = quotation;
      return this;
    }

    public Builder withCycleCount(Integer cycleCount) {
      this.cleaningCheckPane.setRowCount(cycleCount);
      return this;
    }

    /**
     * fillDetails reads the quotation, so withQuotation must be called before build.
     */
    public CleaningCheckPane build() {
      this.cleaningCheckPane.fillDetails();
      return cleaningCheckPane;
    }
  }
}
