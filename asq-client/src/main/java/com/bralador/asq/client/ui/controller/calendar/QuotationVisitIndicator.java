package com.bralador.asq.client.ui.controller.calendar;

import com.bralador.asq.client.util.CalendarHelper;

/**
 * The {@link CalendarPane} {@link VisitIndicator} for quotations. Its caption is the frequency
 * unit name of the visit type.
 */
public class QuotationVisitIndicator extends VisitIndicator{

  /**
   * Called only when the visit type's translation is not empty, so the visit type is present here.
   */
  @Override
  protected String prepareIndicatorName() {
    return CalendarHelper.getInstance().getFrequencyUnitName(getVisit().getVisitType());
  }
}
