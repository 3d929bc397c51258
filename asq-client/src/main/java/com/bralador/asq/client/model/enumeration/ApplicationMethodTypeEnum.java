package com.bralador.asq.client.model.enumeration;

/**
 * The application methods AttributEnum -
 * <p>
 * <b>pre = detergent dosage before milking</b>
 * <p>
 * <b>post = detergent dosage after milking</b>
 * 
 */
public enum ApplicationMethodTypeEnum {

	/**
	 * The codes are lowercase and compared case-sensitively, so "PRE" matches neither constant.
	 */
	APPMETHOD_PRE("pre"), APPMETHOD_POST("post");

	private final String code;

	ApplicationMethodTypeEnum(String code) {
		this.code = code;
	}

	/**
	 * Verifies if the name code is equal to this enum's {@code code}.
	 *
	 * @param otherName the other name code
	 * @return true if this enum's {@code code} and the other code are equal.
	 */
	public boolean equalsCode(String otherName) {
		return otherName == null ? false : code.equals(otherName);
	}

	/**
	 * Returns the code ("pre" or "post"), not the constant name, so string output differs from
	 * name().
	 */
	@Override
	public String toString() {
		return this.code;
	}

	public String getCode() {
		return this.code;
	}

	/**
	 * Only the code "pre" maps to PRE_DIPPING. Every other code falls through to POST_DIPPING.
	 */
	public DetergentUsageTypeEnum getUsageCode() {
		if ("pre".equals(this.code)) {
			return DetergentUsageTypeEnum.PRE_DIPPING;
		}
		return DetergentUsageTypeEnum.POST_DIPPING;
	}
}
