/*
 * Builds the cooling summary table from the delivery plan. Each consumable with a positive total
 * amount becomes a ProductField, which is routed into the alkaline, acid, sanitizer or additional
 * buckets created by the superclass. Non-empty cleaning buckets are grouped under one cleaning
 * type and the additional bucket under its own type, with cleaning added to typeFields first.
 */
package com.bralador.asq.client.report.beans.consumables;

import com.bralador.asq.client.model.ConsumablesDeliveryPlan;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;

public class CoolingDeliverySummaryTable extends DeliverySummaryTable {
	private TypeField cleaningTypeField;
	
		
	
	@Override
	public void fillDetails(){
		// super.fillDetails must run first, because it recalculates the plan and creates the fresh
		// buckets filled below. Clearing typeFields keeps repeated calls from stacking duplicate
		// groups.
		super.fillDetails();
		typeFields.clear();
		
		cleaningTypeField = new TypeField(resourceBundle.getString("consumableReport.cleaningHeader"));
		
		if (startDate != null && endDate != null) {
			ConsumablesDeliveryPlan deliveryPlan = quotation.getDeliveryPlan();
			deliveryPlan.getConsumables()
					.forEach(consumable -> {
						if (consumable.getTotalAmount() > 0) {
							ProductField productField = new ProductField(consumable, locale);
							// The four checks are independent calls, so the same ProductField
							// instance is added to every bucket whose check runs its action.
							consumable.runIfAlkaline(x -> alkalineSubTypeField.addProductField(productField));

							consumable.runIfAcid(x -> acidSubTypeField.addProductField(productField));

							consumable.runIfSanitizer(x -> sanitizerSubTypeField.addProductField(productField));

							consumable.runIfTrue(x -> x.getConsumableType()
									.equals(ConsumableTypeEnum.ADDITIONAL.getConsumableType()),
									x -> additonalSubTypeField.addProductField(productField));
						}
					});
			
			if (!alkalineSubTypeField.getProductFields().isEmpty()) {
				cleaningTypeField.addSubTypeField(alkalineSubTypeField);
			}
			
			if (!acidSubTypeField.getProductFields().isEmpty()) {
				cleaningTypeField.addSubTypeField(acidSubTypeField);
			}
			
			if (!sanitizerSubTypeField.getProductFields().isEmpty()) {
				cleaningTypeField.addSubTypeField(sanitizerSubTypeField);
			}
			
			// Empty buckets and empty types are left out, so no header is added without products
			// beneath it.
			if (!cleaningTypeField.getSubTypeFields().isEmpty()) {
				typeFields.add(cleaningTypeField);
			}
			
			if (!additonalSubTypeField.getProductFields().isEmpty()) {
				additionalTypeField.addSubTypeField(additonalSubTypeField);
			}
			
			if (!additionalTypeField.getSubTypeFields().isEmpty()) {
				typeFields.add(additionalTypeField);
			}
		}
	}

}
