package com.bralador.asq.client.ui.controller.cooling;

/** The Enum CleaningIntervalChoiceEnum. */
public enum CleaningIntervalChoiceEnum {

	/** The use interval in days between cleanings. */
	USE_INTERVAL_IN_DAYS_BETWEEN_CLEANINGS(Integer.valueOf(0), "cleaningIntervalChoice.value.daysAmount"), // days amount

	/** The use number of cleanings daily. */
	USE_NUMBER_OF_CLEANINGS_DAILY(USE_INTERVAL_IN_DAYS_BETWEEN_CLEANINGS, "cleaningIntervalChoice.value.cyclesDaily"), // cycles daily

	/** The use interval in hours between cleanings. */
	USE_INTERVAL_IN_HOURS_BETWEEN_CLEANINGS(USE_NUMBER_OF_CLEANINGS_DAILY, "cleaningIntervalChoice.value.hoursAmount"); // hours amount

	/** The value. */
	private final Integer value;

	/** The name. */
	private final String name;

	/**
	 * Instantiates a new cleaning interval choice enum.
	 *
	 * @param value
	 *            the value
	 * @param intervalChoice
	 *            the interval choice
	 */
	private CleaningIntervalChoiceEnum(final Integer value, final String intervalChoice) {
		this.value = value;
		this.name = intervalChoice;
	}

	/**
	 * Instantiates a new cleaning interval choice enum whose value follows the preceding one.
	 *
	 * @param preceding
	 *            the preceding
	 * @param intervalChoice
	 *            the interval choice
	 */
	private CleaningIntervalChoiceEnum(final CleaningIntervalChoiceEnum preceding, final String intervalChoice) {
		// The value is one more than the preceding constant's, so declaration order gives days 0,
		// cycles daily 1 and hours 2. The preceding constant must be declared above this one.
		this.value = Integer.valueOf(preceding.getValue() + 1);
		this.name = intervalChoice;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public int getValue() {
		return value.intValue();
	}

	/**
	 * Gets the choice with the given value.
	 *
	 * @param value
	 *            the value
	 * @return the cleaning interval choice, or null if none matches
	 */
	public static CleaningIntervalChoiceEnum get(final Integer value) {
		if (value != null) {
			for (final CleaningIntervalChoiceEnum cleaningIntervalChoice : CleaningIntervalChoiceEnum.values()) {
				// The values are compared numerically, so get(1) returns
				// USE_NUMBER_OF_CLEANINGS_DAILY whichever Integer instance is passed.
				if (value.compareTo(Integer.valueOf(cleaningIntervalChoice.getValue())) == 0) {
					return cleaningIntervalChoice;
				}
			}
		}
		// Reached for null input and for any value without a constant, for example 3.
		return null;
	}
}
