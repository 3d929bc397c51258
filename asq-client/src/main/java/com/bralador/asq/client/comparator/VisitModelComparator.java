/*
 * Sorts visits by a chain of keys: pump running hours, compressor running hours, the reduced-test
 * flag, the full-test flag, visit id, visit date, labor time and then notes. Each key is checked
 * only while all earlier keys tie. For the nullable keys, a null value comes before a non-null
 * one. The two test flags work the other way round, putting visits with the flag set first. Visits
 * that match on all eight keys compare equal.
 */
package com.bralador.asq.client.comparator;

import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.utils.ObjectUtils;

import java.io.Serializable;
import java.util.Comparator;

public class VisitModelComparator implements Comparator<VisitModel>, Serializable {

	private static final long serialVersionUID = 6044802125123382518L;

	@Override
	public int compare(VisitModel o1, VisitModel o2) {
		// A null visit sorts before a non-null one.
		if (ObjectUtils.allAreNull(o1, o2)) {
			return 0;
		} else if (o1 == null && o2 != null) {
			return -1;
		} else if (o1 != null && o2 == null) {
			return 1;
		}

		int result = 0;
		
		// Pump running hours are the main key. Compressor hours are checked only when the pump
		// hours tie.
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getActualPumpRunningHours(), o2.getActualPumpRunningHours())) {			
			if (o1.getActualPumpRunningHours() == null && o2.getActualPumpRunningHours() != null) {
				result = -1;
			} else if (o1.getActualPumpRunningHours() != null && o2.getActualPumpRunningHours() == null) {
				result = 1;
			} else {
				result = o1.getActualPumpRunningHours().compareTo(o2.getActualPumpRunningHours());
			}
		}
		
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getActualCompressorRunningHours(), o2.getActualCompressorRunningHours())) {
			if (o1.getActualCompressorRunningHours() == null && o2.getActualCompressorRunningHours() != null) {
				result = -1;
			} else if (o1.getActualCompressorRunningHours() != null && o2.getActualCompressorRunningHours() == null) {
				result = 1;
			} else {
				result = o1.getActualCompressorRunningHours().compareTo(o2.getActualCompressorRunningHours());
			}
		}
		
		if (result == 0 && o1 != null && o2 != null) {
			// Unlike Boolean.compare, a set flag sorts first. For example, o1 reduced=true and o2
			// reduced=false gives -1, so o1 comes first.
			result = o1.isReducedTest() == o2.isReducedTest() ? 0 : o2.isReducedTest() ? 1 : -1;
		}
		
		if (result == 0 && o1 != null && o2 != null) {
			// Same rule for the full-test flag: full-test visits come before the others.
			result = o1.isFullTest() == o2.isFullTest() ? 0 : o2.isFullTest() ? 1 : -1;
		}
		
		// Visit id, date and labor time break any ties left after the hours and test flags.
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getVisitId(), o2.getVisitId())) {
			if (o1.getVisitId() == null && o2.getVisitId() != null) {
				result = -1;
			} else if (o1.getVisitId() != null && o2.getVisitId() == null) {
				result = 1;
			} else {
				result = o1.getVisitId().compareTo(o2.getVisitId());
			}
		}
		
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getVisitDate(), o2.getVisitDate())) {
			if (o1.getVisitDate() == null && o2.getVisitDate() != null) {
				result = -1;
			} else if (o1.getVisitDate() != null && o2.getVisitDate() == null) {
				result = 1;
			} else {
				result = o1.getVisitDate().compareTo(o2.getVisitDate());
			}
		}
		
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getVisitLaborTime(), o2.getVisitLaborTime())) {
			if (o1.getVisitLaborTime() == null && o2.getVisitLaborTime() != null) {
				result = -1;
			} else if (o1.getVisitLaborTime() != null && o2.getVisitLaborTime() == null) {
				result = 1;
			} else {
				result = o1.getVisitLaborTime().compareTo(o2.getVisitLaborTime());
			}
		}
		
		// Notes are the last key, compared with the notes type's own compareTo.
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getNotes(), o2.getNotes())) {
			if (o1.getNotes() == null && o2.getNotes() != null) {
				result = -1;
			} else if (o1.getNotes() != null && o2.getNotes() == null) {
				result = 1;
			} else {
				result = o1.getNotes().compareTo(o2.getNotes());
			}
		}

		return result;
	}

}
