/*
 * Defines three formula types, each carrying an Integer code from 0 to 2. equalsFormulaType
 * compares a code by value, and toString prints the code, so SFC_REQUIRED_PART_COUNT prints as
 * "1".
 */
package com.bralador.asq.client.formula;

public enum FormulaTypeEnum {

	MIXED(0), SFC_REQUIRED_PART_COUNT(1), COMPONENT_DEFAULT_COUNT(2);

	private final Integer formulaType;

	private FormulaTypeEnum(final Integer ft) {
		this.formulaType = ft;
	}

	public boolean equalsFormulaType(final Integer otherFormulaType) {
		return otherFormulaType == null ? false : otherFormulaType.equals(this.formulaType);
	}

	public Integer getFormulaType() {
		return formulaType;
	}

	@Override
	public String toString() {
		return this.formulaType != null ? this.formulaType.toString() : "";
	}
}
