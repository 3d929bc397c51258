/*
 * Orders quotation models by the value of one named parameter, chosen when the comparator is
 * built. Null models and null parameter values both sort before present ones.
 */
package com.bralador.asq.client.comparator;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.utils.ObjectUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Comparator;

/**
 * Comparator for Parameters of {@link QuotationModel}s.
 *
 */
public class ParameterComparator implements Comparator<QuotationModel>, Serializable {

	private static final long serialVersionUID = -8988852099944220816L;
	
	/**
	 * Fixed per instance, so sorting by another parameter needs a new comparator.
	 */
	private final String parameterName;
	
	/**
	 * Constructs the comparator and saves the parameter name.
	 * 
	 * @param parameterName The parameter name.
	 */
	public ParameterComparator(final String parameterName) {
		this.parameterName = parameterName;
	}

	
	@Override
	public int compare(QuotationModel o1, QuotationModel o2) {
		
		if (ObjectUtils.allAreNull(o1, o2)) {
			return 0;
		} else if (o1 == null && o2 != null) {
			return -1;
		} else if (o1 != null && o2 == null) {
			return 1;
		}
		
		int result = 0;
		if (o1 != null && o2 != null) {
			BigDecimal b1 = o1.getParameterValue(parameterName);
			BigDecimal b2 = o2.getParameterValue(parameterName);
			if (b1 == null && b2 != null) {
				result = -1;
			} else if (b1 != null && b2 == null) {
				result = 1;
			} else if (b1 != null && b2 != null) {
				// BigDecimal.compareTo ignores scale, so 1.5 and 1.50 compare as equal.
				result = b1.compareTo(b2);
			}
		}
		
		return result;
	}
}
