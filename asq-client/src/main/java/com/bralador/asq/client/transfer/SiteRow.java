/*
 * Holds one imported site line. The id and site type are fixed by the constructor, and every other
 * field is set afterwards and may stay null. Lombok's class-level @Setter skips final fields, so
 * only the non-final fields get setters.
 */
package com.bralador.asq.client.transfer;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One line of the sites sheet of the customer list: a customer, farm or barn. The id numbers the
 * rows of one file, the parent id points to the row of the customer (for a farm) or farm (for a
 * barn), and the site type holds the bundle key of the kind of site.
 */
@Getter
@Setter
@ToString
public class SiteRow {

	private final Integer id;
	private final String siteType;
	/**
	 * Null when the row has no parent.
	 */
	private Integer parentId;
	private String name;
	private String countryCode;
	private String streetAddr;
	private String streetAddr2;
	private String city;
	private String zipCode;
	private String mainPhone;
	private String mobilePhone;
	private String location;
	/**
	 * Coordinates are kept as BigDecimal, so their decimal digits are stored exactly rather than
	 * as binary floating point.
	 */
	private BigDecimal latitude;
	private BigDecimal longitude;
	private String organisationCode;
	private String customerVatNo;
	private String customerEmail;
	private String customerSapId;

	/**
	 * The only way to set the id and site type, because both fields are final.
	 */
	public SiteRow(Integer id, String siteType) {
		this.id = id;
		this.siteType = siteType;
	}
}
