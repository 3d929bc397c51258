/*
 * Decimal separator choices, each with an id, a bundle key, the separator character and whether it
 * is preselected; DOT is the one preselected.
 */
package com.bralador.asq.client.model.enumeration;

import java.util.Arrays;
import java.util.Optional;

/**
 * Defines the possible decimal separator characters the user can select
 * <p>
 * <b>DOT = . character</b>
 * <p>
 * <b>COMMA = , character</b>
 * 
 */
public enum DecimalSeparatorEnum {
	DOT(1, "selectDecimalSeparatorDialog.dot", ".", true), //
	COMMA(2, "selectDecimalSeparatorDialog.comma", ",", false);

	private final int id;
	private final String bundleKey;
	private final String decimalSeparatorRegex;
	private final boolean defaultSelected;

	private DecimalSeparatorEnum(final int id, final String bundleKey, final String decimalSeparatorRegex,
			final boolean defaultSelected) {
		this.id = id;
		this.bundleKey = bundleKey;
		this.decimalSeparatorRegex = decimalSeparatorRegex;
		this.defaultSelected = defaultSelected;
	}

	public int getId() {
		return id;
	}

	public String getBundleKey() {
		return bundleKey;
	}

	public String getDecimalSeparatorRegex() {
		return decimalSeparatorRegex;
	}

	public boolean isDefaultSelected() {
		return defaultSelected;
	}

	/**
	 * Finds the constant by id, e.g. 2 gives COMMA and 3 gives an empty Optional; the Integer is
	 * unboxed for the == comparison, so a null id throws NullPointerException.
	 */
	public static Optional<DecimalSeparatorEnum> getById(final Integer id) {
		return Arrays.stream(DecimalSeparatorEnum.values()).filter(decimalSeparatorEnum -> decimalSeparatorEnum.getId() == id)
				.findFirst();
	}
}
