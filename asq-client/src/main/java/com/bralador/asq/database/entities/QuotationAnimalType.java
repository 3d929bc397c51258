/*
 * Ties one quotation to one animal type, holding each side either as a raw id or as the linked
 * object. The id getters resolve the linked object first and fall back to the raw id, so callers
 * may fill in either form.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * Links a quotation to one of the animal types it is made for.
 */
public class QuotationAnimalType implements Serializable {

	private static final long serialVersionUID = -1587370452087449281L;

	private Long quotationId;
	private Long animalTypeId;
	private AnimalType animalType;
	private Quotation quotation;

	public void setQuotationId(Long quotationId) {
		this.quotationId = quotationId;
	}

	public void setAnimalTypeId(Long animalTypeId) {
		this.animalTypeId = animalTypeId;
	}

	public AnimalType getAnimalType() {
		return animalType;
	}

	public void setAnimalType(AnimalType animalType) {
		this.animalType = animalType;
	}

	public void setQuotation(Quotation quotation) {
		this.quotation = quotation;
	}

	/**
	 * The linked quotation's id wins; the stored quotationId is used only when no quotation is linked.
	 */
	public Long getQuotationId() {
		// For example, with quotationId 3 and a linked quotation whose id is 5 this returns 5.
		// With no linked quotation it returns 3, or null if neither was set.
		return quotation == null ? quotationId : quotation.getId();
	}

	/**
	 * The linked animal type's id wins; the stored animalTypeId is used only when no type is linked.
	 */
	public Long getAnimalTypeId() {
		return animalType == null ? animalTypeId : animalType.getId();
	}

	@Override
	public String toString() {
		// Prints the stored raw ids rather than the resolved ones, so once objects are linked it
		// can differ from what the getters return.
		return "QuotationAnimalType{" + "quotationId=" + quotationId
				+ ", animalTypeId=" + animalTypeId + '}';
	}

}
