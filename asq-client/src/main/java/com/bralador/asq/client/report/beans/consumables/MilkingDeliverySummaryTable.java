/*
 * Sorts the quotation's consumables into report groups for a milking table: oil, liners,
 * cartridges, filters, tubes, CIP chemicals, udder hygiene and additional items. fillDetails
 * rebuilds the inherited typeFields list on each call. It turns each consumable with a positive
 * total into a ProductField and routes it to a type or sub-type by its consumable type. It then
 * adds only the groups that received entries, in a fixed order that becomes the table order.
 */
package com.bralador.asq.client.report.beans.consumables;

import com.bralador.asq.client.model.ConsumablesDeliveryPlan;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;

public class MilkingDeliverySummaryTable extends DeliverySummaryTable {
	
	// Class member variables.
	private TypeField oilTypeField;
	private TypeField linerTypeField;
	private TypeField cartridgeTypeField;
	private TypeField filterTypeField;
	private TypeField tubeTypeField;
	private TypeField cipTypeField;
	private TypeField udderHygieneTypeField;
	private SubTypeField preMilkingSubTypeField;
	private SubTypeField postMilkingSubTypeField;
	private SubTypeField udderTowelSubTypeField;
	

	@Override
	public void fillDetails() {
		// The base step runs first; typeFields is then cleared, so a repeated call does not keep
		// rows from an earlier call.
		super.fillDetails();

		// Clear list of type fields.
		typeFields.clear();
		
		// Create new type field objects.
		oilTypeField = new TypeField(resourceBundle.getString("consumableReport.oilHeader"));
		linerTypeField = new TypeField(resourceBundle.getString("consumableReport.linerHeader"));
		cartridgeTypeField = new TypeField(resourceBundle.getString("consumableReport.cartridgeHeader"));
		filterTypeField = new TypeField(resourceBundle.getString("consumableReport.filterHeader"));
		tubeTypeField = new TypeField(resourceBundle.getString("consumableReport.tubeHeader"));
		cipTypeField = new TypeField(resourceBundle.getString("consumableReport.cipHeader"));
		udderHygieneTypeField = new TypeField(resourceBundle.getString("consumableReport.udderHeader"));

		preMilkingSubTypeField = new SubTypeField(resourceBundle.getString("consumableReport.premilking"));
		postMilkingSubTypeField = new SubTypeField(resourceBundle.getString("consumableReport.postmilking"));
		udderTowelSubTypeField = new SubTypeField(resourceBundle.getString("consumableReport.udderTowel"));
		
		// Prepare quotation data.
		if ((startDate != null) && (endDate != null)) {

			// Get all consumables from quotation.
			ConsumablesDeliveryPlan deliveryPlan = quotation.getDeliveryPlan();
			deliveryPlan.getConsumables().forEach(consumable -> {
				
				// Consumables with a positive total amount should be displayed in the table.
				if (consumable.getTotalAmount().intValue() > 0) {
					ProductField productField = new ProductField(consumable, locale);
					// Switching on a null enum throws NullPointerException, so the looked-up type
					// must not be null.
					ConsumableTypeEnum consumableType = ConsumableTypeEnum.getEnum(consumable.getConsumableType());
					switch (consumableType) {
						case VACUUM_PUMP_OIL:
							fillTypeField(oilTypeField, productField);
							break;
						case LINER:
							fillTypeField(linerTypeField, productField);
							break;
						case CARTRIDGE:
							fillTypeField(cartridgeTypeField, productField);
							break;
						case MILK_FILTER:
							fillTypeField(filterTypeField, productField);
							break;
						case MILK_TUBE:
						case SHORT_MILK_TUBE:
						case SHORT_PULSE_TUBE:
						case TWIN_PULSE_TUBE:
						case ADDITIONAL_TUBE:
							fillTypeField(tubeTypeField, productField);
							break;
						case UDDER_TOWEL:
							udderTowelSubTypeField.addProductField(productField);
							break;
						case ADDITIONAL:
							additonalSubTypeField.addProductField(productField);
							break;
						default:
							// Each check runs on its own, so one product can be added to several
							// of these sub-types, or to none of them.
							consumable.runIfAlkaline(x -> alkalineSubTypeField.addProductField(productField));
							consumable.runIfAcid(x -> acidSubTypeField.addProductField(productField));
							consumable.runIfSanitizer(x -> sanitizerSubTypeField.addProductField(productField));
							consumable.runIfPreDipping(x -> preMilkingSubTypeField.addProductField(productField));
							consumable.runIfPostDipping(x -> postMilkingSubTypeField.addProductField(productField));
							break;
					}						
				}
				
			});
			
			// Add filled type field objects to list.
			if (!oilTypeField.getSubTypeFields().isEmpty()) {
				typeFields.add(oilTypeField);
			}

			if (!linerTypeField.getSubTypeFields().isEmpty()) {
				typeFields.add(linerTypeField);
			}

			if (!cartridgeTypeField.getSubTypeFields().isEmpty()) {
				typeFields.add(cartridgeTypeField);
			}

			if (!filterTypeField.getSubTypeFields().isEmpty()) {
				typeFields.add(filterTypeField);
			}

			if (!tubeTypeField.getSubTypeFields().isEmpty()) {
				typeFields.add(tubeTypeField);
			}
			
			// Create CIP type fields.
			if (!alkalineSubTypeField.getProductFields().isEmpty()) {
				cipTypeField.addSubTypeField(alkalineSubTypeField); 
			}
			if (!acidSubTypeField.getProductFields().isEmpty()) {
				cipTypeField.addSubTypeField(acidSubTypeField); 
			}
			if (!sanitizerSubTypeField.getProductFields().isEmpty()) {
				cipTypeField.addSubTypeField(sanitizerSubTypeField); 
			}
			
			if (!cipTypeField.getSubTypeFields().isEmpty()) {
				typeFields.add(cipTypeField);
			}
			
			// Create udder hygiene type fields.
			if (!preMilkingSubTypeField.getProductFields().isEmpty()) {
				udderHygieneTypeField.addSubTypeField(preMilkingSubTypeField); 
			}
			if (!postMilkingSubTypeField.getProductFields().isEmpty()) {
				udderHygieneTypeField.addSubTypeField(postMilkingSubTypeField); 
			}
			if (!udderTowelSubTypeField.getProductFields().isEmpty()) {
				udderHygieneTypeField.addSubTypeField(udderTowelSubTypeField); 
			}
			
			if (!udderHygieneTypeField.getSubTypeFields().isEmpty()) {
				typeFields.add(udderHygieneTypeField);
			}

			// Add additional type fields only if they have entries.
			if (!additonalSubTypeField.getProductFields().isEmpty()) {
				additionalTypeField.addSubTypeField(additonalSubTypeField); 
			}

			if (!additionalTypeField.getSubTypeFields().isEmpty()) {
				typeFields.add(additionalTypeField);
			}
		}
	}

}
