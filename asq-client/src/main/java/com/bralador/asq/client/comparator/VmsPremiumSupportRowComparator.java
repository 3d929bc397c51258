/*
 * Orders premium support table rows first by their included value in descending natural order,
 * then by ascending ordnum, with a null row placed before any non-null row.
 */
package com.bralador.asq.client.comparator;

import com.bralador.asq.client.report.beans.milking.vms.VmsPremiumSupportTableRow;
import com.bralador.asq.utils.ObjectUtils;

import java.io.Serializable;
import java.util.Comparator;

public class VmsPremiumSupportRowComparator implements Comparator<VmsPremiumSupportTableRow>, Serializable {

	/** serialVersionUID. **/
	private static final long serialVersionUID = -2808601095486840779L;

	@Override
	public int compare(VmsPremiumSupportTableRow o1, VmsPremiumSupportTableRow o2) {
		int result = 0;
		if (ObjectUtils.allAreNull(o1, o2)) {
			result = 0;
		}
		if (o1 == null && o2 != null) {
			result = -1;
		} else if (o1 != null && o2 == null) {
			result = 1;
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				// A null included value still sorts first. Between two present values the
				// arguments are swapped in compareTo, which makes the larger value come first.
				if(!ObjectUtils.allAreNull(o1.getIncluded(), o2.getIncluded())) {
					if(o1.getIncluded() == null && o2.getIncluded() != null) {
						result = -1;
					} else if(o1.getIncluded() != null && o2.getIncluded() == null) {
						result = 1;
					} else {
						result = o2.getIncluded().compareTo(o1.getIncluded());
					}
				}
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				 // Ordnum is compared numerically and ascending, so ordnums 3 and 7 give -1 and
				 // the row with 3 comes first.
				 if (o1.getOrdnum() < o2.getOrdnum()) {
					 result = -1;
				 } else if (o1.getOrdnum() > o2.getOrdnum()) {
					 result = 1;
				 } else {
					 result = 0;
				 }
			}
		}
		
		return result;
	}

}
