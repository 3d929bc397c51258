/*
 * Shows a twelve-month calendar: a header of year and month captions starting at selectedMonth,
 * and under it one CalendarRow per maintained instance in a GridPane, each ROW_HEIGHT high. The
 * constructor loads the scene file, and initialize stores the resource bundle that fillCaption
 * reads month names from. expand runs fillDetails, which resets selectedMonth to the current month
 * and rebuilds every row from the list given to setInstances, or shows one empty row if there is
 * none. The navigation buttons only shift selectedMonth, redraw the caption and call scrollMonth
 * on each row. Subclasses change the row type, click handling and emphasis through
 * createCalendarRow, processClick and getEmphasizedFlag.
 */
package com.bralador.asq.client.ui.controller.calendar;

import com.bralador.asq.client.model.MaintainedInstance;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.ui.Expandable;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.component.AsqTooltipPane;
import com.bralador.asq.client.ui.controller.AbstractMaintenancePane;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.NumericUtils;

import java.net.URL;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CalendarPane extends AbstractMaintenancePane implements Initializable, Expandable {

  // row properties
  protected static final double ROW_HEIGHT = 23.0;

  // scroll size (semester)
  private static final int SCROLL_SIZE = 6;

  // month names
  private static final String[] MONTH_NAMES = {"calculatorPane.label.January",
                                               "calculatorPane.label.February",
                                               "calculatorPane.label.March",
                                               "calculatorPane.label.April",
                                               "calculatorPane.label.May",
                                               "calculatorPane.label.June",
                                               "calculatorPane.label.July",
                                               "calculatorPane.label.August",
                                               "calculatorPane.label.September",
                                               "calculatorPane.label.October",
                                               "calculatorPane.label.November",
                                               "calculatorPane.label.December"};

  // button panel
  @FXML
  private AsqTooltipPane btnBack;
  @FXML
  private AsqTooltipPane btnFastBack;
  @FXML
  private AsqTooltipPane btnForward;
  @FXML
  private AsqTooltipPane btnFastForward;
  @FXML
  private AsqTooltipPane btnToday;

  // labels panel
  @FXML
  protected Label lblInstanceNameColumn;
  @FXML
  protected Label lblInstanceProperty1Column;
  @FXML
  protected Label lblInstanceProperty2Column;
  @FXML
  protected Label lblInstanceProperty3Column;

  // header panel
  @FXML
  private Label lblYear1;
  @FXML
  private Label lblYear2;
  @FXML
  private Label lblMonth1;
  @FXML
  private Label lblMonth2;
  @FXML
  private Label lblMonth3;
  @FXML
  private Label lblMonth4;
  @FXML
  private Label lblMonth5;
  @FXML
  private Label lblMonth6;
  @FXML
  private Label lblMonth7;
  @FXML
  private Label lblMonth8;
  @FXML
  private Label lblMonth9;
  @FXML
  private Label lblMonth10;
  @FXML
  private Label lblMonth11;
  @FXML
  private Label lblMonth12;

  @FXML
  private StackPane yearPane1;
  @FXML
  private StackPane yearPane2;

  /**
   * Rows in display order: the row at index i sits in grid row i, and scrolling walks this list.
   */
  protected final List<CalendarRow> rows = new ArrayList<>();

  /**
   * Given to every visit indicator through getVisitIndicatorClickHandler. It treats the event
   * source as the clicked VisitIndicator and passes that indicator's visit to processClick.
   */
  private final EventHandler<Event> visitIndicatorClickHandler = t -> {
    VisitIndicator indicator = (VisitIndicator) t.getSource();
    processClick(indicator.getVisit());
  };

  private final Label[] labels;
  /**
   * First displayed month. It stays null until fillDetails or scrollToday sets it, so fillCaption,
   * scrollLeft and scrollRight need one of those to have run.
   */
  protected YearMonth selectedMonth;
  /**
   * The caller's list itself, not a copy, so addInstance and removeInstance change it in place.
   */
  protected List<MaintainedInstance> instances;

  /**
   * Constructor
   */
  public CalendarPane() {
    super();

    loadFxml();
    // The array copies the fields' current values, so it is built after loadFxml; built earlier,
    // it would hold nulls.
    labels = new Label[] {lblMonth1,
                          lblMonth2,
                          lblMonth3,
                          lblMonth4,
                          lblMonth5,
                          lblMonth6,
                          lblMonth7,
                          lblMonth8,
                          lblMonth9,
                          lblMonth10,
                          lblMonth11,
                          lblMonth12};

  }

  /**
   * Load from FXML
   */
  private void loadFxml() {
    UiInitializer.loadFxmlResource(this, getSceneFile());
  }

  @Override
  protected String getSceneFile() {
    return "fxml/calendar/calendarPane.fxml";
  }

  @Override
  public void refreshPanes() {
  }

  @Override
  public void initialize(URL location, ResourceBundle resources) {
    this.resourceBundle = resources;
    lblYear1.setText("");
    lblYear2.setText("");

    btnToday.setTooltip(new Tooltip(resourceBundle.getString("calculatorPane.hint.scrollToday")));
    btnBack.setTooltip(new Tooltip(resourceBundle.getString("calculatorPane.hint.scrollBack")));
    btnFastBack.setTooltip(new Tooltip(resourceBundle.getString("calculatorPane.hint.scrollFastBack")));
    btnForward.setTooltip(new Tooltip(resourceBundle.getString("calculatorPane.hint.scrollForward")));
    btnFastForward.setTooltip(new Tooltip(resourceBundle.getString("calculatorPane.hint.scrollFastForward")));

  }

  public final void setInstances(List<MaintainedInstance> instances) {
    this.instances = instances;
  }

  @Override
  public void expand() {
    log.debug("expand");
    fillDetails();
  }

  @Override
  public void collapse() {
    log.debug("collapse");

    // clear tab
    rows.clear();
    // Drops the rows and grid children but keeps the row constraints; refreshPane also clears the
    // constraints before it rebuilds.
    PlatformHelper.deepClearChildren(gridPane);
  }

  protected void refreshPane() {
    // empty tab
    rows.clear();
    PlatformHelper.deepClearChildren(gridPane);
    gridPane.getRowConstraints().clear();
    fillDetails();
  }

  /**
   * Fill column captions and calendar rows
   */
  @Override
  protected void fillDetails() {

    // Every rebuild returns the window to the current month, so a refresh discards any scrolling.
    selectedMonth = YearMonth.now();

    fillCaption();

    rows.clear();
    // create instance rows
    if (this.instances != null) {
      log.debug("instances.size={}", this.instances.size());
      int rowIndex = 0;
      boolean btnExportDisable = true;
      for (MaintainedInstance instance : this.instances) {
        // Export stays disabled only when no instance has a visit; a single visit on any instance
        // enables it.
        btnExportDisable = btnExportDisable && instance.getVisits().isEmpty();
        CalendarRow row = createCalendarRow(instance);
        // Stripes alternate by position: rows 0, 2 and 4 get the plain style, rows 1, 3 and 5 the
        // odd one.
        if (NumericUtils.isEven(rowIndex)) {
          row.setStyleClass("calendar-pane-instance");
        } else {
          row.setStyleClass("calendar-pane-instance-odd");
        }
        rows.add(row);
        RowConstraints gridRow = new RowConstraints(ROW_HEIGHT);
        gridPane.getRowConstraints().add(gridRow);
        rowIndex++;
      }
      // add rows to the grid, last one first
      for (int i = rows.size(); i > 0; i--) {
        CalendarRow row = rows.get(i - 1);
        rowIndex--;
        gridPane.add(row, 0, rowIndex);
      }
      // set export button state
      setBtnExportDisable(btnExportDisable);
    } else {
      log.debug("adding empty calendar row");
      // Without an instance list, a single row with a null instance keeps the grid one row high.
      CalendarRow row = createCalendarRow(null);
      row.setStyleClass("calendar-pane-instance");
      rows.add(row);
      RowConstraints gridRow = new RowConstraints(ROW_HEIGHT);
      gridPane.getRowConstraints().add(gridRow);
      gridPane.add(row, 0, 0);
    }

    // resize pane
    gridPane.setPrefHeight(ROW_HEIGHT * rows.size());
  }

  /**
   * Handle mouse click on 'back' button.
   */
  @FXML
  protected void handleBackMouseClicked(MouseEvent event) {
    log.debug("handleBackMouseClicked");
    scrollLeft(1);
  }

  /**
   * Handle mouse click on 'fast back' button.
   */
  @FXML
  protected void handleFastBackMouseClicked(MouseEvent event) {
    log.debug("handleFastBackMouseClicked");
    scrollLeft(SCROLL_SIZE);
  }

  /**
   * Handle mouse click on 'today' button.
   */
  @FXML
  protected void handleTodayMouseClicked(MouseEvent event) {
    log.debug("handleTodayMouseClicked");
    scrollToday();
  }

  /**
   * Handle mouse click on 'forward' button.
   */
  @FXML
  protected void handleForwardMouseClicked(MouseEvent event) {
    log.debug("handleForwardMouseClicked");
    scrollRight(1);
  }

  /**
   * Handle mouse click on 'fast forward' button.
   */
  @FXML
  protected void handleFastForwardMouseClicked(MouseEvent event) {
    log.debug("handleFastForwardMouseClicked");
    scrollRight(SCROLL_SIZE);
  }

  /**
   * Handle Export button click.
   * @param event the {@link MouseEvent} to process.
   */
  @FXML
  public final void handleBtnExportClick(MouseEvent event) {
    if (instances != null) {
      // Exports with the quotation of the first instance in the list.
      exportToCalendar(instances.get(0).getQuotation());
    }
  }

  protected void fillCaption() {
    log.debug("fillCaption");
    int selMonth = selectedMonth.getMonthValue();
    int selYear = selectedMonth.getYear();

    lblYear1.setText(String.valueOf(selYear));
    // adjust year 1 size
    GridPane.setColumnSpan(yearPane1, 13 - selMonth);

    // When the window starts in January, all twelve months fall in one year, so the second year
    // pane is squeezed to zero width and left blank.
    if (selMonth == 1) {
      GridPane.setColumnIndex(yearPane2, 15);
      GridPane.setColumnSpan(yearPane2, 1);
      yearPane2.setMaxWidth(0);
      yearPane2.setMinWidth(0);
      GridPane.setHalignment(yearPane2, HPos.RIGHT);
      lblYear2.setText("");
    } else {
      // Otherwise year 2 covers the months of the next year. Starting at month 3, it begins at
      // column 17 - 3 = 14 and spans 2 columns, January and February.
      GridPane.setColumnIndex(yearPane2, 17 - selMonth);
      GridPane.setColumnSpan(yearPane2, selMonth - 1);
      yearPane2.setMaxWidth(Region.USE_COMPUTED_SIZE);
      yearPane2.setMinWidth(Region.USE_COMPUTED_SIZE);
      GridPane.setHalignment(yearPane2, HPos.LEFT);
      lblYear2.setText(String.valueOf(selYear + 1));
    }
    // adjust month name
    for (int i = 0; i <= 11; i++) {
      YearMonth yearMonth = selectedMonth.plusMonths(i);
      String monthName = MONTH_NAMES[yearMonth.getMonthValue() - 1];
      labels[i].setText(resourceBundle.getString(monthName));
      // The current month's pane gets the selected style. The style classes are cleared first so
      // that a pane highlighted before a scroll loses its highlight. The cast expects each month
      // label to sit directly in a StackPane.
      if (yearMonth.compareTo(YearMonth.now()) == 0) {
        StackPane parentPane = (StackPane) labels[i].getParent();
        parentPane.getStyleClass().clear();
        parentPane.getStyleClass().add("calendar-pane-selected-caption");
      } else {
        StackPane parentPane = (StackPane) labels[i].getParent();
        parentPane.getStyleClass().clear();
        parentPane.getStyleClass().add("calendar-pane-caption");
      }
    }

  }

  /**
   * @return selectedMonth
   */
  public final YearMonth getSelectedMonth() {
    return selectedMonth;
  }

  /**
   * Scroll calendar to left
   * @param diff the month difference
   */
  public final void scrollLeft(int diff) {

    // change header
    selectedMonth = selectedMonth.minusMonths(diff);
    // The caption is redrawn before the rows move, so rows that read getSelectedMonth see the new
    // window.
    fillCaption();

    // move instances
    scrollInstances();
  }

  /**
   * Scroll to today
   */
  public final void scrollToday() {

    selectedMonth = YearMonth.now();
    fillCaption();

    // move instances
    scrollInstances();
  }

  /**
   * Scroll calendar to right
   * @param diff the month difference
   */
  public final void scrollRight(int diff) {
    // change header
    selectedMonth = selectedMonth.plusMonths(diff);
    fillCaption();

    // move instances
    scrollInstances();
  }

  /**
   * The rows list, not the grid children, decides which rows are scrolled.
   */
  private void scrollInstances() {
    for (CalendarRow row : this.rows) {
      row.scrollMonth();
    }
  }

  @Override
  public double getWorkspaceHeight() {
    return 0;
  }

  /**
   * By default this only logs the visit; subclasses override it to act on a click.
   */
  protected void processClick(VisitModel visit) {
    log.debug("show popup dialog for Visit {}", visit);
  }

  public final EventHandler<Event> getVisitIndicatorClickHandler() {
    return visitIndicatorClickHandler;
  }

  /**
   * By default no visit type is emphasized; rows ask this when they build a new indicator.
   */
  protected boolean getEmphasizedFlag(VisitType visitType) {
    return false;
  }

  public void addInstance(MaintainedInstance instance) {

    // Needs a non-null list from setInstances; the new row is appended below the existing ones.
    this.instances.add(instance);

    CalendarRow row = createCalendarRow(instance);

    // Parity is taken before the add, so with three rows the new row is odd and goes to grid row
    // 3.
    if (NumericUtils.isEven(rows.size())) {
      row.setStyleClass("calendar-pane-instance");
    } else {
      row.setStyleClass("calendar-pane-instance-odd");
    }
    rows.add(row);
    RowConstraints gridRow = new RowConstraints(ROW_HEIGHT);
    gridPane.getRowConstraints().add(gridRow);
    gridPane.add(row, 0, rows.size() - 1);
    // resize pane
    gridPane.setPrefHeight(ROW_HEIGHT * rows.size());
  }

  public void removeInstance(MaintainedInstance removedInstance) {

    // First find the row index to remove. Only the first instance occurrence is found.
    Iterator<Node> iterator = gridPane.getChildren().iterator();
    // Set Default row index to -1, so that if it is not found, it won't impact the next step outcome.
    int deletedRowIndex = -1;
    while (iterator.hasNext()) {
      Node node = iterator.next();
      if (!(node instanceof CalendarRow)) {
        continue;
      }
      CalendarRow row = (CalendarRow) node;
      MaintainedInstance instance = row.getInstance();
      // Matching uses equals, so an equal but distinct instance also removes the row, and only the
      // first match is taken.
      if (instance.equals(removedInstance)) {
        deletedRowIndex = GridPane.getRowIndex(node);
        iterator.remove();
        rows.remove(row);
        break;
      }
    }

    // Then decrease row index of instances that are under the removed one.
    if (deletedRowIndex >= 0) {
      // Every child below the gap moves up one row, and one row constraint is dropped. Removing
      // row 1 of rows 0 to 3 moves rows 2 and 3 to 1 and 2.
      iterator = gridPane.getChildren().iterator();
      while (iterator.hasNext()) {
        Node node = iterator.next();
        if (GridPane.getRowIndex(node).compareTo(deletedRowIndex) > 0) {
          GridPane.setRowIndex(node, GridPane.getRowIndex(node) - 1);
        }
      }

      // Finally remove last row constraint
      gridPane.getRowConstraints().remove(gridPane.getRowConstraints().size() - 1);
    }

    // The instance leaves the list even when no row matched. This method only disables export, and
    // only once the list is empty.
    this.instances.remove(removedInstance);
    if (this.instances.isEmpty()) {
      setBtnExportDisable(true);
    }
    gridPane.setPrefHeight(ROW_HEIGHT * rows.size());

    // Styles are reassigned in list order so the stripes keep alternating after the gap closes.
    int rowIndex = 0;
    for (CalendarRow row : rows) {
      if (NumericUtils.isEven(rowIndex)) {
        row.setStyleClass("calendar-pane-instance");
      } else {
        row.setStyleClass("calendar-pane-instance-odd");
      }
      rowIndex++;
    }

  }

  protected CalendarRow createCalendarRow(MaintainedInstance instance) {
    // Used by fillDetails and addInstance. The base version builds a plain CalendarRow, and
    // subclasses can override it to supply another row type.
    CalendarRow row = new CalendarRow(this);
    row.setInstance(instance);
    return row;
  }

}
