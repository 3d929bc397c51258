/*
 * Orders milking quotations by a fixed chain of numeric quotation parameters, and a later
 * parameter is consulted only when all earlier ones tie. A null quotation sorts before a non-null
 * one, and compareParameter applies the same nulls-first rule to a missing parameter value before
 * using BigDecimal.compareTo.
 */
package com.bralador.asq.client.comparator;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.utils.ObjectUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Comparator;

/**
 * Comparator class that is to be used as the dominant(first) sorting criteria in sorting milking quotations.
 */
public class WhicheverComesFirstComparator implements Comparator<MilkingQuotation>, Serializable {
	private static final long serialVersionUID = -7082762033284736718L;

	@Override
	public int compare(MilkingQuotation o1, MilkingQuotation o2) {
		// Two null quotations are equal, and the next two checks put a single null first.
		if (ObjectUtils.allAreNull(new Object[] {o1, o2})) {
			return 0;
		}
		if (o1 == null && o2 != null) {
			return -1;
		}
		if (o1 != null && o2 == null) {
			return 1;
		}

		// Sort by numeric value of the following parameters in the order listed
		int result = compareParameter(o1, o2, "Param Number Of Milking Cows");
		if (result == 0) {
			result = compareParameter(o1, o2, "Param Number Of Milking Sessions");
		}
		if (result == 0) {
			result = compareParameter(o1, o2, "Param Number Of Cows Milked In Hour");
		}
		if (result == 0) {
			result = compareParameter(o1, o2, "Param Number Of Cows Milked At 3rd or 4th Session");
		}
		if (result == 0) {
			result = compareParameter(o1, o2, "Param Length Of One Cleaning Cycle (hours)");
		}
		return result;
	}

	private int compareParameter(QuotationModel o1, QuotationModel o2,
			String parameterName) {
		// A value missing from o1 only gives -1 and one missing from o2 only gives 1, so missing
		// values sort first; both missing gives 0.
		final int min = -1;
		int result = 0;

		if (o1 != null && o2 != null) {
			BigDecimal b1 = o1.getParameterValue(parameterName);
			BigDecimal b2 = o2.getParameterValue(parameterName);
			if (b1 == null && b2 != null) {
				result = min;
			} else if (b1 != null && b2 == null) {
				result = -min;
			} else if (b1 != null && b2 != null) {
				// compareTo ignores scale, so 2.0 and 2.00 tie and the next parameter in the chain
				// decides.
				result = b1.compareTo(b2);
			}
		}
		return result;
	}
}
