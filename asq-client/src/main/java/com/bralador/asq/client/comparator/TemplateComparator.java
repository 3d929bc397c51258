/*
 * Sorts templates by name, then by comments, with null values first. It then puts non-country
 * templates before country templates. Two templates that match on all three keys compare equal.
 */
package com.bralador.asq.client.comparator;

import com.bralador.asq.database.entities.Template;
import com.bralador.asq.utils.ObjectUtils;

import java.io.Serializable;
import java.util.Comparator;

public class TemplateComparator implements Comparator<Template>, Serializable {

	private static final long serialVersionUID = -7966042086153205876L;

	@Override
	public int compare(Template o1, Template o2) {
		// A null template sorts before a non-null one.
		if (ObjectUtils.allAreNull(o1, o2)) {
			return 0;
		} else if (o1 == null && o2 != null) {
			return -1;
		} else if (o1 != null && o2 == null) {
			return 1;
		}

		int result = 0;
		
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getTemplateName(), o2.getTemplateName())) {			
			if (o1.getTemplateName() == null && o2.getTemplateName() != null) {
				result = -1;
			} else if (o1.getTemplateName() != null && o2.getTemplateName() == null) {
				result = 1;
			} else {
				result = o1.getTemplateName().compareTo(o2.getTemplateName());
			}
		}
		
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getTemplateComments(), o2.getTemplateComments())) {
			if (o1.getTemplateComments() == null && o2.getTemplateComments() != null) {
				result = -1;
			} else if (o1.getTemplateComments() != null && o2.getTemplateComments() == null) {
				result = 1;
			} else {
				result = o1.getTemplateComments().compareTo(o2.getTemplateComments());
			}
		}
		
		// Ties on name and comments are broken by the country flag, putting non-country templates
		// first in the same way as Boolean.compare.
		if (result == 0) {
			if (!o1.isCountryTemplate() && o2.isCountryTemplate()) {
				result = -1;
			} else if (o1.isCountryTemplate() && !o2.isCountryTemplate()) {					
				result = 1;
			} else {
				result = 0;
			}
		}

		return result;
	}

}
