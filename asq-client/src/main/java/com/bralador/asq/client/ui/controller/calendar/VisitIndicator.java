package com.bralador.asq.client.ui.controller.calendar;

import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;

import java.time.LocalDate;
import java.time.YearMonth;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.StackPane;

/**
 * The visit indicators shown in the {@link CalendarPane}.
 *
 */
public class VisitIndicator extends StackPane {

  private VisitModel visit;

  private final Label lblCaption;

  private final StackPane shapePane;

  private final BooleanProperty readOnly = new SimpleBooleanProperty(this, "readOnly", false);
  private final BooleanProperty emphasized = new SimpleBooleanProperty(this, "emphasized", false);
  private final BooleanProperty first = new SimpleBooleanProperty(this, "first", false);
  

  /**
   * Creates a new, empty VisitIndicator.
   *
   */
  public VisitIndicator() {
    // The indicator starts with no children; the shape and caption are added only once a visit
    // with a date is set.
    super();
    this.lblCaption = new Label();
    this.shapePane = new StackPane();
    getStyleClass().add("calendar-pane-visit");
  }

  public final BooleanProperty readOnlyProperty() {
    return readOnly;
  }

  public final void setReadOnly(Boolean readOnly) {
    this.readOnly.setValue(readOnly);
  }
  
  public final Boolean isReadOnly() {
    return readOnly.getValue();
  }

  /**
   * Set the first and emphasized flags before calling this, because fillDetails picks the shape
   * style from them at this point.
   */
  public final void setVisit(VisitModel visit) {
    this.visit = visit;
    fillDetails();
  }

  /**
   * Fills each detail of the visit in this indicator.
   */
  private void fillDetails() {
    if (visit != null) {
      if (!Utils.isTranslationEmpty(visit.getVisitType())) {
        lblCaption.setText(prepareIndicatorName());
      }

      LocalDate visitDate = visit.getVisitDate();
      // Without a date there is no tooltip, no style and no children, so the indicator shows
      // nothing.
      if (visitDate != null) {
        lblCaption.setTooltip(new Tooltip(ExtendedStringUtils.convertLocalDate(visitDate)));

        setIndicatorStyle(visitDate);

        // The shape goes first so that the caption is drawn on top of it within the StackPane.
        getChildren().addAll(shapePane, lblCaption);
      }
    }
  }

  /**
   * Subclasses override this to change the caption text.
   */
  protected String prepareIndicatorName() {
    return visit.getVisitType().getName();
  }

  /**
   * Returns {@link #visit}.
   *
   * @return {@link #visit}
   */
  public final VisitModel getVisit() {
    return visit;
  }

  /**
   * Returns the visit-date within {@link #visit} or null.
   *
   * @return the visit-date or null
   */
  public final LocalDate getVisitDate() {
    if (visit != null) {
      return visit.getVisitDate();
    }
    return null;
  }

  /**
   * Returns the visit-month within {@link #visit} or null.
   *
   * @return the visit-month or null
   */
  public final YearMonth getVisitMonth() {
    if (visit != null && visit.getVisitDate() != null) {
      return YearMonth.from(visit.getVisitDate());
    }
    return null;
  }

  /**
   * Removes this visit indicator from its parent.
   */
  public final void remove() {
    if (getParent() != null) {
      // The parent is assumed to be a StackPane, which holds for the month panes of CalendarRow.
      StackPane pane = (StackPane) getParent();
      pane.getChildren().remove(this);
    }
  }

  /**
   * Moves this visit indicator to a new parent.
   *
   * @param pane .
   * @param firstFlag .
   */
  public final void scrollTo(final StackPane pane, final Boolean firstFlag) {
    // The indicator is removed before being added so that it never sits in two child lists.
    remove();
    if (!first.getValue().equals(firstFlag)) {
      first.setValue(firstFlag);
      refreshStyle();
    }
    pane.getChildren().add(this);
  }

  /**
   * Returns {@link #emphasized}.
   *
   * @return {@link #emphasized}
   */
  public final BooleanProperty emphasizedProperty() {
    return emphasized;
  }

  /**
   * Sets {@link #emphasized}.
   *
   * @param emphasized TRUE if this indicator uses the dark shape
   */
  public final void setEmphasized(Boolean emphasized) {
    this.emphasized.setValue(emphasized);
  }
  
  /**
   * Returns {@link #emphasized}.
   *
   * @return {@link #emphasized}
   */
  public final Boolean isEmphasized() {
    return emphasized.getValue();
  }

  /**
   * Returns {@link #first}.
   *
   * @return {@link #first}
   */
  public final BooleanProperty firstProperty() {
    return first;
  }

  /**
   * Sets {@link #first}.
   *
   * @param first TRUE if this indicator is in the first visible month
   */
  public final void setFirst(Boolean first) {
    this.first.setValue(first);
  }
  
  /**
   * Returns {@link #first}.
   *
   * @return {@link #first}
   */
  public final Boolean isFirst() {
    return first.getValue();
  }

  /**
   * Refreshes the style.
   *
   * @see #setIndicatorStyle(LocalDate)
   */
  public final void refreshStyle() {
    // Requires a visit to have been set.
    LocalDate visitDate = visit.getVisitDate();
    if (visitDate != null) {
      setIndicatorStyle(visitDate);
    }
  }

  /**
   * Sets the {@link #shapePane CSS style} of this indicator.<br>
   * The style depends on the given date and the {@link #first} and {@link #emphasized} flags.
   *
   * @param visitDate .
   */
  private void setIndicatorStyle(final LocalDate visitDate) {
    // Days are bucketed as 1–10, 11–20 and 21 or later. In the first month the bucket chooses the
    // shape class; in later months the right shape is shifted by margins instead. For example, day
    // 5 is shifted by -40, day 15 by -20, and day 25 is not shifted.
    int dayOfMonth = visitDate.getDayOfMonth();
    shapePane.getStyleClass().clear();
    if (first.get()) {
      if (emphasized.get()) {
        if (dayOfMonth <= 10) {
          shapePane.getStyleClass().add("calendar-pane-visit-left-dark-shape");
        }
        if ((dayOfMonth <= 20) && (dayOfMonth > 10)) {
          shapePane.getStyleClass().add("calendar-pane-visit-center-dark-shape");
        }
        if (dayOfMonth > 20) {
          shapePane.getStyleClass().add("calendar-pane-visit-right-dark-shape");
        }
      } else {
        if (dayOfMonth <= 10) {
          shapePane.getStyleClass().add("calendar-pane-visit-left-shape");
        }
        if ((dayOfMonth <= 20) && (dayOfMonth > 10)) {
          shapePane.getStyleClass().add("calendar-pane-visit-center-shape");
        }
        if (dayOfMonth > 20) {
          shapePane.getStyleClass().add("calendar-pane-visit-right-shape");
        }
      }
      // Margins are reset here because a reused indicator may still carry an offset from a later
      // month.
      StackPane.setMargin(shapePane, new Insets(0d, 0d, 0d, 0d));
      StackPane.setMargin(lblCaption, new Insets(0d, 0d, 0d, 0d));
    } else {
      if (emphasized.get()) {
        shapePane.getStyleClass().add("calendar-pane-visit-right-dark-shape");
      } else {
        shapePane.getStyleClass().add("calendar-pane-visit-right-shape");
      }
      if (dayOfMonth <= 10) {
        StackPane.setMargin(shapePane, new Insets(0d, 40d, 0d, -40d));
        StackPane.setMargin(lblCaption, new Insets(0d, 40d, 0d, -40d));
      }
      if ((dayOfMonth <= 20) && (dayOfMonth > 10)) {
        StackPane.setMargin(shapePane, new Insets(0d, 20d, 0d, -20d));
        StackPane.setMargin(lblCaption, new Insets(0d, 20d, 0d, -20d));
      }
      if (dayOfMonth > 20) {
        StackPane.setMargin(shapePane, new Insets(0d, 0d, 0d, 0d));
        StackPane.setMargin(lblCaption, new Insets(0d, 0d, 0d, 0d));
      }
    }
  }
}
