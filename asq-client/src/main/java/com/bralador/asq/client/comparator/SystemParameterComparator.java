/*
 * Sorts quotations by style, then type, then model, with a null value first at each step. The
 * model step is skipped when style and type match the AMS and VMS keys, so such quotations compare
 * equal once their style and type tie.
 */
package com.bralador.asq.client.comparator;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.utils.ObjectUtils;

import java.io.Serializable;
import java.util.Comparator;

public class SystemParameterComparator implements Comparator<QuotationModel>, Serializable {

	private static final long serialVersionUID = -7683938370381215486L;

	@Override
	public int compare(QuotationModel o1, QuotationModel o2) {
		// A null quotation sorts before a non-null one.
		if (ObjectUtils.allAreNull(o1, o2)) {
			return 0;
		} else if (o1 == null && o2 != null) {
			return -1;
		} else if (o1 != null && o2 == null) {
			return 1;
		}

		int result = 0;
		
		if (o1 != null && !ObjectUtils.allAreNull(o1.getStyle(), o2.getStyle())) {			
			if (o1.getStyle() == null && o2.getStyle() != null) {
				result = -1;
			} else if (o1.getStyle() != null && o2.getStyle() == null) {
				result = 1;
			} else {
				result = o1.getStyle().compareTo(o2.getStyle());
			}
		}
		
		if (result == 0 && o1 != null && !ObjectUtils.allAreNull(o1.getType(), o2.getType())) {
			if (o1.getType() == null && o2.getType() != null) {
				result = -1;
			} else if (o1.getType() != null && o2.getType() == null) {
				result = 1;
			} else {
				result = o1.getType().compareTo(o2.getType());
			}
		}
		
//		model comparison is not relevant for AMS vMS (-> no model has to be selected)
		if (result == 0) {
			// Reaching here with a zero result means the styles and types are both null or
			// compared equal. So checking o1's ids alone decides for both quotations, and the
			// allAreNull checks guard the getStyleId and getTypeId calls.
			if (o1 != null && !ObjectUtils.allAreNull(o1.getStyle(), o2.getStyle())
				&& !ObjectUtils.allAreNull(o1.getType(), o2.getType())
				&& Utils.isInstanceKeyFound("System Style AMS", o1.getStyle().getStyleId())
				&& Utils.isInstanceKeyFound("System Type VMS", o1.getType().getTypeId())) {
				// do nothing -> result should be 0 -> order does not matter
			} else {
				// For every other style and type combination, the model is the last tie-breaker.
				if (o1 != null && !ObjectUtils.allAreNull(o1.getModel(), o2.getModel())) {
					if (o1.getModel() == null && o2.getModel() != null) {
						result = -1;
					} else if (o1.getModel() != null && o2.getModel() == null) {
						result = 1;
					} else {
						result = o1.getModel().compareTo(o2.getModel());
					}
				}
			}
		}
		
		return result;
	}

}
