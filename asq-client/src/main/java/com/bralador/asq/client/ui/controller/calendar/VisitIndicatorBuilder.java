package com.bralador.asq.client.ui.controller.calendar;

import com.bralador.asq.client.model.VisitModel;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.layout.StackPane;

/**
 * A builder for {@link VisitIndicator}s.
 *
 */
public class VisitIndicatorBuilder {

  /**
   * The indicator to be build.
   */
  private VisitIndicator control;

  /**
   * The particular visit that is represented by the built indicator.
   */
  private VisitModel visit;

  /**
   * Whether the built indicator is read-only.
   */
  private Boolean readOnly;

  /**
   * Whether the built indicator is emphasized.
   */
  private Boolean emphasized;

  /**
   * Whether the built indicator lies in the first visible month.
   */
  private Boolean first;

  /**
   * An action to be performed when this {@link VisitIndicator indicator} was clicked.
   */
  private EventHandler<Event> onClickAction;

  /** Which implementation to create at the end. */
  private Class variant;

  /**
   * Unless overridden, the flags default to false and the plain VisitIndicator is built.
   */
  public VisitIndicatorBuilder() {
    readOnly = false;
    emphasized = false;
    first = false;
    variant = VisitIndicator.class;
  }

  /**
   * Creates a new {@link VisitIndicatorBuilder}.
   *
   * @return the new {@link VisitIndicatorBuilder}.
   */
  public static VisitIndicatorBuilder create() {
    return new VisitIndicatorBuilder();
  }

  /**
   * Adjusts the {@link #visit} of this builder.
   *
   * @param visit .
   */
  public VisitIndicatorBuilder withVisit(final VisitModel visit) {
    this.visit = visit;
    return this;
  }

  /**
   * Adjusts the {@link #readOnly} mode of this builder.
   *
   * @param readOnly .
   */
  public VisitIndicatorBuilder withReadOnly(final Boolean readOnly) {
    this.readOnly = readOnly;
    return this;
  }

  /**
   * Adjusts the {@link #first} flag of this builder.
   *
   * @param first .
   */
  public VisitIndicatorBuilder withFirstFlag(final Boolean first) {
    this.first = first;
    return this;
  }

  /**
   * Adjusts the {@link #emphasized} flag of this builder.
   *
   * @param emphasized .
   */
  public VisitIndicatorBuilder withEmphasized(final Boolean emphasized) {
    this.emphasized = emphasized;
    return this;
  }

  /**
   * Adjusts the {@link #onClickAction} of this builder.
   *
   * @param value .
   */
  public VisitIndicatorBuilder withOnClickAction(final EventHandler<Event> value) {
    this.onClickAction = value;
    return this;
  }

  /**
   * Only QuotationVisitIndicator is recognised by build(); any other class yields a plain
   * VisitIndicator.
   */
  public VisitIndicatorBuilder withVariant(Class variant) {
    this.variant = variant;
    return this;
  }

  /**
   * Creates a {@link VisitIndicator} from this builder.<br>
   * The control is aligned center-left within its pane.
   *
   * @return the new visit indicator
   */
  public VisitIndicator build() {
    // The check compares the class by identity, so subclasses of QuotationVisitIndicator are not
    // matched.
    if (variant == QuotationVisitIndicator.class) {
      control = new QuotationVisitIndicator();
    }
    else {
      control = new VisitIndicator();
    }

    // This is a StackPane layout constraint on the control, so it takes effect once the control is
    // added to a month pane.
    StackPane.setAlignment(control, Pos.CENTER_LEFT);
    
    control.setReadOnly(readOnly);
    control.setFirst(first);
    control.setEmphasized(emphasized);
    control.setOnMouseClicked(onClickAction);
    // setVisit must come last, because it computes the style from the first and emphasized flags
    // set above.
    control.setVisit(visit);

    return control;
  }

}
