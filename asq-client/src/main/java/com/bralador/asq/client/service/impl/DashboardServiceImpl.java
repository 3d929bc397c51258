/*
 * Spring service behind the dashboard that reads and writes dealer groups, dealers, customers and
 * quotations through their DAOs, and links dealer groups to regions and districts. Most methods
 * are a single DAO call with no logging or exception wrapping, so DAO exceptions reach the caller
 * unchanged. The save methods share one pattern: insert when the entity has no id, update
 * otherwise. deleteDashboardData clears the dashboard tables and restarts their id sequences. The
 * link-saving methods check each region or district against RegionDao or DistrictDao before
 * inserting it.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.DashboardService;
import com.bralador.asq.database.dao.DashboardCustomerDao;
import com.bralador.asq.database.dao.DashboardDealerDao;
import com.bralador.asq.database.dao.DashboardDealerGroupDao;
import com.bralador.asq.database.dao.DashboardQuotationDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.DistrictDao;
import com.bralador.asq.database.dao.RegionDao;
import com.bralador.asq.database.entities.DashboardCustomer;
import com.bralador.asq.database.entities.DashboardDealer;
import com.bralador.asq.database.entities.DashboardDealerGroup;
import com.bralador.asq.database.entities.DashboardQuotation;
import com.bralador.asq.database.entities.District;
import com.bralador.asq.database.entities.Region;
import com.bralador.asq.database.enumeration.SequenceEnum;
import com.bralador.asq.rest.model.metadata.DistrictRestModel;
import com.bralador.asq.rest.model.metadata.RegionRestModel;
import com.bralador.asq.utils.NumericUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("dashboardService")
@DependsOn({ "dashboardDealerGroupDao", "dashboardDealerDao", "dashboardCustomerDao", "dashboardQuotationDao", "regionDao", "districtDao", "databaseDao" })
public class DashboardServiceImpl implements DashboardService {

	@Autowired
	private DatabaseDao databaseDao;

	@Autowired
	private DashboardDealerGroupDao dashboardDealerGroupDao;

	@Autowired
	private DashboardDealerDao dashboardDealerDao;

	@Autowired
	private DashboardCustomerDao dashboardCustomerDao;

	@Autowired
	private DashboardQuotationDao dashboardQuotationDao;

	@Autowired
	private RegionDao regionDao;

	@Autowired
	private DistrictDao districtDao;

	@Override
	public List<DashboardDealerGroup> getDashboardDealerGroups() {
		return dashboardDealerGroupDao.getAllRecords();
	}

	@Override
	public List<DashboardDealerGroup> getDashboardDealerGroups(Long districtId) {
		// This overload filters by district. The region filter has its own name because it also
		// takes a single Long and so could not overload this method.
		return dashboardDealerGroupDao.getDashboardDealerGroupByDistrict(districtId);
	}
	
	@Override
	public List<DashboardDealerGroup> getDashboardDealerGroupsByRegion(Long regionId) {
		return dashboardDealerGroupDao.getDashboardDealerGroupByRegion(regionId);
	}

	@Override
	public DashboardDealerGroup getDashboardDealerGroupByName(String groupName) {
		return dashboardDealerGroupDao.getDashboardDealerGroupByName(groupName);
	}

	@Override
	public List<DashboardDealer> getDashboardDealers() {
		return dashboardDealerDao.getAllRecords();
	}

	@Override
	public DashboardDealerGroup getDashboardDealerGroup(Long dashboardDealerGroupId) {
		return dashboardDealerGroupDao.findById(dashboardDealerGroupId);
	}

	@Override
	public List<DashboardDealer> getDashboardDealers(Long dashboardDealerGroupId) {
		return dashboardDealerDao.findByDealerGroupId(dashboardDealerGroupId);
	}

	@Override
	public DashboardDealer getDashboardDealerByUsername(String dealerUsername) {
		return dashboardDealerDao.getDashboardDealerByUsername(dealerUsername);
	}

	@Override
	public List<DashboardQuotation> getAllDashboardQuotations() {
		return dashboardQuotationDao.getAllRecords();
	}

	@Override
	public List<DashboardQuotation> getDashboardQuotationsByDealers(List<DashboardDealer> dealers) {
		return dashboardQuotationDao.findByDashboardDealers(dealers);
	}

	@Override
	public void deleteDashboardData() {
		dashboardQuotationDao.deleteAllRecords();
		dashboardCustomerDao.deleteAllRecords();
		dashboardDealerDao.deleteAllRecords();
		// Order matters here. Quotations, customers and dealers go before the dealer groups, and
		// the group region and district links go before the group records themselves; keep this
		// order when adding dashboard tables.
		dashboardDealerGroupDao.deleteAllRegions();
		dashboardDealerGroupDao.deleteAllDistricts();
		dashboardDealerGroupDao.deleteAllRecords();

		// Sequences restart at 1 once the tables are empty, so ids generated after a reload begin
		// from 1 again. The region and district links get no sequence reset here.
		databaseDao.recreateSequence(SequenceEnum.DASHBOARD_QUOTATIONS.getSequenceName(), 1L);
		databaseDao.recreateSequence(SequenceEnum.DASHBOARD_CUSTOMERS.getSequenceName(), 1L);
		databaseDao.recreateSequence(SequenceEnum.DASHBOARD_DEALERS.getSequenceName(), 1L);
		databaseDao.recreateSequence(SequenceEnum.DASHBOARD_DEALER_GROUPS.getSequenceName(), 1L);
	}

	@Override
	public Long saveDashboardDealerGroup(DashboardDealerGroup dashboardDealerGroup) {
		// A null id marks a new group, and insert supplies the id to return. Otherwise the row is
		// updated and the caller gets back the id it passed; for example, a group with id 7 is
		// updated and 7 is returned.
		Long recordId = dashboardDealerGroup.getId();

		if (null == recordId) {
			recordId = dashboardDealerGroupDao.insert(dashboardDealerGroup);
		} else {
			dashboardDealerGroupDao.update(dashboardDealerGroup);
		}
		return recordId;
	}

	@Override
	public List<Region> getDashboardRegions() {
		return dashboardDealerGroupDao.getRegions();
	}

	@Override
	public List<Region> getDashboardRegions(String userRegions) {
		// userRegions is passed to the DAO unparsed, and the DAO interprets it.
		return dashboardDealerGroupDao.getRegions(userRegions);
	}

	@Override
	public void saveDashboardDealerGroupRegions(Long dealerGroupId, List<RegionRestModel> regions) {
		// Only adds links and never removes existing ones. Each requested id is converted with
		// NumericUtils.getLong and looked up, and ids with no matching Region are skipped without
		// error. A region listed twice leads to two insertRegion calls.
		for (RegionRestModel region : regions) {
			Region dbRegion = regionDao.findById(NumericUtils.getLong(region.getId()));
			if (null != dbRegion) {
				// Uses the id read back from the database record rather than the model's value.
				dashboardDealerGroupDao.insertRegion(dealerGroupId, dbRegion.getId());
			}
		}
	}

	@Override
	public List<District> getDashboardDistricts(String userDistricts) {
		return dashboardDealerGroupDao.getDistricts(userDistricts);
	}

	@Override
	public List<District> getDashboardDistricts(Long regionId, String userDistricts) {
		return dashboardDealerGroupDao.getDistricts(regionId, userDistricts);
	}

	@Override
	public void saveDashboardDealerGroupDistricts(Long dealerGroupId, List<DistrictRestModel> districts) {
		for (DistrictRestModel district : districts) {
			// Same rules as the region links: unknown district ids are skipped and existing links
			// stay.
			District dbDistrict = districtDao.findById(NumericUtils.getLong(district.getId()));
			if (null != dbDistrict) {
				dashboardDealerGroupDao.insertDistrict(dealerGroupId, dbDistrict.getId());
			}
		}
	}

	@Override
	public Long saveDashboardDealer(DashboardDealer dashboardDealer) {
		// Same insert-or-update rule as saveDashboardDealerGroup; the customer and quotation saves
		// below follow it too.
		Long recordId = dashboardDealer.getId();
		if (null == recordId) {
			recordId = dashboardDealerDao.insert(dashboardDealer);
		} else {
			dashboardDealerDao.update(dashboardDealer);
		}
		return recordId;
	}

	@Override
	public Long saveDashboardCustomer(DashboardCustomer dashboardCustomer) {
		Long recordId = dashboardCustomer.getId();
		if (null == recordId) {
			recordId = dashboardCustomerDao.insert(dashboardCustomer);
		} else {
			dashboardCustomerDao.update(dashboardCustomer);
		}
		return recordId;
	}

	@Override
	public Long saveDashboardQuotation(DashboardQuotation dashboardQuotation) {
		Long recordId = dashboardQuotation.getId();
		if (null == recordId) {
			recordId = dashboardQuotationDao.insert(dashboardQuotation);
		} else {
			dashboardQuotationDao.update(dashboardQuotation);
		}
		return recordId;
	}

	@Override
	public BigDecimal getTotalLaborCostForDealers(List<DashboardDealer> dashboardDealers) {
		// The three totals are computed by the DAO from the given dealers or customers; this
		// service adds no rounding or null handling.
		return dashboardQuotationDao.getTotalLaborCostForDealers(dashboardDealers);
	}

	@Override
	public BigDecimal getTotalContractValueForDealers(List<DashboardDealer> dashboardDealers) {
		return dashboardQuotationDao.getTotalContractValueForDealers(dashboardDealers);
	}

	@Override
	public BigDecimal getLaborCostSumForCustomers(Set<DashboardCustomer> dashboardCustomers) {
		return dashboardQuotationDao.getLaborCostSumForCustomers(dashboardCustomers);
	}
}
