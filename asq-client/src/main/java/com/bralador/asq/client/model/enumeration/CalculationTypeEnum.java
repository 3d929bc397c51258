package com.bralador.asq.client.model.enumeration;

/**
 * The calculation types AttributEnum -
 * <p>
 * <b>consumption rate: </b>
 * <p>
 * <b>formula: </b>
 * 
 */
public enum CalculationTypeEnum {

	/**
	 * The codes are 1 and 2 and do not match the ordinals, which are 0 and 1.
	 */
	CONSUMPTION_RATE(1), FORMULA(2);

	private final Integer code;

	private CalculationTypeEnum(final Integer code) {
		this.code = code;
	}

	/**
	 * Gets the {@code code} for this enum.
	 * 
	 * @return the code for this enum.
	 */
	public Integer getCode() {
		return code;
	}

	/**
	 * Verifies if the type code is equal to this enum's {@code code}.
	 * 
	 * @param otherCode the other type code
	 * @return true if this enum's {@code code} and the other code are equal.
	 */
	public boolean equalsCode(Integer otherCode) {
		return otherCode == null ? false : code.equals(otherCode);
	}
}
