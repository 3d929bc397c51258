package com.bralador.asq.client.model.dashboard;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.DashboardService;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.DashboardCustomer;
import com.bralador.asq.database.entities.DashboardDealer;
import com.bralador.asq.database.entities.DashboardQuotation;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class for executing Dashboard related calculations over application
 * data.
 *
 */
public class DashboardCalculator {

	// service providing dashboard totals
	private DashboardService dashboardService;
	// dealer related data for all dealers
	private List<DashboardDealer> dashboardDealers;
	// dealer related data for only selected dealers
	private List<DashboardDealer> selectedDashboardDealers;
	// quotation related data for only selected dealers
	private List<DashboardQuotation> selectedDashboardQuotations;

	/**
	 * Private default constructor
	 */
	private DashboardCalculator() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param dashboardDealers         Dealer related data for all dealers.
	 * @param selectedDashboardDealers Dealer related data for selected dealers.
	 * @param selectedDashboardQuotations Quotation related data for selected
	 *                                    dealers.
	 */
	public DashboardCalculator(final List<DashboardDealer> dashboardDealers,
			final List<DashboardDealer> selectedDashboardDealers,
			final List<DashboardQuotation> selectedDashboardQuotations) {
		super();
		this.dashboardDealers = dashboardDealers;
		this.selectedDashboardDealers = selectedDashboardDealers;
		this.selectedDashboardQuotations = selectedDashboardQuotations;
		// The service is looked up once, when the calculator is built.
		this.dashboardService = ApplicationContext.getBean(DashboardService.class);
	}

	/**
	 * Calculates Summarized data from quotation and dealer related data.
	 * 
	 * @return the object with quotation related data.
	 */
	public DashboardQuotationData calculateSummarizedData() {
		final DashboardQuotationData quotationData = new DashboardQuotationData();
		BigDecimal totalLaborCost = BigDecimal.ZERO;
		BigDecimal totalContractValue = BigDecimal.ZERO;

		// With no selected dealers both totals stay zero and are shown as zero with two decimals.
		if (selectedDashboardDealers != null) {
			totalLaborCost = dashboardService.getTotalLaborCostForDealers(selectedDashboardDealers);
			totalContractValue = dashboardService.getTotalContractValueForDealers(selectedDashboardDealers);
		}
		quotationData.setTotalLabourCost(StringUtils.convertBigDecimal(totalLaborCost, 2));
		quotationData.setTotalContractValue(StringUtils.convertBigDecimal(totalContractValue, 2));

		int numberOfCows = 0;
		int numberOfMilkingPoints = 0;
		int servicesPerformed = 0;
		int servicesRemaining = 0;
		int vmsSystems = 0;
		int parlorSystems = 0;
		int rotarySystems = 0;
		int stanchionSystems = 0;
		int feedingSystems = 0;
		int coolingSystems = 0;
		int selectedCustomerCount = 0;
		BigDecimal contractValue = BigDecimal.ZERO;
		// Distinct customers rely on DashboardCustomer equality; a null customer is kept as one
		// more entry and counted.
		final Set<DashboardCustomer> selectedCustomers = new HashSet<>();
		if (selectedDashboardQuotations != null) {
			for (final DashboardQuotation dashboardQuotation : selectedDashboardQuotations) {
				// collect distinct customers
				selectedCustomers.add(dashboardQuotation.getCustomer());
				// calculate total of cows
				numberOfCows += NumericUtils.nonNullValueOf(dashboardQuotation.getCowCount());
				// calculate total of milking points
				numberOfMilkingPoints += NumericUtils.nonNullValueOf(dashboardQuotation.getMilkingPointCount());
				// calculate total of performed services
				servicesPerformed += NumericUtils.nonNullValueOf(dashboardQuotation.getServicesPerformed());
				// calculate total of remaining services
				servicesRemaining += NumericUtils.nonNullValueOf(dashboardQuotation.getServicesRemaining());
				// calculate total contract value
				contractValue = contractValue.add(dashboardQuotation.getContractValue() != null
						? dashboardQuotation.getContractValue()
						: BigDecimal.ZERO, MathContext.DECIMAL64).setScale(2,
						RoundingMode.UP);

				// Each quotation lands in at most one system bucket. Milking styles are tested in
				// the order Parlor, Rotary, Stanchion, then AMS. An AMS quotation whose type is
				// not VMS is counted in no bucket.
				final int systemCount = NumericUtils.nonNullValueOf(dashboardQuotation.getSystemCount());
				if (Utils.isInstanceKeyFound("System Milking", dashboardQuotation.getSystemId())) {
					// calculate total of milking systems
					// calculate total of milking systems with style "Parlor"
					if (Utils.isInstanceKeyFound("System Style Parlor", dashboardQuotation.getStyleId())) {
						parlorSystems += systemCount;
					}
					// calculate total of milking systems with style "Rotary"
					else if (Utils.isInstanceKeyFound("System Style Rotary", dashboardQuotation.getStyleId())) {
						rotarySystems += systemCount;
					}
					// calculate total of milking systems with style "Stanchion"
					else if (Utils.isInstanceKeyFound("System Style Stanchion", dashboardQuotation.getStyleId())) {
						stanchionSystems += systemCount;
					}
					// calculate total of milking systems with style "AMS" and type "VMS"
					else if (Utils.isInstanceKeyFound("System Style AMS", dashboardQuotation.getStyleId())
							&& Utils.isInstanceKeyFound("System Type VMS", dashboardQuotation.getTypeId())) {
						vmsSystems += systemCount;
					}
				}
				// calculate total of feeding systems
				else if (Utils.isInstanceKeyFound("System Feeding", dashboardQuotation.getSystemId())) {
					feedingSystems += systemCount;
				}
				// calculate total of cooling systems
				else if (Utils.isInstanceKeyFound("System Cooling", dashboardQuotation.getSystemId())) {
					coolingSystems += systemCount;
				}
				// Once any quotation is selected, this replaces the dealer-based total set above
				// with the running sum. Each step of that sum is rounded up to two decimals, for
				// example 10.001 + 5.001 gives 10.01 and then 15.02. A null contract value counts
				// as zero.
				quotationData.setTotalContractValue(String.valueOf(contractValue));
			}
			// Counts distinct customers, not quotations.
			selectedCustomerCount = selectedCustomers.size();
		}
		quotationData.setNumberOfCows(String.valueOf(numberOfCows));
		quotationData.setNumberOfMilkingPoints(String.valueOf(numberOfMilkingPoints));
		quotationData.setNumberOfPerformedServices(String.valueOf(servicesPerformed));
		quotationData.setNumberOfRemainingServices(String.valueOf(servicesRemaining));
		quotationData.setTotalNumberOfServices(String.valueOf(servicesPerformed + servicesRemaining));
		quotationData.setTotalNumberOfParlorMilkingSystems(String.valueOf(parlorSystems));
		quotationData.setTotalNumberOfRotaryMilkingSystems(String.valueOf(rotarySystems));
		quotationData.setTotalNumberOfStanchionRtsMilkingSystems(String.valueOf(stanchionSystems));
		quotationData.setTotalNumberOfVmsMilkingSystems(String.valueOf(vmsSystems));
		quotationData.setTotalNumberOfFeedingSystems(String.valueOf(feedingSystems));
		quotationData.setTotalNumberOfCoolingSystems(String.valueOf(coolingSystems));

		int customerCount = 0;
		int contractCount = 0;
		if (dashboardDealers != null) {
			// Customer and contract totals cover all dealers, not only the selected ones.
			for (final DashboardDealer dashboardDealer : dashboardDealers) {
				// calculate total of customers
				customerCount += dashboardDealer.getCustomerCount();
				// calculate total of contracts
				contractCount += dashboardDealer.getContractCount();

			}
		}
		quotationData.setTotalNumberOfCustomers(String.valueOf(customerCount));
		quotationData.setTotalNumberOfContracts(String.valueOf(contractCount));

		// calculate labor cost per customer
		BigDecimal selectedCustomerLaborCost = BigDecimal.ZERO;
		// Guards the division against zero customers. DECIMAL64 keeps a repeating quotient from
		// throwing, for example 100 / 3 gives 33.33333333333333, shown as two decimals.
		if (selectedCustomerCount > 0) {
			selectedCustomerLaborCost = dashboardService.getLaborCostSumForCustomers(selectedCustomers);
			quotationData.setLabourCostPerCustomer(
					StringUtils.convertBigDecimal(selectedCustomerLaborCost.divide(BigDecimal.valueOf(selectedCustomerCount), MathContext.DECIMAL64), 2));
		} else {
			quotationData.setLabourCostPerCustomer(StringUtils.convertBigDecimal(BigDecimal.ZERO, 2));
		}

		return quotationData;
	}

}
