package com.bralador.asq.client.report.beans.consumables;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of product rows under a type header; the tables skip it when its product list is
 * empty.
 */
public class SubTypeField {

	private final String name;
	private final List<ProductField> productFields = new ArrayList<>();

	/**
	 * Constructor.
	 * 
	 * @param name Name of the sub type field.
	 */
	public SubTypeField(String name) {
		this.name = name;
	}

	/**
	 * Add a corresponding product field to the sub type field.
	 * 
	 * @param productField Product field to be added.
	 */
	public void addProductField(ProductField productField) {
		productFields.add(productField);
	}

	/**
	 * Get name of sub type field.
	 * 
	 * @return Name of sub type field.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get list of product fields.
	 * 
	 * @return List of product fields.
	 */
	public List<ProductField> getProductFields() {
		// Returns the live list, so changes made by callers affect this field.
		return productFields;
	}	
	
}
