package com.bralador.asq.client.model.milking;

import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;

/**
 * Delivery interval that can hold an optional initial delivery timestamp.<br>
 * The initial delivery is only required when its timestamp is before the interval start timestamp.
 * 
 *
 * @param <T> Date and time type {@code LocalDate} or {@code LocalDateTime}.
 */
public class DeliveryInterval<T extends Temporal> {

	private final T initialDelivery;
	private final T intervalStart;
	private final T intervalEnd;
	private final boolean initialDeliveryRequired;
	private boolean initialDeliveryPerformed;
	private final int orderNumber;
	private final int lenghtInDays;

	public DeliveryInterval(final T initialDelivery, final T intervalStart, final T intervalEnd, final int orderNumber) {
		this.initialDelivery = initialDelivery;
		this.intervalStart = intervalStart;
		this.intervalEnd = intervalEnd;
		// Required only when the initial delivery is strictly earlier than the interval start; an
		// equal or later timestamp is not required.
		initialDeliveryRequired = initialDelivery != null && initialDelivery.until(intervalStart,
				initialDelivery.isSupported(ChronoUnit.MILLIS) ? ChronoUnit.MILLIS : ChronoUnit.DAYS) > 0;
		this.orderNumber = orderNumber;
		// Length counts from the initial delivery whenever one is given, even when it is after the
		// start. For example, 1 March to 31 March gives 30. A null end gives 0, and toIntExact
		// throws beyond the int range.
		lenghtInDays = daysBetween(initialDelivery == null ? intervalStart : initialDelivery, intervalEnd);
	}

	private int daysBetween(final T startDateTime, final T endDateTime) {
		return (startDateTime != null && endDateTime != null) ? Math.toIntExact(ChronoUnit.DAYS.between(startDateTime, endDateTime)) : 0;
	}

	public T getIntervalStart() {
		// A required initial delivery defines the start until it is performed, and the regular
		// start applies afterwards. Without the requirement, a present initial delivery still
		// wins.
		return initialDeliveryRequired ? (initialDeliveryPerformed ? intervalStart : initialDelivery) :
				(initialDelivery == null ? intervalStart : initialDelivery);
	}

	public T getIntervalEnd() {
		return intervalEnd;
	}

	public boolean isInitialDeliveryPerformed() {
		return initialDeliveryPerformed;
	}

	public void setInitialDeliveryPerformed(final boolean initialDeliveryPerformed) {
		this.initialDeliveryPerformed = initialDeliveryPerformed;
	}

	public boolean isInitialDeliveryRequired() {
		return initialDeliveryRequired;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public int getLenghtInDays() {
		return lenghtInDays;
	}

	/**
	 * Copy this delivery interval with the the new start date and the same end date
	 * 
	 * @param intervalStart The new start date for the copy of this delivery interval.
	 * @return The copy of this delivery interval with the new start date and the same end date.
	 */
	public DeliveryInterval<T> copyWithNewStartDate(final T intervalStart) {
		// Copies drop the initial delivery, recompute the required flag and the length, and reset
		// the performed flag to false.
		return new DeliveryInterval<>(null, intervalStart, intervalEnd, orderNumber);
	}

	/**
	 * Copy this delivery interval with the same start date and the new end date
	 * 
	 * @param intervalEnd The new end date for the copy of this delivery interval.
	 * @return The copy of this delivery interval with the same start date and the new end date.
	 */
	public DeliveryInterval<T> copyWithNewEndDate(final T intervalEnd) {
		// Takes the effective start, so the result depends on the performed flag at the time of
		// copying.
		return new DeliveryInterval<>(null, getIntervalStart(), intervalEnd, orderNumber);
	}

	@Override
	public String toString() {
		return "DeliveryInterval{" + "initialDelivery=" + initialDelivery
			   + ", intervalStart=" + intervalStart
			   + ", intervalEnd=" + intervalEnd
			   + ", initialDeliveryRequired=" + initialDeliveryRequired
			   + ", orderNumber=" + orderNumber
			   + ", lenghtInDays=" + lenghtInDays + '}';
	}

}
