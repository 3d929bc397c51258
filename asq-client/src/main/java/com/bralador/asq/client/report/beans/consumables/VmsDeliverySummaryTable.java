package com.bralador.asq.client.report.beans.consumables;

import com.bralador.asq.client.model.ConsumablesDeliveryPlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;

/**
 * Milking table plus a sponges header, which comes after all milking headers because
 * super.fillDetails() runs first and clears the list.
 */
public class VmsDeliverySummaryTable extends MilkingDeliverySummaryTable {

	// Class member variables.
	protected SubTypeField spongesSubTypeField;
	private TypeField spongesTypeField;
	private boolean showSponges;

	@Override
	public void setQuotation(QuotationModel quotation) {
		this.quotation = quotation;
		
		// Reset start and end date.
		startDate = null;
		endDate = null;
		// showSponges is set only here, so setQuotation must run before fillDetails for sponges to
		// appear.
		showSponges = false;

		// Loop over all VmsInstances and take contract dates to find the start date of VMS (earliest date) and the end date
		// (latest date).
		for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
			// Same bounds as the VMS delivery details: earliest non-null start, latest non-null
			// end, both null with no instances.
			if (startDate == null) {
				startDate = vmsInstance.getContractStartDate();
			}

			if (endDate == null) {
				endDate = vmsInstance.getContractEndDate();
			}

			if ((vmsInstance.getContractStartDate() != null) && startDate.isAfter(vmsInstance.getContractStartDate())) {
				startDate = vmsInstance.getContractStartDate();
			}

			if ((vmsInstance.getContractEndDate() != null) && endDate.isBefore(vmsInstance.getContractEndDate())) {
				endDate = vmsInstance.getContractEndDate();
			}
			
			// Show sponges only if we use them on at least one vmsInstance in the quotation.
			showSponges = showSponges || vmsInstance.isUseSponges();
		}
	}

	@Override
	public void fillDetails() {
		super.fillDetails();

		// Sponges table will only be shown, if we use them in at least one of the vmsInstances in the quotation.
		if (showSponges) {
			spongesTypeField = new TypeField(resourceBundle.getString("consumableReport.sponges"));		
			// The sub type has an empty name, so only the sponges header labels these products.
			spongesSubTypeField = new SubTypeField("");
			
			// Prepare quotation data.
			if ((startDate != null) && (endDate != null)) {
				
				// Get all consumables from quotation.
				ConsumablesDeliveryPlan deliveryPlan = quotation.getDeliveryPlan();
				// The consumables are read a second time here; only SPONGES entries with a
				// positive total are collected.
				deliveryPlan.getConsumables().forEach(consumable -> {
					
					// Consumables with a positive total amount should be displayed in the table.
					if (consumable.getTotalAmount().intValue() > 0) {
						ProductField productField = new ProductField(consumable, locale);
						ConsumableTypeEnum consumableType = ConsumableTypeEnum.getEnum(consumable.getConsumableType());
						if (ConsumableTypeEnum.SPONGES.equals(consumableType)) {
							spongesSubTypeField.addProductField(productField);
						}
					}
					
				});
				
				// Add the sponges only if there are any entries.
				if (!spongesSubTypeField.getProductFields().isEmpty()) {
					spongesTypeField.addSubTypeField(spongesSubTypeField);
				}
					
				if (!spongesTypeField.getSubTypeFields().isEmpty()) {
					typeFields.add(spongesTypeField);
				}
			}			
		}
	}

}
