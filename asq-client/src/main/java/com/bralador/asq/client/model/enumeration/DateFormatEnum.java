package com.bralador.asq.client.model.enumeration;

import java.util.Arrays;

import org.slf4j.LoggerFactory;

public enum DateFormatEnum {

	YYYY_MM_DD("yyyy-MM-dd"), DD_MM_YYYY("dd-MM-yyyy"), MM_DD_YYYY("MM-dd-yyyy");

	private final String format;

	DateFormatEnum(String format) {
		this.format = format;
	}

	/**
	 * @return the format string defined for this date format
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * Upper-cases the whole pattern, so "yyyy-MM-dd" becomes "YYYY-MM-DD".
	 */
	public String getUpperCaseFormat() {
		return format.toUpperCase();
	}

	/**
	 * @return the format enum matching provided format string. If none found then
	 *         {@link DateFormatEnum#YYYY_MM_DD} is returned
	 */
	public static DateFormatEnum getFormat(String format) {
		// Matching ignores case, so "YYYY-MM-DD" finds YYYY_MM_DD. A null or unknown format also
		// falls back to YYYY_MM_DD.
		try {
			return Arrays.stream(DateFormatEnum.values())
					.filter(dateFormatEnum -> dateFormatEnum.getFormat().equalsIgnoreCase(format)).findFirst()
					.orElse(YYYY_MM_DD);
		} catch (ArrayIndexOutOfBoundsException exception) {
			LoggerFactory.getLogger(DateFormatEnum.class).debug(exception.getMessage(), exception);
			return YYYY_MM_DD;
		}
	}
}
