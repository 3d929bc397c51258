/*
 * Fills one calendar row for an advisory service instance. fillDetails writes the name, first
 * visit date, interval and next visit date into the row's labels, using "--" for a missing date,
 * and then calls fillVisits. fillVisits works on the twelve months that start at the pane's
 * selected month. It drops indicators that fall outside that window, reuses or creates one
 * indicator per visited month, and then marks each month pane by where it lies against the
 * contract period.
 */
package com.bralador.asq.client.ui.controller.calendar;

import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.milking.AdvisoryServiceInstance;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.utils.CollectionUtils;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Iterator;

import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

public class AdvisoryServicesCalendarRow extends CalendarRow {

  /**
   * Line widths passed to markLengthIndicator: thin for months outside the contract period, thick
   * for months inside it.
   */
  private static final double LINE_THIN = 1;
  private static final double LINE_THICK = 2;

  // No date
  private static final String NO_DATE_STRING = "--";

  public AdvisoryServicesCalendarRow(CalendarPane parent) {
    super(parent);
  }

  @Override
  protected void fillDetails() {
    if (getInstance() != null) {
      lblInstanceName.setText(getInstance().getInstanceName());

      // Only an AdvisoryServiceInstance fills the date and interval columns; any other instance
      // type gets just its name and its visit indicators.
      if (getInstance() instanceof AdvisoryServiceInstance) {
        AdvisoryServiceInstance instance = (AdvisoryServiceInstance) getInstance();
        if (CollectionUtils.isEmpty(instance.getVisits())) {
          lblInstanceProperty1.setText(NO_DATE_STRING);
        } else {
          lblInstanceProperty1.setText(ExtendedStringUtils.convertLocalDate(instance.getFirstVisitDate()));
        }
        lblInstanceProperty2.setText(instance.getInterval());
        LocalDate nextVisitDate = instance.getNextVisitDate();
        if (nextVisitDate == null) {
          lblInstanceProperty3.setText(NO_DATE_STRING);
        } else {
          lblInstanceProperty3.setText(ExtendedStringUtils.convertLocalDate(nextVisitDate));
        }
      }
      fillVisits();
    }

  }

  @Override
  protected void fillVisits() {
    if (getInstance() != null) {

      YearMonth selectedMonth = parent.getSelectedMonth();
      // The window includes both ends. If the selected month is month 3, maxMonth is month 2 of
      // the next year, which gives twelve months, one per pane.
      YearMonth maxMonth = selectedMonth.plusMonths(11);

      // remove visits non displayable
      Iterator<VisitIndicator> iterator = indicators.iterator();
      while (iterator.hasNext()) {
        VisitIndicator indicator = iterator.next();
        YearMonth indicatorMonth = indicator.getVisitMonth();
        // Indicators outside the window are detached and dropped from the list, so the month
        // search below only finds indicators for visible months.
        if (selectedMonth.isAfter(indicatorMonth) || maxMonth.isBefore(indicatorMonth)) {
          indicator.remove();
          iterator.remove();
        }
      }
      // get last visit
      VisitModel lastVisit = null;
      YearMonth lastVisitYearMonth = null;
      // add visits
      for (VisitModel visit : getInstance().getVisits()) {
        LocalDate visitDate = visit.getVisitDate();
        YearMonth visitMonth = YearMonth.from(visitDate);
        // Only a strictly later month replaces the candidate, so among visits in the latest month
        // the first one listed wins. This runs before the window check, so the latest visit is
        // found even when it is off screen.
        if (lastVisitYearMonth == null || lastVisitYearMonth.isBefore(visitMonth)) {
          lastVisitYearMonth = visitMonth;
          lastVisit = visit;
        }
        if (selectedMonth.isAfter(visitMonth) || maxMonth.isBefore(visitMonth)) {
          continue;
        }
        boolean found = false;
        boolean firstFlag = selectedMonth.equals(visitMonth);
        for (VisitIndicator indicator : indicators) {
          YearMonth indicatorMonth = indicator.getVisitMonth();
          // An indicator already held for this month is moved into the month's current pane. New
          // indicators are added to the list, so a second visit in the same month reuses the first
          // visit's indicator instead of creating another.
          if (visitMonth.compareTo(indicatorMonth) == 0) {
            found = true;
            StackPane parentPane = panes[getPaneIndex(selectedMonth.getMonthValue(), visitMonth.getMonthValue())];
            addVisitIndicator(parentPane, indicator);
            indicator.scrollTo(parentPane, firstFlag);
          }
        }
        if (!found) {
          boolean emphasizedFlag = parent.getEmphasizedFlag(visit.getVisitType());
          // create new visit
          VisitIndicator indicator = VisitIndicatorBuilder.create()
                                                          .withReadOnly(parent.isReadOnly())
                                                          .withFirstFlag(firstFlag)
                                                          .withEmphasized(emphasizedFlag)
                                                          .withOnClickAction(parent.getVisitIndicatorClickHandler())
                                                          .withVisit(visit)
                                                          .build();
          StackPane parentPane = panes[getPaneIndex(selectedMonth.getMonthValue(), visitMonth.getMonthValue())];
          addVisitIndicator(parentPane, indicator);
          indicators.add(indicator);
        }
      }

      // print validity length
      if (getInstance().getContractStartDate() != null && getInstance().getContractEndDate() != null) {
        // one time visit
        boolean oneTimeVisit = lastVisit != null && lastVisit.getVisitType().getVisitFrequencyUnitId() == null;
        YearMonth startMonth = YearMonth.from(getInstance().getContractStartDate());
        YearMonth endMonth = oneTimeVisit ? lastVisitYearMonth
                                          : YearMonth.from(getInstance().getContractEndDate());
        // For a recurring contract that ends in month 6, warnMonth is month 4. Months up to 3 are
        // blue, months 4 to 6 red, and later months grey.
        YearMonth warnMonth = YearMonth.from(getInstance().getContractEndDate().minusMonths(2));
        for (int i = 0; i < 12; i++) {
          StackPane pane = panes[i];
          YearMonth currMonth = selectedMonth.plusMonths(i);

          if (currMonth.isBefore(startMonth) || currMonth.isAfter(endMonth)) {
            markLengthIndicator(pane, Color.web("0x999999"), LINE_THIN);
          } else if (lastVisit != null && lastVisitYearMonth != null) {
            if (oneTimeVisit && currMonth.equals(lastVisitYearMonth)) {
              // month of the one time visit
              markLengthIndicator(pane, Color.RED, LINE_THICK);
            } else if (currMonth.isBefore(warnMonth)) {
              // before two months before end of contract
              markLengthIndicator(pane, Color.web("0x00a6ff"), LINE_THICK);
            } else {
              markLengthIndicator(pane, Color.RED, LINE_THICK);
            }
          }
        }
      }
    }
  }

}
