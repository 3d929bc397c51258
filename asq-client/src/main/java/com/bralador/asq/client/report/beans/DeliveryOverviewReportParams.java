/*
 * A mutable parameter holder for the delivery overview report, with a plain getter and setter per
 * field and no logic of its own. Callers fill it in through the setters and readers read the same
 * fields back. Nothing is checked: the setters store any value, including null or a from date
 * later than the to date. Until they are set, the boolean flags are false and the list, the
 * options and the dates are null.
 */
package com.bralador.asq.client.report.beans;

import com.bralador.asq.client.ui.controller.report.DeliveryOverviewReportContractOption;
import com.bralador.asq.client.ui.controller.report.DeliveryOverviewReportItemOption;
import com.bralador.asq.database.entities.Customer;

import java.time.LocalDate;
import java.util.List;

public class DeliveryOverviewReportParams {

	/**
	 * The setter stores the caller's list reference as it is, so later changes the caller makes to
	 * that list show through this getter.
	 */
	private List<Customer> customerList;
	/**
	 * Item and contract options are enum-like choices defined in the UI controller package; they
	 * are kept here without interpretation.
	 */
	private DeliveryOverviewReportItemOption itemOption;
	private DeliveryOverviewReportContractOption contractOption;

	/**
	 * The six flags default to false, so a report built from a fresh instance has every optional
	 * section switched off until a setter turns it on.
	 */
	private boolean includeAdditionalArticles;
	private boolean totalForAllCustomers;
	private boolean contractTotals;
	private boolean totalForEachContract;
	private boolean monthlyScheduleCustomer;
	private boolean monthlyScheduleContract;

	/**
	 * The from and to dates are kept separately and never compared, so any ordering rule has to be
	 * enforced by the code that fills or reads this bean.
	 */
	private LocalDate fromDate;
	private LocalDate toDate;

	public List<Customer> getCustomerList() {
		return customerList;
	}

	public void setCustomerList(List<Customer> customerList) {
		this.customerList = customerList;
	}

	public DeliveryOverviewReportItemOption getItemOption() {
		return itemOption;
	}

	public void setItemOption(DeliveryOverviewReportItemOption itemOption) {
		this.itemOption = itemOption;
	}

	public DeliveryOverviewReportContractOption getContractOption() {
		return contractOption;
	}

	public void setContractOption(DeliveryOverviewReportContractOption contractOption) {
		this.contractOption = contractOption;
	}

	public boolean isIncludeAdditionalArticles() {
		return includeAdditionalArticles;
	}

	public void setIncludeAdditionalArticles(boolean includeAdditionalArticles) {
		this.includeAdditionalArticles = includeAdditionalArticles;
	}

	public boolean isTotalForAllCustomers() {
		return totalForAllCustomers;
	}

	public void setTotalForAllCustomers(boolean totalForAllCustomers) {
		this.totalForAllCustomers = totalForAllCustomers;
	}

	public boolean isContractTotals() {
		return contractTotals;
	}

	public void setContractTotals(boolean contractTotals) {
		this.contractTotals = contractTotals;
	}

	public boolean isTotalForEachContract() {
		return totalForEachContract;
	}

	public void setTotalForEachContract(boolean totalForEachContract) {
		this.totalForEachContract = totalForEachContract;
	}

	public boolean isMonthlyScheduleCustomer() {
		return monthlyScheduleCustomer;
	}

	public void setMonthlyScheduleCustomer(boolean monthlyScheduleCustomer) {
		this.monthlyScheduleCustomer = monthlyScheduleCustomer;
	}

	public boolean isMonthlyScheduleContract() {
		return monthlyScheduleContract;
	}

	public void setMonthlyScheduleContract(boolean monthlyScheduleContract) {
		this.monthlyScheduleContract = monthlyScheduleContract;
	}

	public LocalDate getFromDate() {
		return fromDate;
	}

	public void setFromDate(LocalDate fromDate) {
		this.fromDate = fromDate;
	}

	public LocalDate getToDate() {
		return toDate;
	}

	public void setToDate(LocalDate toDate) {
		this.toDate = toDate;
	}
}
