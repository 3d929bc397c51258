/*
 * Declares dashboard quotation reads filtered by dealers and a delete of all records. It adds
 * BigDecimal totals of labor cost and contract value over a dealer list, and a labor cost sum over
 * a set of customers.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.DashboardCustomer;
import com.bralador.asq.database.entities.DashboardDealer;
import com.bralador.asq.database.entities.DashboardQuotation;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

public interface DashboardQuotationDao extends GenericDao<DashboardQuotation> {
    List<DashboardQuotation> findByDashboardDealers(List<DashboardDealer> dealers);
    void deleteAllRecords();
    BigDecimal getTotalLaborCostForDealers(List<DashboardDealer> dealers);
    BigDecimal getTotalContractValueForDealers(List<DashboardDealer> dealers);
    /**
     * Takes a Set of DashboardCustomer rather than a List, unlike the dealer totals above.
     */
    BigDecimal getLaborCostSumForCustomers(Set<DashboardCustomer> customers);
}
