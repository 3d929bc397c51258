/*
 * Holds one month's row of a consumable in the summary report: an optional month, an optional
 * delivered amount, a package quantity and a unit of measure. Every shorter constructor delegates
 * to the four-argument one and leaves month or amount null when it is not given. getMonth turns a
 * null month into "-", and getQty falls back to the package quantity when the amount is null.
 */
package com.bralador.asq.client.report.beans.consumables;

import com.bralador.asq.client.model.ConsumableDelivery;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

public class ConsumableDetailsField {
	private final YearMonth month;
	private Integer amount;
	private final String quantityInPackage;
	private final String uom;
		
	public ConsumableDetailsField(YearMonth month, Integer amount, String quantityInPackage, String uom) {
		this.month = month;
		this.amount = amount;
		this.quantityInPackage = quantityInPackage;
		this.uom = uom;
	}
	
	public ConsumableDetailsField(String quantityInPackage, String uom) {
		this(null, null, quantityInPackage, uom); 					
	}
	
	public ConsumableDetailsField(ConsumableDelivery delivery, String quantityInPackage, String uom) {
		this(YearMonth.from(delivery.getDate()), delivery.getAmount(), quantityInPackage, uom);
	}
	
	public ConsumableDetailsField(YearMonth month, String quantityInPackage, String uom) {
		this(month, null, quantityInPackage, uom); 					
	}	

	public String getMonth() {
		if (month != null) {
			// The pattern gives a zero-padded month, a dash and then the four-digit year.
			return month.format(DateTimeFormatter.ofPattern("MM-yyyy"));
		} else {
			return "-";
		}
	}
	
	public YearMonth getYearMonth() {
		return month;
	}
	
	public String getQty() {
		
		// A set amount is shown as its plain number. A null amount makes the Qty column show the
		// quantity per package instead.
		if (amount != null) { 
			StringBuilder sb = new StringBuilder(20);
			sb.append(amount);
			return sb.toString();
		}
		else {
			return quantityInPackage;
		}
	}
	
	public String getUom() {
		return uom;
	}
	
	public Integer getAmount() {
		return amount;
	}
	
	public String getQuantityInPackage() {
		return quantityInPackage;
	}
	
	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	
}
