/*
 * Milking variant of the consumables delivery table: it sets which consumable columns carry
 * warning signs and rebuilds the year and month grid of delivery flags from the quotation's
 * delivery plan. fillTable first lets the base class fill the table. When both contract dates are
 * set, it then discards the base year list and walks month by month from the start month through
 * the end date. For each month it records whether the delivery plan has a visit in each
 * consumable, udder hygiene and CIP schedule.
 */
package com.bralador.asq.client.report.beans.milking;

import com.bralador.asq.client.model.ConsumablesDeliveryPlan;
import com.bralador.asq.client.model.enumeration.ConsumableEntityTypeEnum;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.report.beans.ConsumablesDeliveryTable;
import com.bralador.asq.client.report.beans.DeliveryMonthField;
import com.bralador.asq.client.report.beans.DeliveryYearField;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MilkingConsumablesDeliveryTable extends ConsumablesDeliveryTable {

	@Override
	protected void fillSignMapping() {
		ConsumablesDeliveryPlan deliveryPlan = quotation.getDeliveryPlan();

		// Liners and cartridges share one column, so the warning is shown if either entity type
		// has one.
		warnSignMapping.setLinersOrCartridges(deliveryPlan.getWarnSign(ConsumableEntityTypeEnum.LINER) ||
			deliveryPlan.getWarnSign(ConsumableEntityTypeEnum.CARTRIDGE));

		warnSignMapping.setMilkTubes(deliveryPlan.getWarnSign(ConsumableTypeEnum.MILK_TUBE));
		warnSignMapping.setShortMilkTubes(deliveryPlan.getWarnSign(ConsumableTypeEnum.SHORT_MILK_TUBE));
		warnSignMapping.setShortPulseTubes(deliveryPlan.getWarnSign(ConsumableTypeEnum.SHORT_PULSE_TUBE));
		warnSignMapping.setTwinPulseTubes(deliveryPlan.getWarnSign(ConsumableTypeEnum.TWIN_PULSE_TUBE));
		warnSignMapping.setAdditionalTubes(deliveryPlan.getWarnSign(ConsumableTypeEnum.ADDITIONAL_TUBE));
	}

	@Override
	protected void fillTable() {
		super.fillTable();

		log.debug("Contract start date = {}", this.startDate);
		log.debug("Contract end date = {}", this.endDate);

		// Without both contract dates the grid left by super.fillTable is kept as is; otherwise it
		// is cleared and rebuilt here.
		if (startDate != null && endDate != null) {
			this.yearFields.clear();

			// loop month by month from start date till end date
			LocalDate curDate = this.startDate.withDayOfMonth(1);

			// add the first year
			DeliveryYearField dyf = new DeliveryYearField();
			dyf.setYear(curDate.getYear());

			log.debug("Year added = {}", curDate.getYear());
			this.yearFields.add(dyf);

			// Months are visited by their first day and included while that day is on or before
			// endDate. For example, a start on the 15th of November and an end on the 1st of
			// February of the next year give November and December under the first year, then
			// January and February under the second. An end on the 31st of January would stop
			// after January.
			while (curDate.isBefore(this.endDate) || curDate.compareTo(this.endDate) == 0) {
				// start a new year when the year changes
				if (dyf.getYear() != curDate.getYear()) {
					// A new year row is opened only when the year changes, so months stay grouped
					// under consecutive year rows in calendar order.
					dyf = new DeliveryYearField();
					dyf.setYear(curDate.getYear());

					this.yearFields.add(dyf);

					log.debug("New year added = {}", curDate.getYear());
				}

				// add month to current year
				DeliveryMonthField dmf = new DeliveryMonthField(this.locale);
				dmf.setMonth(curDate.getMonthValue());

				// The three process calls fill separate flags on the same month field, which is
				// added to its year only after all three have run.
				processConsumables(dmf, curDate.getMonthValue(), curDate.getYear());

				processUdderHygiene(dmf, curDate.getMonthValue(), curDate.getYear());

				processCIP(dmf, curDate.getMonthValue(), curDate.getYear());

				dyf.getMonthFields().add(dmf);

				curDate = curDate.plusMonths(1);
				log.debug("Month added = {}", curDate.getMonth());
			}
		}
	}

	/**
	 * Liner and cartridge schedules are merged into one list so the combined column is marked when
	 * either has a visit in the month, matching the merged warning sign. This method is protected,
	 * unlike the other two process methods, so subclasses can override it.
	 */
	protected void processConsumables(DeliveryMonthField dmf, int month, int year) {
		ConsumablesDeliveryPlan deliveryPlan = this.quotation.getDeliveryPlan();

		List<LocalDateTime> linerOrCartridgeSchedule = new ArrayList<>();
		linerOrCartridgeSchedule.addAll(deliveryPlan.getSchedule(ConsumableEntityTypeEnum.LINER));
		linerOrCartridgeSchedule.addAll(deliveryPlan.getSchedule(ConsumableEntityTypeEnum.CARTRIDGE));
		dmf.setLinersOrCartridges(isVisitInMonth(month, year, linerOrCartridgeSchedule));

		dmf.setMilkTubes(isVisitInMonth(month, year, deliveryPlan.getSchedule(ConsumableTypeEnum.MILK_TUBE)));
		dmf.setShortMilkTubes(isVisitInMonth(month, year, deliveryPlan.getSchedule(ConsumableTypeEnum.SHORT_MILK_TUBE)));
		dmf.setShortPulseTubes(isVisitInMonth(month, year, deliveryPlan.getSchedule(ConsumableTypeEnum.SHORT_PULSE_TUBE)));
		dmf.setTwinPulseTubes(isVisitInMonth(month, year, deliveryPlan.getSchedule(ConsumableTypeEnum.TWIN_PULSE_TUBE)));
		dmf.setAdditionalTubes(isVisitInMonth(month, year, deliveryPlan.getSchedule(ConsumableTypeEnum.ADDITIONAL_TUBE)));

		dmf.setFilters(isVisitInMonth(month, year, deliveryPlan.getSchedule(ConsumableEntityTypeEnum.FILTER)));
		dmf.setOils(isVisitInMonth(month, year, deliveryPlan.getSchedule(ConsumableEntityTypeEnum.OIL)));
	}

	/**
	 * Pre- and post-dipping use their own schedule getters on the delivery plan, while towels use
	 * the generic entity-type schedule.
	 */
	private void processUdderHygiene(DeliveryMonthField dmf, int month, int year) {
		ConsumablesDeliveryPlan deliveryPlan = this.quotation.getDeliveryPlan();

		dmf.setPreDipping(isVisitInMonth(month, year, deliveryPlan.getPreDippingSchedule()));

		dmf.setPostDipping(isVisitInMonth(month, year, deliveryPlan.getPostDippingSchedule()));

		dmf.setTowels(isVisitInMonth(month, year, deliveryPlan.getSchedule(ConsumableEntityTypeEnum.TOWELS)));
	}

	/**
	 * Each CIP flag comes from its own schedule getter on the delivery plan, checked for the same
	 * month and year.
	 */
	private void processCIP(DeliveryMonthField dmf, int month, int year) {
		ConsumablesDeliveryPlan deliveryPlan = this.quotation.getDeliveryPlan();

		dmf.setAlkalines(isVisitInMonth(month, year, deliveryPlan.getAlkalineSchedule()));

		dmf.setAcids(isVisitInMonth(month, year, deliveryPlan.getAcidSchedule()));

		dmf.setSanitizers(isVisitInMonth(month, year, deliveryPlan.getSanitizerSchedule()));
	}
}
