/*
 * Models the one row that stores the external dealership price version. Instances come only from
 * the static create factories because the constructor is private. The id cannot change after
 * creation, while the version can be updated in place through its setter.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * The version of the external dealership price list. The table holds a single row.
 */
public class ExternalDealershipPriceVersionEntity implements Serializable {

	private static final long serialVersionUID = -1656217321810400926L;

	private Integer id;
	private Integer priceVersion;

	/**
	 * The id of the one row kept in the table.
	 */
	private static final Integer SINGLE_ROW_ID = 1;

	private ExternalDealershipPriceVersionEntity(Integer id, Integer priceVersion) {
		this.id = id;
		this.priceVersion = priceVersion;
	}

	/**
	 * Takes primitives, so the values are boxed on the way in; a caller passing null Integer
	 * variables would have them unboxed and get a NullPointerException.
	 */
	public static ExternalDealershipPriceVersionEntity create(int id, int priceVersion) {
		return new ExternalDealershipPriceVersionEntity(id, priceVersion);
	}

	/**
	 * Builds the single row of the table with the given version.
	 */
	public static ExternalDealershipPriceVersionEntity create(Integer priceVersion) {
		// Every instance built here has id 1, whatever version is given; a null version is
		// accepted.
		return new ExternalDealershipPriceVersionEntity(SINGLE_ROW_ID, priceVersion);
	}

	public Integer getId() {
		return id;
	}

	public Integer getPriceVersion() {
		return priceVersion;
	}

	public void setPriceVersion(Integer priceVersion) {
		this.priceVersion = priceVersion;
	}

	@Override
	public String toString() {
		return "ExternalDealershipPriceVersionEntity{" + "id=" + id + ", priceVersion=" + priceVersion
				+ '}';
	}

}
