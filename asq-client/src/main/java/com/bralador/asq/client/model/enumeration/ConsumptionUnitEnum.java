/*
 * Units of consumption, each with a numeric code from 1 to 6 and a resource bundle key, plus
 * lookup by code.
 */
package com.bralador.asq.client.model.enumeration;

public enum ConsumptionUnitEnum {
	HOURS(1, "ConsumptionUnitEnum.hours"), //
	DAYS(2, "ConsumptionUnitEnum.days"), //
	WEEKS(3, "ConsumptionUnitEnum.weeks"), //
	MONTHS(4, "ConsumptionUnitEnum.months"), //
	MILKINGS(5, "ConsumptionUnitEnum.milkings"), //
	CONTRACT(6, "ConsumptionUnitEnum.contract");

	private final Integer code;
	private final String bundleKey;

	private ConsumptionUnitEnum(final Integer code, final String bundleKey) {
		this.code = code;
		this.bundleKey = bundleKey;
	}

	public Integer getCode() {
		return code;
	}

	public String getBundleKey() {
		return bundleKey;
	}

	/**
	 * Returns the constant whose code equals the argument, e.g. 5 gives MILKINGS; an unknown code
	 * such as 7, or null, gives null.
	 */
	public static ConsumptionUnitEnum getEnum(Integer code) {
		for (ConsumptionUnitEnum consumptionUnitEnum : ConsumptionUnitEnum.values()) {

			if (consumptionUnitEnum.getCode().equals(code)) {
				return consumptionUnitEnum;
			}
		}
		return null;
	}

	public boolean equalsCode(Integer other) {
		return other == null ? false : code.equals(other);
	}
}
