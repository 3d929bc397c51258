/*
 * Models one dated span of a contract, flagged active or not, with its length in hours, days,
 * weeks and months computed once from start and end. Only merge changes a span: it takes a later
 * span's end and recomputes every length, so the stored lengths stay in step with the dates.
 * Equality, hashing and ordering use start alone.
 */
package com.bralador.asq.client.model.milking.seasonal;

import com.bralador.asq.utils.TemporalUtils;

import java.time.LocalDate;
import java.util.Objects;

public class SeasonalMilkingPeriod implements Comparable<SeasonalMilkingPeriod> {

	private final LocalDate start;
	/**
	 * Not final because merge moves it forward; start and active stay fixed.
	 */
	private LocalDate end;
	private final boolean active;

	private int lenghtInHours;
	private int lenghtInDays;
	private int lenghtInWeeks;
	private int lenghtInMonths;

	public SeasonalMilkingPeriod(LocalDate start, LocalDate end, boolean active) {
		this.start = start;
		this.end = end;
		this.active = active;

		this.lenghtInHours = TemporalUtils.hoursBetween(start, end);
		this.lenghtInDays = TemporalUtils.daysBetween(start, end);
		this.lenghtInWeeks = TemporalUtils.weeksBetween(start, end, true);
		this.lenghtInMonths = TemporalUtils.monthsBetween(start, end, true);
	}

	public LocalDate getStart() {
		return start;
	}

	public LocalDate getEnd() {
		return end;
	}

	public boolean isActive() {
		return active;
	}

	public int getLenghtInHours() {
		return lenghtInHours;
	}

	public int getLenghtInDays() {
		return lenghtInDays;
	}

	public int getLenghtInWeeks() {
		return lenghtInWeeks;
	}

	public int getLenghtInMonths() {
		return lenghtInMonths;
	}

	/**
	 * Callers pass the period that directly follows this one; its active flag is not read.
	 */
	public void merge(SeasonalMilkingPeriod nextPeriod) {
		this.end = nextPeriod.end;

		this.lenghtInDays = TemporalUtils.daysBetween(start, end);
		this.lenghtInHours = TemporalUtils.hoursBetween(start, end);
		this.lenghtInWeeks = TemporalUtils.weeksBetween(start, end, true);
		this.lenghtInMonths = TemporalUtils.monthsBetween(start, end, true);
	}

	@Override
	public int hashCode() {
		int hash = 3;
		hash = 43 * hash + Objects.hashCode(this.start);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SeasonalMilkingPeriod other = (SeasonalMilkingPeriod) obj;
		// Periods with the same start are equal even when end or active differ, matching hashCode
		// and compareTo.
		return Objects.equals(this.start, other.start);
	}

	@Override
	public int compareTo(SeasonalMilkingPeriod o) {
		// Sorting orders periods by start alone, so a merge pass can compare each period with its
		// predecessor.
		return this.start.compareTo(o.start);
	}

	@Override
	public String toString() {
		return "SeasonalMilkingPeriod{" + "start=" + start + ", end=" + end + ", active=" + active + ", lenghtInHours=" + lenghtInHours + ", lenghtInDays=" + lenghtInDays + ", lenghtInWeeks=" + lenghtInWeeks + ", lenghtInMonths=" + lenghtInMonths + '}';
	}

}
