/*
 * Orders milking quotations first by three named parameter values, then by six dates: the agreed
 * first service date, contract start and end, and the downtime from, to, maintenance and
 * consumable delivery dates. Each step runs only while the earlier ones tie, and a missing value
 * sorts before a present one at every step.
 */
package com.bralador.asq.client.comparator;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Comparator;

/**
 * Comparator for {@link MilkingQuotation} lists.
 *
 */
public class MilkingMaintenanceComparator implements Comparator<MilkingQuotation>, Serializable {

	private static final long serialVersionUID = -9205342204072369712L;

	@Override
	public int compare(MilkingQuotation o1, MilkingQuotation o2) {

		if (o1 == null && o2 == null) {
			return 0;
		} else if (o1 == null) {
			return -1;
		} else if (o2 == null) {
			return 1;
		}

		// Parameters are looked up by these exact names through getParameterValue, so a renamed
		// parameter yields null and sorts first.
		int result = compareParameter(o1, o2, "Param Agreed First Service Time");
		if (result == 0) {
			result = compareParameter(o1, o2, "Param Frequency Of Visits every ... hours");
		}
		if (result == 0) {
			result = compareParameter(o1, o2, "Param Agreed Service Interval every ... days");
		}
		if (result == 0) {
			result = compareDates(o1.getAgreedFirstServiceDate(), o2.getAgreedFirstServiceDate());
		}
		if (result == 0) {
			result = compareDates(o1.getContractStartDate(), o2.getContractStartDate());
		}
		if (result == 0) {
			result = compareDates(o1.getContractEndDate(), o2.getContractEndDate());
		}
		if (result == 0) {
			result = compareDates(o1.getDowntimeFromDate(), o2.getDowntimeFromDate());
		}
		if (result == 0) {
			result = compareDates(o1.getDowntimeToDate(), o2.getDowntimeToDate());
		}
		if (result == 0) {
			result = compareDates(o1.getDowntimeMaintenanceDate(), o2.getDowntimeMaintenanceDate());
		}
		if (result == 0) {
			result = compareDates(o1.getDowntimeConsumableDeliveryDate(), o2.getDowntimeConsumableDeliveryDate());
		}

		return result;
	}

	/**
	 * BigDecimal.compareTo ignores scale, so values 2.0 and 2.00 compare as equal here.
	 */
	private int compareParameter(QuotationModel o1, QuotationModel o2, String parameterName) {
		int result = 0;
		if (o1 != null && o2 != null) {
			BigDecimal b1 = o1.getParameterValue(parameterName);
			BigDecimal b2 = o2.getParameterValue(parameterName);
			if (b1 == null && b2 != null) {
				result = -1;
			} else if (b1 != null && b2 == null) {
				result = 1;
			} else if (b1 != null) {
				result = b1.compareTo(b2);
			}
		}
		return result;
	}

	/**
	 * A null date sorts before any real date, and two null dates tie so the next key decides.
	 */
	private int compareDates(LocalDate date1, LocalDate date2) {
		int result;
		if (date1 == null && date2 == null) {
			result = 0;
		} else if (date1 == null) {
			result = -1;
		} else if (date2 == null) {
			result = 1;
		} else {
			result = date1.compareTo(date2);
		}
		return result;
	}
}
