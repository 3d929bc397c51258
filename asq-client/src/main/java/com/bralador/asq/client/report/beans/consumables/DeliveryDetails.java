/*
 * Produces the per-month delivery rows and the delivery timeline for a quotation's detail section.
 * setQuotation stores the quotation and its contract dates. fillDetails then recalculates the
 * delivery plan and turns each delivery of every consumable with a positive total into a
 * DeliveryDetailsField. Rows that share article number, name, units, year and month are merged by
 * adding their quantities. Non-empty plan dates and the quotation's visit dates go into the
 * timeline, and nothing is filled when either contract date is null.
 */
package com.bralador.asq.client.report.beans.consumables;

import com.bralador.asq.client.model.ConsumableDelivery;
import com.bralador.asq.client.model.ConsumablesDeliveryPlan;
import com.bralador.asq.client.model.ConsumablesDeliveryPlanDate;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.report.ReportElement;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DeliveryDetails extends ReportElement {

	protected QuotationModel quotation;
	protected final List<DeliveryDetailsField> deliveryDetailsFields = new ArrayList<>();
	protected final DeliveryTimeline timeline = new DeliveryTimeline();
	protected LocalDate startDate;
	protected LocalDate endDate;

	/**
	 * set the quotation for whom delivery details are being calculated
	 * 
	 * @param quotation
	 *            - the quotation for whom details are calculated
	 */
	public void setQuotation(final QuotationModel quotation) {
		this.quotation = quotation;
		startDate = quotation.getContractStartDate();
		endDate = quotation.getContractEndDate();
	}

	@Override
	public String getParameterName() {
		return "details";
	}

	/**
	 * @return the deliveryDetailsFields list for the beans data source
	 */
	public final List<DeliveryDetailsField> getDeliveryDetailsFields() {
		return deliveryDetailsFields;
	}

	@Override
	/** fill the deliveryDetails list */
	public void fillDetails() {
		// The plan is recalculated before it is read, and this happens even when the contract
		// dates are missing and no rows follow.
		quotation.calculateDeliveryPlan();
		if (startDate != null && endDate != null) {
			final ConsumablesDeliveryPlan deliveryPlan = quotation.getDeliveryPlan();
			final DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy");
			deliveryPlan.getConsumables().forEach(consumable -> {
				if (consumable.getTotalAmount() > 0) {
					for (ConsumableDelivery delivery : consumable.getDeliveries()) {

						final DeliveryDetailsField field = new DeliveryDetailsField();
						field.setArticleNumber(consumable.getArticleNumber());
						field.setName(consumable.getName());
						field.setYear(delivery.getDate().format(dtf));
						field.setMonth(delivery.getDate().getMonth());
						// For meter-based consumables, a month with any delivery shows the
						// consumable's own quantity instead of the delivered amount, and a month
						// without one shows 0.
						if (consumable.isMeters()) {
							field.setQuantity(delivery.getAmount() > 0 ? consumable.getQuantity() : 0);
						} else {
							field.setQuantity(delivery.getAmount());
						}
						// The quantity unit takes precedence over the measurement unit. With
						// neither, units stays null, which the row comparison tolerates through
						// Objects.equals.
						if (consumable.getQuantityMeasurementUnit() != null) {
							field.setUnits(consumable.getQuantityMeasurementUnit().getName(locale));
						} else if (consumable.getMeasurementUnit() != null) {
							field.setUnits(consumable.getMeasurementUnit().getName(locale));
						}
						// Say an article already has a row of 3 for a month, with the same name,
						// units and year. A further delivery of 5 for that month leaves one row of
						// 8 instead of adding a second row.
						if (existDeliveryDetailsData(field)) {
							updateDeliveryDetailsFields(field);
						} else {
							deliveryDetailsFields.add(field);
						}
					}
				}
			});
			for (ConsumablesDeliveryPlanDate deliveryDate : deliveryPlan.getDates()) {
				if (!deliveryDate.isEmpty()) {
					timeline.addDeliveryDate(deliveryDate.getDate());
				}
			}

			// Visits are added only inside the date check, so a quotation without contract dates
			// gets no visit entries either.
			fillVisits();
		}
	}

	protected void fillVisits() {

		for (VisitModel visit : quotation.getVisits()) {
			timeline.addVisitDate(visit.getVisitDate());
		}
	}

	public final DeliveryTimeline getTimeline() {
		return timeline;
	}

	/**
	 * Adds the new quantity to every matching row. Within this class, rows are only appended when
	 * none matches, so at most one row is updated.
	 */
	private void updateDeliveryDetailsFields(final DeliveryDetailsField newDeliveryDetailsField) {
		deliveryDetailsFields.forEach(deliveryDetailsField -> {
			checkAndUpdateDeliveryDetailsFields(deliveryDetailsField, newDeliveryDetailsField);
		});
	}

	private void checkAndUpdateDeliveryDetailsFields(final DeliveryDetailsField deliveryDetailsField,
			final DeliveryDetailsField newDeliveryDetailsField) {
		final boolean equalsDeliveryDetailsField = equalsTableFieldForReport(deliveryDetailsField,
				newDeliveryDetailsField);
		if (equalsDeliveryDetailsField) {
			deliveryDetailsField
					.setQuantity(deliveryDetailsField.getQuantity() + newDeliveryDetailsField.getQuantity());
		}
	}

	private boolean existDeliveryDetailsData(final DeliveryDetailsField newDeliveryDetailsField) {
		return deliveryDetailsFields.stream().anyMatch(deliveryDetailsField -> equalsTableFieldForReport(
				deliveryDetailsField, newDeliveryDetailsField));
	}

	private boolean equalsTableFieldForReport(final DeliveryDetailsField deliveryDetailsField,
			final DeliveryDetailsField newDeliveryDetailsField) {
		// Article number, name, year and month are compared with equals on the existing row, so
		// these must be non-null; only units may be null.
		return deliveryDetailsField.getArticleNumber().equals(newDeliveryDetailsField.getArticleNumber())
				&& deliveryDetailsField.getName().equals(newDeliveryDetailsField.getName())
				&& Objects.equals(deliveryDetailsField.getUnits(), newDeliveryDetailsField.getUnits())
				&& deliveryDetailsField.getYear().equals(newDeliveryDetailsField.getYear())
				&& deliveryDetailsField.getMonth().equals(newDeliveryDetailsField.getMonth());
	}

}
