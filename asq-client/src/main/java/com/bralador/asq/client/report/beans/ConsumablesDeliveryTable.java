package com.bralador.asq.client.report.beans;

import com.bralador.asq.client.model.ConsumableModel;
import com.bralador.asq.client.model.ConsumablesDeliveryPlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.enumeration.ConsumableEntityTypeEnum;
import com.bralador.asq.client.report.ReportElement;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Contains the data needed to build the consumables delivery table of the reports.
 */
public class ConsumablesDeliveryTable extends ReportElement {

	/**
     * The different years to be displayed in the table
	 */
	protected final List<DeliveryYearField> yearFields = new ArrayList<>();


    /**
	 * Contains boolean indicating whether there is a warning on a specific column
	 */
	protected final DeliveryWarnSignMapping warnSignMapping = new DeliveryWarnSignMapping();


	/**
	 * A reference to the quotation associated with this table
	 */
	protected QuotationModel quotation;

	/**
	 * The contract start date of the quotation.
	 */
	protected LocalDate startDate;

	/**
	 * The contract end date of the quotation.
	 */
	protected LocalDate endDate;

	/**
	 * The different consumables deliveries, grouped by localized category name
	 */
	protected Map<String, List<ConsumableModel>> consumables = new LinkedHashMap<>();



	/**
	 * The contract dates are read once, here. A null quotation throws immediately, and later
	 * changes to the quotation's dates are not seen until this is called again.
	 */
	public void setQuotation(QuotationModel inQuotation){
		quotation = inQuotation;
		startDate = quotation.getContractStartDate();
		endDate = quotation.getContractEndDate();
	}

	public QuotationModel getQuotation() {
		return quotation;
	}

	public Map<String, List<ConsumableModel>> getConsumables() {
		return consumables;
	}

	public void setConsumables(Map<String, List<ConsumableModel>> consumables) {
		this.consumables = consumables;
	}

	@Override
	public void fillDetails() {
		super.fillDetails();

		// Fill the different table component
		fillTable();
		fillSignMapping();
	}


	/**
	 * Override this method to fill any rows mapping that may be needed for the subclasses implementations
	 */
	protected void fillSignMapping(){}

	protected void fillTable(){
		// Overrides should keep this call, because fillAllConsumables reads the plan through
		// quotation.getDeliveryPlan().
		quotation.calculateDeliveryPlan();
	}

	public final List<DeliveryYearField> getYearFields() {
		return yearFields;
	}

	public final DeliveryWarnSignMapping getWarnSignMapping() {
		return warnSignMapping;
	}

    /**
     * Tells if there is at least one "true" in the warning sign mapping
     */
    public final Boolean containsWarning() {
        return warnSignMapping.containsTrue();
    }


	/**
	 * Returns whether there is a visit in the specified month/year
	 */
	public static boolean isVisitInMonth( int month, int year, List<LocalDateTime> visits ){

		if ( visits.isEmpty() ) {
			return Boolean.FALSE;
		}

		// Month is 1-based, like getMonthValue. The year must match too, so the same month in
		// another year does not count. A null list throws.
		for (LocalDateTime visitDate : visits ){
			if ( visitDate.getMonthValue() == month && visitDate.getYear() == year ){
				return Boolean.TRUE;
			}
		}

		return Boolean.FALSE;
	}

	/**
	 * Categories are inserted in a fixed order, which the LinkedHashMap keeps for display, and
	 * empty categories are left out. Keys are localized text, so two keys that translate alike
	 * make the later list replace the earlier one. A missing bundle key throws
	 * MissingResourceException.
	 */
	public void fillAllConsumables(ResourceBundle resourceBundle) {

		ConsumablesDeliveryPlan deliveryPlan = quotation.getDeliveryPlan();

		// Liners and cartridges share one category, just as teat dip and towels do below.
		List<ConsumableModel> liners = deliveryPlan.getConsumables(ConsumableEntityTypeEnum.LINER, ConsumableEntityTypeEnum.CARTRIDGE);
		if (!liners.isEmpty()) {
			consumables.put(resourceBundle.getString("summaryReport.liners"), liners);
		}

		List<ConsumableModel> tubes = deliveryPlan.getConsumables(ConsumableEntityTypeEnum.TUBE);
		if (!tubes.isEmpty()) {
			consumables.put(resourceBundle.getString("summaryReport.tubes"), tubes);
		}

		List<ConsumableModel> filters = deliveryPlan.getConsumables(ConsumableEntityTypeEnum.FILTER);
		if (!filters.isEmpty()) {
			consumables.put(resourceBundle.getString("summaryReport.filters"), filters);
		}

		List<ConsumableModel> oils = deliveryPlan.getConsumables(ConsumableEntityTypeEnum.OIL);
		if (!oils.isEmpty()) {
			consumables.put(resourceBundle.getString("summaryReport.oil"), oils);
		}

		List<ConsumableModel> teatdips = deliveryPlan.getConsumables(ConsumableEntityTypeEnum.TEATDIP, ConsumableEntityTypeEnum.TOWELS);
		if (!teatdips.isEmpty()) {
			consumables.put(resourceBundle.getString("summaryReport.udderHygiene"), teatdips);
		}

		List<ConsumableModel> detergents = deliveryPlan.getConsumables(ConsumableEntityTypeEnum.DETERGENT);
		if (!detergents.isEmpty()) {
			consumables.put(resourceBundle.getString("summaryReport.cipCleaning"), detergents);
		}

		List<ConsumableModel> sponges = deliveryPlan.getConsumables(ConsumableEntityTypeEnum.SPONGES);
		if (!sponges.isEmpty()) {
			consumables.put(resourceBundle.getString("consumableReport.sponges"), sponges);
		}

		List<ConsumableModel> additionals = deliveryPlan.getConsumables(ConsumableEntityTypeEnum.ADDITIONAL);
		if (!additionals.isEmpty()) {
			consumables.put(resourceBundle.getString("summaryReport.additionalConsumables"), additionals);
		}

	}

}
