/*
 * Stores a mutable consumption tally: the total amount, total price, package or drum count, usage
 * days and exchange interval. It has no logic of its own; callers fill it through the setters.
 */
package com.bralador.asq.client.model.milking;

import java.io.Serializable;
import java.math.BigDecimal;

public class Consumption implements Serializable {

	/** Serialization UID */
	private static final long serialVersionUID = 2883400064098287208L;

	/** Total consumed amount */
	private BigDecimal totalConsumption;

	/** Total price */
	private BigDecimal totalSum;

	/** Count of packages or drums */
	private BigDecimal totalDrumOrPackageCount;

	/**
	 * The usage day count starts at 0, but the exchange interval starts as null until a caller
	 * sets it.
	 */
	private Integer usageDayCount = 0;
	private Integer exchangeInterval;

	/**
	 * The three BigDecimal totals start at zero, so a caller can add to them without first
	 * checking for null.
	 */
	public Consumption() {
		totalConsumption = BigDecimal.ZERO;
		totalSum = BigDecimal.ZERO;
		totalDrumOrPackageCount = BigDecimal.ZERO;
	}

	public BigDecimal getTotalConsumption() {
		return totalConsumption;
	}

	/**
	 * Setters store the value as given, including null, which would undo the zero start.
	 */
	public void setTotalConsumption(final BigDecimal totalConsumption) {
		this.totalConsumption = totalConsumption;
	}

	public BigDecimal getTotalSum() {
		return totalSum;
	}

	public void setTotalSum(final BigDecimal totalSum) {
		this.totalSum = totalSum;
	}

	public BigDecimal getTotalDrumOrPackageCount() {
		return totalDrumOrPackageCount;
	}

	public void setTotalDrumOrPackageCount(final BigDecimal totalDrumOrPackageCount) {
		this.totalDrumOrPackageCount = totalDrumOrPackageCount;
	}

	public Integer getUsageDayCount() {
		return usageDayCount;
	}

	public void setUsageDayCount(final Integer usageDayCount) {
		this.usageDayCount = usageDayCount;
	}

	public Integer getExchangeInterval() {
		return exchangeInterval;
	}

	public void setExchangeInterval(final Integer exchangeInterval) {
		this.exchangeInterval = exchangeInterval;
	}
}
