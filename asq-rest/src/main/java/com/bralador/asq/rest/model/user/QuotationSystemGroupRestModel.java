/*
 * Holds a customer's named group of quotations plus audit and transfer fields as a serializable
 * Lombok bean.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality rests on id alone; changing id while the object sits in a hash-based set makes it
 * unfindable.
 */
@ToString
@EqualsAndHashCode(of = "id")
	@NoArgsConstructor
@AllArgsConstructor
public class QuotationSystemGroupRestModel implements Serializable {

	private static final long serialVersionUID = 2631036484636282613L;

	@Getter
	@Setter
	protected Integer id;

	@Getter
	@Setter
	protected Integer customerId;

	@Getter
	@Setter
	protected String groupName;

	@Getter
	@Setter
	protected Date created;

	@Getter
	@Setter
	protected Integer createdBy;

	@Getter
	@Setter
	protected Date updated;

	@Getter
	@Setter
	protected Integer updatedBy;

	@Getter
	@Setter
	protected int version;

	@Getter
	@Setter
	protected Integer transferId;

	/**
	 * Starts empty with the no-argument constructor, but the all-arguments constructor stores
	 * whatever list it gets, null included.
	 */
	@Getter
	@Setter
	protected List<QuotationRestModel> quotations = new ArrayList<>();

}
