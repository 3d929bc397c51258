/*
 * Holds the SfcModel that a calculation works on, plus a one-visit quantity that can be changed
 * and starts at zero rather than null. The asset, formula and quantity getters read through the
 * SfcModel and its asset on every call, so they reflect its current state.
 */
package com.bralador.asq.client.formula;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.SfcModel;

import java.math.BigDecimal;

/**
 * Formula calculation context.
 */
public class FormulaCalculationContext {
	private final SfcModel sfc;
	private BigDecimal oneVisitQuantity;

	public FormulaCalculationContext(SfcModel sfc) {
		this.sfc = sfc;
		this.oneVisitQuantity = BigDecimal.ZERO;
	}

	public final SfcModel getSfc() {
		return sfc;
	}

	public final BigDecimal getOneVisitQuantity() {
		return oneVisitQuantity;
	}

	public final void setOneVisitQuantity(BigDecimal oneVisitQuantity) {
		this.oneVisitQuantity = oneVisitQuantity;
	}

	public final AssetModel getAsset() {
		return sfc.getAsset();
	}

	public final String getQuantityFormula() {
		return sfc.getQuantityFormula();
	}

	public final Integer getQuantityProduct() {
		return sfc.getQuantityProduct();
	}

	public final BigDecimal getAssetQuantity() {
		return getAsset().getQuantity();
	}
}
