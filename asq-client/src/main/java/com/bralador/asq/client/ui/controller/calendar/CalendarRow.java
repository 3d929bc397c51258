package com.bralador.asq.client.ui.controller.calendar;

import com.bralador.asq.client.model.MaintainedInstance;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.VisitType;

import java.net.URL;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A row in the {@link CalendarPane}.
 *
 */
public class CalendarRow extends GridPane implements Initializable {

  private static final Logger LOGGER = LoggerFactory.getLogger(CalendarRow.class);

  private MaintainedInstance instance;

  /**
   * A reference to the pane this row is set in.
   */
  protected final CalendarPane parent;

  /**
   * The visit indicators shown in this row.
   */
  protected final List<VisitIndicator> indicators = new ArrayList<>();

  /**
   * The panes representing the 12 individual months in this {@link CalendarRow}.
   */
  protected final StackPane[] panes;

  @FXML
  private StackPane instancePane;

  @FXML
  protected Label lblInstanceName;

  @FXML
  protected Label lblInstanceProperty1;

  @FXML
  protected Label lblInstanceProperty2;

  @FXML
  protected Label lblInstanceProperty3;

  @FXML
  private StackPane pane1;

  @FXML
  private StackPane pane2;

  @FXML
  private StackPane pane3;

  @FXML
  private StackPane pane4;

  @FXML
  private StackPane pane5;

  @FXML
  private StackPane pane6;

  @FXML
  private StackPane pane7;

  @FXML
  private StackPane pane8;

  @FXML
  private StackPane pane9;

  @FXML
  private StackPane pane10;

  @FXML
  private StackPane pane11;

  @FXML
  private StackPane pane12;

  /**
   * Creates a new row internal in a {@link CalendarPane}.
   *
   * @param parent .
   */
  public CalendarRow(final CalendarPane parent) {
    LOGGER.debug("new CalendarRow...");
    this.parent = parent;
    loadFxml();

    // The pane fields are injected by loadFxml, so this array must be built after it; built
    // earlier it would hold only nulls. Index 0 is the selected month and index 11 is eleven
    // months later.
    panes = new StackPane[]{pane1, pane2, pane3, pane4, pane5, pane6, pane7, pane8, pane9, pane10,
        pane11,
        pane12};
  }

  private void loadFxml() {
    UiInitializer.loadFxmlResource(this, getSceneFile());
  }

  /**
   * The scene file for the {@link CalendarRow}.
   *
   * @return the file location (and name) within the resources
   */
  protected String getSceneFile() {
    return "fxml/calendar/calendarRow.fxml";
  }

  @Override
  public void initialize(final URL location, final ResourceBundle resources) {
    lblInstanceName.setText("");
    lblInstanceProperty1.setText("");
    lblInstanceProperty2.setText("");
    lblInstanceProperty3.setText("");
  }

  /**
   * Sets the CSS style class for this row.
   *
   * @param styleClass .
   */
  public final void setStyleClass(final String styleClass) {
    // Clearing first leaves exactly one style class on the instance pane, so calling this again
    // replaces the previous class.
    instancePane.getStyleClass().clear();
    instancePane.getStyleClass().add(styleClass);
  }

  /**
   * Fills the labels and indicators right away; with a null instance nothing is changed and the
   * previous content stays visible.
   */
  public final void setInstance(final MaintainedInstance instance) {
    this.instance = instance;
    fillDetails();
  }

  /**
   * Fills this row with the details of {@link #instance}.
   */
  protected void fillDetails() {
    if (getInstance() != null) {
      lblInstanceName.setText(getInstance().getInstanceName());

      MaintenancePlan maintenancePlan = getInstance().getMaintenancePlan();
      lblInstanceProperty1
          .setText(ExtendedStringUtils.convertLocalDate(maintenancePlan.getPlantStartDate()));
      lblInstanceProperty2
          .setText(ExtendedStringUtils.convertLocalDate(maintenancePlan.getNextServiceDate()));

      VisitType nextVisitType = maintenancePlan.getNextVisitType();
      if (!Utils.isTranslationEmpty(nextVisitType)) {
        lblInstanceProperty3.setText(nextVisitType.getName());
      } else {
        lblInstanceProperty3.setText("");
      }
      fillVisits();

    }
  }

  /**
   * Refreshes the visits of this {@link CalendarRow} after the selected month changed.
   */
  public void scrollMonth() {
    fillVisits();


  }

  /**
   * Fills all the visits that fall within the twelve visible months.
   */
  protected void fillVisits() {

    // The visible window is twelve months: the selected month and the eleven after it. For
    // example, if the selected month is November, the window ends with October of the next year.
    if (getInstance() != null) {
      YearMonth selectedMonth = parent.getSelectedMonth();
      YearMonth maxMonth = selectedMonth.plusMonths(11);

      MaintenancePlan maintenancePlan = getInstance().getMaintenancePlan();

      // Removes all previously added components that are not in range anymore
      Iterator<VisitIndicator> iterator = indicators.iterator();
      // The iterator is needed to drop entries while looping. remove() detaches the node from its
      // pane, and iterator.remove() forgets it, so it can no longer be reused.
      while (iterator.hasNext()) {
        VisitIndicator indicator = iterator.next();
        YearMonth indicatorMonth = indicator.getVisitMonth();
        if (selectedMonth.isAfter(indicatorMonth) || maxMonth.isBefore(indicatorMonth)) {
          indicator.remove();
          iterator.remove();
        }
      }

      for (VisitModel visit : maintenancePlan.getVisits()) {
        LocalDate visitDate = visit.getVisitDate();
        YearMonth visitMonth = YearMonth.from(visitDate);
        // Ignores all visits that are not in range
        if (selectedMonth.isAfter(visitMonth) || maxMonth.isBefore(visitMonth)) {
          continue;
        }
        boolean found = false;
        // Only visits in the selected month use the date-dependent shapes; all later months use
        // the right shape shifted by margins.
        boolean firstFlag = selectedMonth.equals(visitMonth);

        // An existing indicator is matched by month only, not by visit, so it is reused for any
        // visit of the same month instead of creating a duplicate.
        for (VisitIndicator indicator : indicators) {
          YearMonth indicatorMonth = indicator.getVisitMonth();

          if (visitMonth.compareTo(indicatorMonth) == 0) {
            found = true;

            // This visit is in the current scroll window and is already left as added component
            StackPane parentPane = panes[getPaneIndex(selectedMonth.getMonthValue(),
                visitMonth.getMonthValue())];
            addVisitIndicator(parentPane, indicator);
            // scrollTo reattaches the indicator and recomputes its style only when its first-month
            // flag changed.
            indicator.scrollTo(parentPane, firstFlag);
          }
        }
        if (!found) {
          boolean emphasizedFlag = parent.getEmphasizedFlag(visit.getVisitType());
          VisitIndicator indicator = createVisitIndicator(
              firstFlag,
              emphasizedFlag,
              visit);
          StackPane parentPane = panes[getPaneIndex(selectedMonth.getMonthValue(),
              visitMonth.getMonthValue())];
          addVisitIndicator(parentPane, indicator);

          // The indicator is recorded so that later scrolls can move it or drop it when its month
          // leaves the window.
          indicators.add(indicator);
        }
      }

      // mark months within the contract start and end date
      if (getInstance().getContractStartDate() == null
          || getInstance().getContractEndDate() == null) {
        return;
      }
      YearMonth startMonth = YearMonth.from(getInstance().getContractStartDate());
      YearMonth endMonth = YearMonth.from(getInstance().getContractEndDate());
      // Months from two months before the contract end through the end month are drawn red. For
      // example, with an end in June, April to June are red.
      YearMonth warnMonth = YearMonth.from(getInstance().getContractEndDate().minusMonths(2));

      for (int i = 0; i < 12; i++) {
        StackPane pane = panes[i];
        YearMonth currMonth = selectedMonth.plusMonths(i);
        if (currMonth.isBefore(startMonth) || currMonth.isAfter(endMonth)) {
          // Months outside the contract get a thin line of 1.0; months inside get 2.0.
          markLengthIndicator(pane, Color.web("0x999999"), 1.0);
        } else if (currMonth.isBefore(warnMonth)) {
          markLengthIndicator(pane, Color.web("0x00a6ff"), 2.0);
        } else {
          markLengthIndicator(pane, Color.RED, 2.0);
        }
      }

    }


  }

  /**
   * Creates one VisitIndicator with the builder.
   *
   * @param firstFlag whether the visit lies in the first visible month
   * @param isEmphasized whether the indicator is shown emphasized
   * @param visit is the VisitModel in the VisitIndicator
   * @return one Indicator
   */
  protected VisitIndicator createVisitIndicator(boolean firstFlag, boolean isEmphasized,
      VisitModel visit) {
    return VisitIndicatorBuilder.create()
        .withReadOnly(parent.isReadOnly())
        .withFirstFlag(firstFlag)
        .withEmphasized(isEmphasized)
        .withOnClickAction(parent.getVisitIndicatorClickHandler())
        .withVisit(visit)
        .build();
  }

  /**
   * Both arguments are month numbers from 1 to 12. A visit month earlier in the year than the
   * selected month belongs to the next year. For example, selected 11 and visit 2 gives 2 + 12 -
   * 11 = 3, and selected 11 with visit 11 gives 0.
   */
  protected int getPaneIndex(int selMonth, int visitMonth) {
    int visMonth = visitMonth;
    if (visMonth < selMonth) {
      visMonth = visMonth + 12;
    }
    return visMonth - selMonth;
  }

  /**
   * Adds the given indicator to the given pane.<br>
   * Actually removes the first {@link VisitIndicator} found in the {@code StackPane} before adding
   * the new one.
   *
   * @param pane .
   * @param indicator .
   */
  protected void addVisitIndicator(final StackPane pane, final VisitIndicator indicator) {
    // Only the first VisitIndicator is removed, so a pane holds one indicator at a time. Other
    // children, such as the month line, stay in place.
    Iterator<Node> iterator = pane.getChildren().iterator();
    while (iterator.hasNext()) {
      Node node = iterator.next();
      if (node instanceof VisitIndicator) {
        iterator.remove();
        break;
      }
    }
    pane.getChildren().add(indicator);
  }

  /**
   * Restyles every Line in the pane; a pane without a Line is left unchanged.
   */
  protected void markLengthIndicator(final StackPane pane, final Color color,
      final double strokeWitdh) {
    for (Node node : pane.getChildren()) {
      if (node instanceof Line) {
        Line line = (Line) node;
        line.setStroke(color);
        line.setStrokeWidth(strokeWitdh);
      }
    }
  }

  public final MaintainedInstance getInstance() {
    return instance;
  }
}
