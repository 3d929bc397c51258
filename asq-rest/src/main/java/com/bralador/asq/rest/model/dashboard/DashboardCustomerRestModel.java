/*
 * Serializable Lombok data holder for one dashboard customer: a name, a validated flag and its
 * quotation entries, with generated accessors, equality and both constructors.
 */
package com.bralador.asq.rest.model.dashboard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@Data
@NoArgsConstructor
@ToString
public class DashboardCustomerRestModel implements Serializable {

	private static final long serialVersionUID = -2229760064464142833L;

	private String customerName;

	private boolean validated;

	/**
	 * Starts empty under the no-args constructor, so items can be added without a null check; the
	 * all-args constructor stores whatever list is passed.
	 */
	private List<DashboardQuotationRestModel> quotations = new ArrayList<>();

}
