package com.bralador.asq.client.report.beans.consumables;

import com.bralador.asq.utils.TemporalUtils;

import java.time.LocalDate;
import java.time.Month;
import java.time.MonthDay;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimelineYearField {

	/**
	 * Filler for an unpaired dot; it lies before getMinDate() for every year after 2000, so such a
	 * dot falls outside the chart.
	 */
	private static final LocalDate SOME_DATE_IN_THE_PAST = LocalDate.of(2000, Month.JANUARY, 1);
	private static final MonthDay DECEMBER_15 = MonthDay.of(Month.DECEMBER, 15);
	private static final MonthDay JANUARY_15 = MonthDay.of(Month.JANUARY, 15);
	
	private final List<LocalDate> deliveries = new ArrayList<>();
	private final List<LocalDate> visits = new ArrayList<>();
	private final List<TimelineDateField> chartDots = new ArrayList<>();
	private Year year;

	/**
	 * Rebuilt on every call from the current dates; the returned list is the internal one and is
	 * cleared on the next call.
	 */
	public List<TimelineDateField> getChartDots() {
		prepareList();
		return chartDots;
	}

	// Pairs deliveries and visits by index; a missing partner is filled with a date outside the chart range.
	private void prepareList() {
		chartDots.clear();
		// Pairing follows insertion order, not date: 3 deliveries and 1 visit give 3 dots, the
		// last two with the filler visit date.
		if (deliveries.size() > visits.size()) {
			for (int i = 0; i < visits.size(); i++) {
				chartDots.add(new TimelineDateField(TemporalUtils.asDate(deliveries.get(i)), TemporalUtils.asDate(visits.get(i))));
			}
			for (int i = visits.size(); i < deliveries.size(); i++) {
				chartDots.add(new TimelineDateField(TemporalUtils.asDate(deliveries.get(i)), TemporalUtils.asDate(SOME_DATE_IN_THE_PAST)));
			}
		} else {
			for (int i = 0; i < deliveries.size(); i++) {
				chartDots.add(new TimelineDateField(TemporalUtils.asDate(deliveries.get(i)), TemporalUtils.asDate(visits.get(i))));
			}
			for (int i = deliveries.size(); i < visits.size(); i++) {
				chartDots.add(new TimelineDateField(TemporalUtils.asDate(SOME_DATE_IN_THE_PAST), TemporalUtils.asDate(visits.get(i))));
			}
		}
	}

	public Year getYear() {
		return year;
	}

	public void setYear(Year year) {
		this.year = year;
	}

	/**
	 * Requires setYear first; a null year throws here.
	 */
	public String getName() {
		return year.format(DateTimeFormatter.ofPattern("yyyy"));
	}
	
	/**
	 * For year Y the chart runs from December 15 of Y-1 to January 15 of Y+1.
	 */
	public Date getMinDate() {
		// A little bit of padding (from December 15 of the previous year) is added to the beginning of the year.
		return TemporalUtils.asDate(year.minusYears(1).atMonthDay(DECEMBER_15));
	}
	
	public Date getMaxDate() {
		// A little bit of padding of 15 days is added to the end of the year.
		return TemporalUtils.asDate(year.plusYears(1).atMonthDay(JANUARY_15));
	}

	public List<LocalDate> getDeliveries() {
		return deliveries;
	}

	public List<LocalDate> getVisits() {
		return visits;
	}

}
