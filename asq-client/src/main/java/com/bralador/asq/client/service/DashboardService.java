package com.bralador.asq.client.service;

import com.bralador.asq.database.entities.DashboardCustomer;
import com.bralador.asq.database.entities.DashboardDealer;
import com.bralador.asq.database.entities.DashboardDealerGroup;
import com.bralador.asq.database.entities.DashboardQuotation;
import com.bralador.asq.database.entities.District;
import com.bralador.asq.database.entities.Region;
import com.bralador.asq.rest.model.metadata.DistrictRestModel;
import com.bralador.asq.rest.model.metadata.RegionRestModel;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

/**
 * Several lookups are overloaded. getDashboardDealerGroups and getDashboardDealers return
 * everything when called without arguments. Their Long argument narrows the result to a company
 * type or to one dealer group respectively. getDashboardRegions without arguments returns all
 * regions, while the String overload filters by name.
 */
public interface DashboardService {

    /**
     * Returns all dealer groups for online dashboard
     *
     * @return the dealer groups
     */
    List<DashboardDealerGroup> getDashboardDealerGroups();

    /**
     * Returns all dealer groups with companyType for online dashboard
     *
     * @param companyTypeId the CompanyType Id
     * @return the dealer groups
     */
    List<DashboardDealerGroup> getDashboardDealerGroups(Long companyTypeId);

    /**
     * Returns all dashboard dealer groups by region which contain region
     *
     * @param companyTypeId
     * @return the dashboard dealer groups
     */
    List<DashboardDealerGroup> getDashboardDealerGroupsByRegion(Long companyTypeId);

    /**
     * Returns dashboard dealer group with the given name
     *
     * @param name the name
     * @return the dashboard dealer group with given name
     */
    DashboardDealerGroup getDashboardDealerGroupByName(String name);

    /**
     * Returns all dealers for online dashboard
     *
     * @return the dealers
     */
    List<DashboardDealer> getDashboardDealers();

    /**
     * Returns the dealer group with given id
     *
     * @param dealerGroupId the dealer group id
     * @return the dealer group
     */
    DashboardDealerGroup getDashboardDealerGroup(Long dealerGroupId);

    /**
     * Returns all dealers for online dashboard that belong to given dealer group
     *
     * @param dealerGroupId the dealer group id
     * @return the dealers
     */
    List<DashboardDealer> getDashboardDealers(Long dealerGroupId);

    /**
     * Returns the dealer with given username
     *
     * @param username the username
     * @return the dealer
     */
    DashboardDealer getDashboardDealerByUsername(String username);

    /**
     * Returns all quotations for online dashboard
     *
     * @return the quotations
     */
    List<DashboardQuotation> getAllDashboardQuotations();

    /**
     * Returns all quotations of dealers for online dashboard
     *
     * @param dealers the dealers
     * @return the quotations
     */
    List<DashboardQuotation> getDashboardQuotationsByDealers(List<DashboardDealer> dealers);

    /**
     * Deletes all dealer groups, dealers and quotations for online dashboard
     */
    void deleteDashboardData();

    /**
     * Saves dealer group for online dashboard
     *
     * @param dashboardDealerGroup the dealer group
     * @return the dealer group id
     */
    Long saveDashboardDealerGroup(DashboardDealerGroup dashboardDealerGroup);

    /**
     * Returns all regions for online dashboard
     *
     * @return the regions
     */
    List<Region> getDashboardRegions();

    /**
     * Returns a List of Dashboard Regions for online dashboard
     *
     * @return the regions
     */
    List<Region> getDashboardRegions(String name);

    /**
     * Saves regions for dealer group of online dashboard
     *
     * @param dashboardDealerGroupId the dealer group id
     * @param regions                the regions
     */
    void saveDashboardDealerGroupRegions(Long dashboardDealerGroupId, List<RegionRestModel> regions);

    /**
     * Return list of districts for given region for online dashboard
     *
     * @param regionName
     * @return
     */
    List<District> getDashboardDistricts(String regionName);

    /**
     * Return list of districts for given region and partial name for online dashboard
     *
     * @param regionId
     * @param partialName
     * @return
     */
    List<District> getDashboardDistricts(Long regionId, String partialName);

    /**
     * Saves districts for given dealer group of online dashboard
     *
     * @param dashboardDealerGroupId
     * @param districts
     */
    void saveDashboardDealerGroupDistricts(Long dashboardDealerGroupId, List<DistrictRestModel> districts);

    /**
     * Saves the dealer to online dashboard.
     *
     * @param dashboardDealer the dashboard dealer to save
     * @return the dashboard id of the saved dealer
     */
    Long saveDashboardDealer(DashboardDealer dashboardDealer);

    /**
     * Saves the customer to online dashboard.
     *
     * @param dashboardCustomer the dashboard customer to save
     * @return the dashboard id of the saved customer
     */
    Long saveDashboardCustomer(DashboardCustomer dashboardCustomer);

    /**
     * Saves the quotation to online dashboard.
     *
     * @param dashboardQuotation the dashboard quotation to save
     * @return the dashboard id of the saved quotation
     */
    Long saveDashboardQuotation(DashboardQuotation dashboardQuotation);

    /**
     * Gets the total labor cost for a list of dealers
     *
     * @param dealers the list of dealers
     * @return the total labor cost
     */
    BigDecimal getTotalLaborCostForDealers(List<DashboardDealer> dealers);

    /**
     * Gets the total contract value for a list of dealers
     *
     * @param dealers the list of dealers
     * @return the total contract value
     */
    BigDecimal getTotalContractValueForDealers(List<DashboardDealer> dealers);

    /**
     * Gets the sum of labour costs for a set of dashboard customers
     *
     * @param customers the dashboard customers
     * @return the sum of labor costs
     */
    BigDecimal getLaborCostSumForCustomers(Set<DashboardCustomer> customers);
}
