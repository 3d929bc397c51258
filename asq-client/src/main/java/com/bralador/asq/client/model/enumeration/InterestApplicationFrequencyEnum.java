/*
 * How often interest is applied, given as a month count with a resource bundle key; getEnum maps a
 * month count back to its constant.
 */
package com.bralador.asq.client.model.enumeration;

public enum InterestApplicationFrequencyEnum {
	ANNUAL(12,"InterestApplicationFrequencyEnum.annual"),
	EVERY_6_MONTHS(6,"InterestApplicationFrequencyEnum.every.6.months");

	private final Integer frequencyInMonths;
    private final String bundleKey;

	InterestApplicationFrequencyEnum(final Integer frequencyInMonths, final String bundleKey) {
		this.frequencyInMonths = frequencyInMonths;
        this.bundleKey = bundleKey;
	}

	public Integer getFrequencyInMonths() {
		return frequencyInMonths;
	}

    public String getBundleKey() {
        return bundleKey;
    }

    /**
     * Matches by month count: 12 gives ANNUAL, 6 gives EVERY_6_MONTHS, and any other count such as
     * 3, or null, gives null.
     */
    public static InterestApplicationFrequencyEnum getEnum(Integer frequencyInMonths) {
		for (InterestApplicationFrequencyEnum interestApplicationFrequncyEnum : InterestApplicationFrequencyEnum
				.values()) {

			if (interestApplicationFrequncyEnum.getFrequencyInMonths().equals(frequencyInMonths)) {
				return interestApplicationFrequncyEnum;
			}
		}
		return null;
	}

	/**
	 * A null argument yields false instead of throwing.
	 */
	public boolean equalsFrequencyInMonths(Integer frequencyInMonths) {
		return frequencyInMonths == null ? false : this.frequencyInMonths.equals(frequencyInMonths);
	}
}
