/*
 * Base table for the summary section. It holds the quotation, its contract dates, the resulting
 * list of TypeField groups and the subtype buckets that subclasses fill. fillDetails recalculates
 * the delivery plan, records whether the plan has a warning sign and creates new localized
 * alkaline, acid, sanitizer and additional buckets. It leaves typeFields untouched, so subclasses
 * populate that list after calling super. fillTypeField offers a generic way to file a product
 * under a subtype named after its consumable type.
 */
package com.bralador.asq.client.report.beans.consumables;

import com.bralador.asq.client.model.ConsumablesDeliveryPlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.report.ReportElement;
import com.bralador.asq.database.entities.ConsumableType;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class DeliverySummaryTable extends ReportElement {

	protected final List<TypeField> typeFields = new ArrayList<>();
	protected QuotationModel quotation;
	protected LocalDate startDate;
	protected LocalDate endDate;
	
	/**
	 * Stays false until fillDetails reads the plan's warning-sign flag.
	 */
	protected Boolean warnSignDescription = false;
	protected SubTypeField alkalineSubTypeField;
	protected SubTypeField acidSubTypeField;
	protected SubTypeField sanitizerSubTypeField;
	protected TypeField additionalTypeField;
	protected SubTypeField additonalSubTypeField;
	
	
	
	/**
	 * set the quotation for whom delivery details are being calculated
	 * 
	 * @param quotation - the quotation for whom details are calculated
	 */
	public void setQuotation(final QuotationModel quotation) {
		// The contract dates are copied here for subclasses, which check both for null before
		// building rows.
		this.quotation = quotation;
		this.startDate = quotation.getContractStartDate();
		this.endDate = quotation.getContractEndDate();
	}
	
	@Override
	/** fill the deliveryDetails list */
	public void fillDetails() {
		quotation.calculateDeliveryPlan();
		
		ConsumablesDeliveryPlan deliveryPlan = quotation.getDeliveryPlan();
		// Reading the plan after calculateDeliveryPlan keeps the flag in step with the
		// recalculated deliveries.
		warnSignDescription = deliveryPlan.hasWarnSign();
		
		// Each call replaces the buckets with empty ones, so products from an earlier fill do not
		// carry over into the new buckets.
		alkalineSubTypeField = new SubTypeField(resourceBundle.getString("summaryReport.alkaline"));
		acidSubTypeField = new SubTypeField(resourceBundle.getString("summaryReport.acid"));
		sanitizerSubTypeField = new SubTypeField(resourceBundle.getString("summaryReport.sanitizer"));
		additionalTypeField = new TypeField(resourceBundle.getString("consumableReport.additionalHeader"));
		// The additional subtype is given an empty name.
		additonalSubTypeField = new SubTypeField("");
	}
	
	/**
	 * @return the typeFields list for the beans data source
	 */
	public final List<TypeField> getTypeFields() {
		return typeFields;
	}
	
	public final Boolean getWarnSignDescription() {
		return warnSignDescription;
	}
	
	/**
	 * Adds the product to the first subtype in tf whose name equals its consumable type's
	 * localized name, and returns there. Only if none matches is a new subtype created and
	 * appended, so two products of the same type end up in one subtype.
	 */
	protected void fillTypeField(TypeField tf, ProductField product) {
		ConsumableType consumableType = product.getConsumableModel().getConsumableType();
		
		
		for (SubTypeField stf : tf.getSubTypeFields()) {
			if (stf.getName().equals(consumableType.getName(locale))) {
				stf.addProductField(product);
				return;
			}
		}
		
		//no elements - add new subtype
		SubTypeField  stf = new SubTypeField(consumableType.getName(locale));
		stf.addProductField(product);
		tf.addSubTypeField(stf);
	}
}
