/*
 * Report bean for one delivery row. month is a java.time.Month while year is text, and quantity is
 * a primitive int that reads 0 until it is set.
 */
package com.bralador.asq.client.report.beans.consumables;

import java.time.Month;

import lombok.Getter;
import lombok.Setter;

/**
 * One row of the delivery details: the quantity of an article delivered in a month of a year.
 * Lombok generates all accessors.
 */
@Getter
@Setter
public class DeliveryDetailsField {
	private String articleNumber;
	private String name;
	private String units;
	/**
	 * The four-digit year.
	 */
	private String year;
	private Month month;
	private int quantity;
}
