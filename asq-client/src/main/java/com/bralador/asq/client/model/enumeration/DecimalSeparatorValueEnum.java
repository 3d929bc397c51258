package com.bralador.asq.client.model.enumeration;

import java.util.Arrays;

/**
 * Defines the possible decimal separator USER options
 * <p>
 * <b>ASK EVERY TIME = ask user to choose this value every time is needed</b>
 * <p>
 * <b>DOT = . character</b>
 * <p>
 * <b>COMMA = , character</b>
 * 
 */
public enum DecimalSeparatorValueEnum {

	/**
	 * The keys are 0 to 2 and equal the ordinals. Key 0 means the user is asked each time.
	 */
	ASK_EVERY_TIME(0, "administration.label.decimalSeparator.askEveryTime"), //
	DOT(1, "administration.label.decimalSeparator.dot"), //
	COMMA(2, "administration.label.decimalSeparator.comma");

	private final Integer key;
	private final String bundleKey;

	private DecimalSeparatorValueEnum(final Integer key, final String bundleKey) {
		this.key = key;
		this.bundleKey = bundleKey;
	}

	public int getKey() {
		return key;
	}

	public String getBundleKey() {
		return bundleKey;
	}

	/**
	 * Any key other than 0 to 2 falls back to ASK_EVERY_TIME rather than failing.
	 */
	public static DecimalSeparatorValueEnum fromKey(final Integer key) {
		return Arrays.stream(DecimalSeparatorValueEnum.values())
				.filter(decimalSeparatorValueEnum -> decimalSeparatorValueEnum.getKey() == key).findFirst()
				.orElse(ASK_EVERY_TIME);
	}
}
