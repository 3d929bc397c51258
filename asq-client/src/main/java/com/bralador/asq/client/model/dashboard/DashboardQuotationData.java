/*
 * Holds the dashboard summary figures as display-ready strings, with one field, getter and setter
 * per figure, sixteen in all, and no checks or conversion.
 * DashboardCalculator.calculateSummarizedData creates it and sets every field. Counts are set with
 * String.valueOf and money values with StringUtils.convertBigDecimal at two decimals, apart from
 * the contract total described at its setter. A field that is never set reads as null.
 */
package com.bralador.asq.client.model.dashboard;

/**
 * Bean class for the summary data view on Dashboard Summary screen.
 * 
 */
public class DashboardQuotationData {

	// Number of customers
	private String totalNumberOfCustomers;
	// Number of cows
	private String numberOfCows;
	// Number of milking points
	private String numberOfMilkingPoints;
	// Number of services performed
	private String numberOfPerformedServices;
	// Number of services remaining
	private String numberOfRemainingServices;
	// Total number of services
	private String totalNumberOfServices;
	// Total class milking VMS system
	private String totalNumberOfVmsMilkingSystems;
	// Total class milking Parlor system
	private String totalNumberOfParlorMilkingSystems;
	// Total class milking Rotary system
	private String totalNumberOfRotaryMilkingSystems;
	// Total class milking Stanchion RTS system
	private String totalNumberOfStanchionRtsMilkingSystems;
	// Total number of feeding systems
	private String totalNumberOfFeedingSystems;
	// Total number of cooling systems
	private String totalNumberOfCoolingSystems;
	// Labour Cost per Customer
	private String labourCostPerCustomer;
	// Total Labour Cost
	private String totalLabourCost;
	// Total Contract value
	private String totalContractValue;
	// Total Number of contracts
	private String totalNumberOfContracts;

	public String getTotalNumberOfCustomers() {
		return totalNumberOfCustomers;
	}

	/**
	 * Sum of getCustomerCount over all dealers, not only the selected ones, so it can differ from
	 * the distinct customer count behind the labour cost per customer.
	 */
	public void setTotalNumberOfCustomers(String totalNumberOfCustomers) {
		this.totalNumberOfCustomers = totalNumberOfCustomers;
	}

	public String getNumberOfCows() {
		return numberOfCows;
	}

	/**
	 * Totalled over the selected quotations only; with no quotation list it is "0".
	 */
	public void setNumberOfCows(String numberOfCows) {
		this.numberOfCows = numberOfCows;
	}

	public String getNumberOfMilkingPoints() {
		return numberOfMilkingPoints;
	}

	public void setNumberOfMilkingPoints(String numberOfMilkingPoints) {
		this.numberOfMilkingPoints = numberOfMilkingPoints;
	}

	public String getNumberOfPerformedServices() {
		return numberOfPerformedServices;
	}

	public void setNumberOfPerformedServices(String numberOfPerformedServices) {
		this.numberOfPerformedServices = numberOfPerformedServices;
	}

	public String getNumberOfRemainingServices() {
		return numberOfRemainingServices;
	}

	public void setNumberOfRemainingServices(String numberOfRemainingServices) {
		this.numberOfRemainingServices = numberOfRemainingServices;
	}

	public String getTotalNumberOfServices() {
		return totalNumberOfServices;
	}

	/**
	 * Computed as performed plus remaining, for example 3 and 4 give "7".
	 */
	public void setTotalNumberOfServices(String totalNumberOfServices) {
		this.totalNumberOfServices = totalNumberOfServices;
	}

	public String getTotalNumberOfVmsMilkingSystems() {
		return totalNumberOfVmsMilkingSystems;
	}

	/**
	 * Counts milking quotations whose style is AMS and whose type is VMS; because the style tests
	 * are chained, a quotation adds its system count to at most one milking figure.
	 */
	public void setTotalNumberOfVmsMilkingSystems(String totalNumberOfVmsMilkingSystems) {
		this.totalNumberOfVmsMilkingSystems = totalNumberOfVmsMilkingSystems;
	}

	public String getTotalNumberOfParlorMilkingSystems() {
		return totalNumberOfParlorMilkingSystems;
	}

	public void setTotalNumberOfParlorMilkingSystems(String totalNumberOfParlorMilkingSystems) {
		this.totalNumberOfParlorMilkingSystems = totalNumberOfParlorMilkingSystems;
	}

	public String getTotalNumberOfRotaryMilkingSystems() {
		return totalNumberOfRotaryMilkingSystems;
	}

	public void setTotalNumberOfRotaryMilkingSystems(String totalNumberOfRotaryMilkingSystems) {
		this.totalNumberOfRotaryMilkingSystems = totalNumberOfRotaryMilkingSystems;
	}

	public String getTotalNumberOfStanchionRtsMilkingSystems() {
		return totalNumberOfStanchionRtsMilkingSystems;
	}

	public void setTotalNumberOfStanchionRtsMilkingSystems(String totalNumberOfStanchionRtsMilkingSystems) {
		this.totalNumberOfStanchionRtsMilkingSystems = totalNumberOfStanchionRtsMilkingSystems;
	}

	public String getTotalNumberOfFeedingSystems() {
		return totalNumberOfFeedingSystems;
	}

	/**
	 * Feeding is checked only when the system is not milking, and cooling only when it is neither,
	 * so each quotation lands in one system group at most.
	 */
	public void setTotalNumberOfFeedingSystems(String totalNumberOfFeedingSystems) {
		this.totalNumberOfFeedingSystems = totalNumberOfFeedingSystems;
	}

	public String getTotalNumberOfCoolingSystems() {
		return totalNumberOfCoolingSystems;
	}

	public void setTotalNumberOfCoolingSystems(String totalNumberOfCoolingSystems) {
		this.totalNumberOfCoolingSystems = totalNumberOfCoolingSystems;
	}

	public String getLabourCostPerCustomer() {
		return labourCostPerCustomer;
	}

	/**
	 * Labour cost summed over the distinct customers of the selected quotations and divided by
	 * their count at DECIMAL64 precision; when there is no such customer, zero is formatted the
	 * same way.
	 */
	public void setLabourCostPerCustomer(String labourCostPerCustomer) {
		this.labourCostPerCustomer = labourCostPerCustomer;
	}

	public String getTotalLabourCost() {
		return totalLabourCost;
	}

	/**
	 * Comes from the service for the selected dealers, or zero when that list is null.
	 */
	public void setTotalLabourCost(String totalLabourCost) {
		this.totalLabourCost = totalLabourCost;
	}

	public String getTotalContractValue() {
		return totalContractValue;
	}

	/**
	 * Set first from the dealer-based total, then overwritten inside the quotation loop with
	 * String.valueOf of a running sum rounded up to two decimals.
	 */
	public void setTotalContractValue(String totalContractValue) {
		this.totalContractValue = totalContractValue;
	}

	public String getTotalNumberOfContracts() {
		return totalNumberOfContracts;
	}

	/**
	 * Sum of getContractCount over all dealers, like the customer total.
	 */
	public void setTotalNumberOfContracts(String totalNumberOfContracts) {
		this.totalNumberOfContracts = totalNumberOfContracts;
	}
	
}
