package com.bralador.asq.client.report.beans.consumables;

import java.util.ArrayList;
import java.util.List;

/**
 * A table header with its sub types in the order added; the tables list it only when it has sub
 * types.
 */
public class TypeField {

	private final String typeName;
	private final List<SubTypeField> subTypeFields = new ArrayList<>();
	
	/**
	 * Constructor.
	 * 
	 * @param typeName Name of type field.
	 */
	public TypeField(String typeName) {
		this.typeName = typeName;
	}
	
	/**
	 * Add sub field.
	 * 
	 * @param subTypeField Sub type field to be added.
	 */
	public void addSubTypeField(SubTypeField subTypeField) {
		subTypeFields.add(subTypeField);
	}

	/**
	 * Get name of type field.
	 * 
	 * @return Name of type field.
	 */
	public String getTypeName() {
		return typeName;
	}	
	
	/**
	 * Get list of corresponding sub type fields.
	 * 
	 * @return List of sub type fields.
	 */
	public List<SubTypeField> getSubTypeFields() {
		// Returns the live list, so additions through it change this field.
		return subTypeFields;
	}
	
}
