/*
 * Serializable Lombok data holder for one dashboard quotation: ids, counts and monetary totals,
 * with generated accessors, equality and both constructors.
 */
package com.bralador.asq.rest.model.dashboard;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@Data
@NoArgsConstructor
@ToString
public class DashboardQuotationRestModel implements Serializable {

	private static final long serialVersionUID = 3841126923084692508L;

	private String quotationName;

	/**
	 * Primitive, so it defaults to false, and Lombok names its getter isContractSigned.
	 */
	private boolean contractSigned;

	/**
	 * Boxed ids and counts may be null when unset.
	 */
	private Integer systemId;

	private Integer styleId;

	private Integer typeId;

	private Integer systemCount;

	private Integer servicesPerformed;

	private Integer servicesRemaining;

	/**
	 * BigDecimal keeps decimal amounts exact.
	 */
	private BigDecimal labourCost;

	private Integer numberOfCows;

	private Integer numberOfMilkingPoints;

	private BigDecimal totalValue;

}
