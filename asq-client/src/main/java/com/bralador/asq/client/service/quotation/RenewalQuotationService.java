/*
 * Declares the steps for building a renewal quotation from its parent quotation. These cover
 * copying quotation data, choosing VMS instances by ordnum, setting labour time for visits,
 * estimating the next test date and running hours, stepping through visit types, and placing
 * delivery dates inside a period.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.database.entities.VmsSupportContractType;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

public interface RenewalQuotationService {

	/**
	 * The contract interval, the downgrade type and the upgrade flag all come from the caller
	 * alongside both quotation models.
	 */
	void fillRenewalQuotationWithQuotationData(QuotationModel quotationModel, QuotationModel parentQuotationModel, int renewalContractInterval, VmsSupportContractType downgradeContractType, boolean upgradeIsaiPlus);

	void initRenewalVmsInstanceOrdnums(List<Integer> selectedVmsInstanceOrdnums);

	List<Integer> getRenewalVmsInstanceOrdnums();

	/**
	 * Two overloads: one takes labour times keyed by a Long id, the other takes a whole quotation
	 * model.
	 */
	void setLaborTimeForVisit(Map<Long, BigDecimal> laborVisitTimes);

	void setLaborTimeForVisit(QuotationModel quotationModel);

	LocalDate getTestDate(VisitModel parentLastVisit, LocalDate reducedTestDate);

	Integer calcEstimate(VisitModel parentLastVisit, BigDecimal runningHoursDay, Integer lastEstimate);

	int getDaysBetween(VisitModel parentLastVisit);

	List<Long> getVisitTypeIds(QuotationModel parentQuotation);

	Long getNextVisitTypeId(List<Long> visitTypeIds, Long currentVisitTypeId);

	/**
	 * These three variants differ only in the unit of the delivery interval (hours, days or
	 * months). Each is bounded by a begin date and an end date.
	 */
	LocalDate getDeliveryDateByHours(LocalDate beginDate, LocalDate endDate, int deliveryIntervalInHours);

	LocalDate getFirstDeliveryDateByDays(LocalDate beginDate, LocalDate endDate, int deliveryIntervalInDays);

	LocalDate getFirstDeliveryDateByMonths(LocalDate beginDate, LocalDate endDate, int deliveryIntervalInMonths);

	LocalDate getVmsContractStartDate(List<VmsInstanceModel> vmsInstances);

	void initSkippedFirstHydraulicOilVisit(QuotationModel renewalQuotationModel, QuotationModel parentQuotationModel);
}
