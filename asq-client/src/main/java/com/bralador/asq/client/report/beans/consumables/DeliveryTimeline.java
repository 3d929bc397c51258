/*
 * Collects delivery and visit dates into one bucket per calendar year, keyed by the year number. A
 * bucket is created the first time a date from its year is added, so years without dates never
 * appear. getYears returns the buckets ordered by year.
 */
package com.bralador.asq.client.report.beans.consumables;

import java.time.LocalDate;
import java.time.Year;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeliveryTimeline {

	private final Map<Integer, TimelineYearField> years = new HashMap<>();
	
	public void addDeliveryDate(LocalDate date) {
		TimelineYearField year = getYearField(date);
		year.getDeliveries().add(date);
	}
	
	public void addVisitDate(LocalDate date) {
		TimelineYearField year = getYearField(date);
		year.getVisits().add(date);
	}
	
	/**
	 * Lazily creates the year bucket and stores it so that later dates of the same year reuse it.
	 */
	private TimelineYearField getYearField(LocalDate date) {
		TimelineYearField result = years.get(date.getYear());
		if (result == null) {
			result = new TimelineYearField();
			result.setYear(Year.from(date));
			years.put(date.getYear(), result);
		}
		return result;
	}
	
	public List<TimelineYearField> getYears() {
		List<TimelineYearField> result = new ArrayList<>(years.values());
		// The names are four-digit "yyyy" strings, so sorting them as text gives chronological
		// order (for example "2023" before "2024").
		Collections.sort(result, (o1, o2) -> o1.getName().compareTo(o2.getName()));
		return result;
	}
	
}
