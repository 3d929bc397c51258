/*
 * Holds a customer for the mobile side, with coordinates, an address and contacts, as a
 * Lombok-generated bean.
 */
package com.bralador.asq.rest.model.mobile;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = { "name", "mainPhone", "mobilePhone" })
public class MobileCustomerRestModel implements Serializable {

	// Equality and hashing use name, mainPhone and mobilePhone only, so entries matching on those
	// three are equal even with different coordinates, address or contacts.
	private static final long serialVersionUID = 1177278014799407745L;

	private String name;
	private String               mainPhone;
	private String               mobilePhone;
	private BigDecimal           longitude;
	private BigDecimal           latitude;
	private MobileAddressRestModel       address;
	private List<MobileContactRestModel> contacts;
}
