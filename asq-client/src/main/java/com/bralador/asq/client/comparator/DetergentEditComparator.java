/*
 * Orders quotation detergents by a chain of keys, checked until one differs. The keys are
 * detergent id, application method id, ordnum, consumption per cow, first delivery date, usage
 * start month and usage end month. At every level, a missing value sorts before a present one. For
 * example, two rows with the same detergent and application method are ordered by ordnum, and only
 * rows equal on ordnum go on to consumption per cow.
 */
package com.bralador.asq.client.comparator;

import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.utils.ObjectUtils;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator for {@link QuotationDetergent} lists.
 *
 */
public class DetergentEditComparator implements Comparator<QuotationDetergent>, Serializable {

	private static final long serialVersionUID = 5274146473546268529L;

	@Override
	public int compare(QuotationDetergent o1, QuotationDetergent o2) {
		
		// Null rows sort before non-null rows, and two nulls are equal.
		if (ObjectUtils.allAreNull(o1, o2)) {
			return 0;
		} else if (o1 == null && o2 != null) {
			return -1;
		} else if (o1 != null && o2 == null) {
			return 1;
		}
		
		int result = 0;
		// Detergents are compared by id rather than by object identity. If both are present but
		// neither has an id, result stays 0 and the application method decides.
		if (o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getDetergent(), o2.getDetergent())) {
			if (o1.getDetergent() == null && o2.getDetergent() != null) {
				result = -1;
			} else if (o1.getDetergent() != null && o2.getDetergent() == null) {
				result = 1;
			} else {
				if (!ObjectUtils.allAreNull(o1.getDetergent().getDetergentId(), o2.getDetergent().getDetergentId())) {
					if (o1.getDetergent().getDetergentId() == null && o2.getDetergent().getDetergentId() != null) {
						result = -1;
					} else if (o1.getDetergent().getDetergentId() != null && o2.getDetergent().getDetergentId() == null) {
						result = 1;
					} else {
						result = o1.getDetergent().getDetergentId().compareTo(o2.getDetergent().getDetergentId());
					}
				}
			}
		}
		// Reached only when the detergent step left result at 0. The application method is
		// compared by its id in the same nested way.
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getApplicationMethod(), o2.getApplicationMethod())) {
			if (o1.getApplicationMethod() == null && o2.getApplicationMethod() != null) {
				result = -1;
			} else if (o1.getApplicationMethod() != null && o2.getApplicationMethod() == null) {
				result = 1;
			} else {
				if (!ObjectUtils.allAreNull(o1.getApplicationMethod().getId(), o2.getApplicationMethod().getId())) {
					if (o1.getApplicationMethod().getId() == null && o2.getApplicationMethod().getId() != null) {
						result = -1;
					} else if (o1.getApplicationMethod().getId() != null && o2.getApplicationMethod().getId() == null) {
						result = 1;
					} else {
						result = o1.getApplicationMethod().getId().compareTo(o2.getApplicationMethod().getId());
					}
				}
			}
		}
		// Ordnum is consulted only after detergent and application method tie, so it orders rows
		// within one detergent and method pair.
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getOrdnum(), o2.getOrdnum())) {
			if (o1.getOrdnum() == null && o2.getOrdnum() != null) {
				result = -1;
			} else if (o1.getOrdnum() != null && o2.getOrdnum() == null) {
				result = 1;
			} else {
				result = o1.getOrdnum().compareTo(o2.getOrdnum());
			}
		}
		// A row without a consumption value sorts ahead of a row that has one.
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getConsumptionPerCow(), o2.getConsumptionPerCow())) {
			if (o1.getConsumptionPerCow() == null && o2.getConsumptionPerCow() != null) {
				result = -1;
			} else if (o1.getConsumptionPerCow() != null && o2.getConsumptionPerCow() == null) {
				result = 1;
			} else {
				result = o1.getConsumptionPerCow().compareTo(o2.getConsumptionPerCow());
			}
		}
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getFirstDeliveryDate(), o2.getFirstDeliveryDate())) {
			if (o1.getFirstDeliveryDate() == null && o2.getFirstDeliveryDate() != null) {
				result = -1;
			} else if (o1.getFirstDeliveryDate() != null && o2.getFirstDeliveryDate() == null) {
				result = 1;
			} else {
				result = o1.getFirstDeliveryDate().compareTo(o2.getFirstDeliveryDate());
			}
		}
		// The start month is compared before the end month. Rows with start months 3 and 5 are
		// ordered by start month alone, and the end month is looked at only when the start months
		// are equal.
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getUsageStartMonth(), o2.getUsageStartMonth())) {
			if (o1.getUsageStartMonth() == null && o2.getUsageStartMonth() != null) {
				result = -1;
			} else if (o1.getUsageStartMonth() != null && o2.getUsageStartMonth() == null) {
				result = 1;
			} else {
				result = o1.getUsageStartMonth().compareTo(o2.getUsageStartMonth());
			}
		}
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getUsageEndMonth(), o2.getUsageEndMonth())) {
			if (o1.getUsageEndMonth() == null && o2.getUsageEndMonth() != null) {
				result = -1;
			} else if (o1.getUsageEndMonth() != null && o2.getUsageEndMonth() == null) {
				result = 1;
			} else {
				result = o1.getUsageEndMonth().compareTo(o2.getUsageEndMonth());
			}
		}

		// All keys being equal gives 0, so a stable sort keeps such rows in their input order.
		return result;
	}
}
