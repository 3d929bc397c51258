/*
 * Holds one report row for a consumable: its name, article number, warning flag and a list of
 * per-delivery detail rows. The model constructor computes the quantity text and unit once and
 * reuses them for every delivery with a positive amount. The string constructor builds a row
 * without a model, and its details are then added through addDetailField.
 */
package com.bralador.asq.client.report.beans.consumables;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.ConsumableDelivery;
import com.bralador.asq.client.model.ConsumableModel;
import com.bralador.asq.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductField {

	private final ConsumableModel consumableModel;
	private final String consName;
	private final String consArtNum;
	private Boolean warnSign = false;
	private final List<ConsumableDetailsField> consumableDetails = new ArrayList<>();

	/**
	 * Constructor.
	 * 
	 * @param consumableModel Consumable model for the product field.
	 * @param locale Locale used for the measurement unit names.
	 */
	public ProductField(ConsumableModel consumableModel, AsqLocale locale) {
		this.consumableModel = consumableModel;
		// A missing article number is replaced with a fixed placeholder, so rows built from a
		// model never have a null article number.
		this.consArtNum = consumableModel.getArticleNumber() != null ? consumableModel.getArticleNumber() : "00000000";
		this.consName = consumableModel.getName();
		this.warnSign = consumableModel.hasWarnSign();

		// Shows the package quantity when the model asks for it, and the plain quantity otherwise.
		String qty = consumableModel.isShowQuantityInPackage()
				? StringUtils.convertInteger(consumableModel.getQuantityInPackage())
				: StringUtils.convertInteger(consumableModel.getQuantity());
		String quantityMeasurementUnit = consumableModel.getQuantityMeasurementUnit() != null
				? consumableModel.getQuantityMeasurementUnit().getName(locale) : "";
		String consumableMeasurementUnit =
				consumableModel.getMeasurementUnit() != null ? consumableModel.getMeasurementUnit().getName(locale) : "";
		// Prefers the quantity unit and falls back to the consumable unit only when the quantity
		// unit is null or empty.
		String uom = StringUtils.isEmpty(quantityMeasurementUnit) ? consumableMeasurementUnit : quantityMeasurementUnit;
		
		// Deliveries with a zero or negative whole amount get no detail row.
		for (ConsumableDelivery delivery : consumableModel.getDeliveries()) {
			if (delivery.getAmount().intValue() > 0) {
				ConsumableDetailsField consDetField = new ConsumableDetailsField(delivery, qty, uom);
				consumableDetails.add(consDetField);
			}
		}
		
		// Guarantees at least one detail row, carrying only quantity and unit, when no delivery
		// qualified.
		if (consumableDetails.isEmpty()) {
			consumableDetails.add(new ConsumableDetailsField(qty, uom));
		}

	}

	/**
	 * Constructor.
	 * 
	 * @param consArtNum Article number of the product field.
	 * @param consName Consumable name of the product field.
	 * @param warnSign Corresponding warning sign.
	 */
	public ProductField(String consArtNum, String consName, Boolean warnSign) {
		this.consArtNum = consArtNum;
		this.consName = consName;
		this.warnSign = warnSign;
		// Without a model, the detail list starts empty.
		this.consumableModel = null;
	}

	public final Boolean getWarnSign() {
		return warnSign;
	}

	public final void setWarnSign(Boolean warnSign) {
		this.warnSign = warnSign;
	}

	/**
	 * Returns the internal list itself, so changes made by callers affect this row.
	 */
	public final List<ConsumableDetailsField> getConsumableDetailsFields() {
		return this.consumableDetails;
	}

	public final String getConsName() {
		return consName;
	}

	public final String getConsArtNum() {
		return consArtNum;
	}

	public boolean isEmpty() {
		// True only when both name and article number are null. That cannot happen for rows built
		// from a model, because the article number is always set there.
		return consName == null && consArtNum == null;
	}

	public final void addDetailField(ConsumableDetailsField detailField) {
		consumableDetails.add(detailField);
	}

	public final ConsumableModel getConsumableModel() {
		return consumableModel;
	}

}
