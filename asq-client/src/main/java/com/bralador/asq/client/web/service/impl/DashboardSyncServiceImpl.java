/*
 * Replaces the local dashboard tables with a snapshot fetched from the remote dashboard sync
 * service. getDashboardData asks the remote service once; if the response carries an error, it
 * records that error in the caller's ExecutionResult and returns without touching local data.
 * Otherwise it deletes the existing dashboard data and walks the nested response: dealer groups,
 * their dealers, each dealer's customers and each customer's quotations. It saves each row and
 * passes the id returned by that save to the children as their parent key. On success the sync
 * time is set in the user session and then persisted.
 */
package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.DashboardService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.service.DashboardSyncService;
import com.bralador.asq.client.web.service.RemoteDashboardSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.DashboardCustomer;
import com.bralador.asq.database.entities.DashboardDealer;
import com.bralador.asq.database.entities.DashboardDealerGroup;
import com.bralador.asq.database.entities.DashboardQuotation;
import com.bralador.asq.rest.DashboardResponse;
import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.model.dashboard.DashboardCustomerRestModel;
import com.bralador.asq.rest.model.dashboard.DashboardDealerGroupRestModel;
import com.bralador.asq.rest.model.dashboard.DashboardDealerRestModel;
import com.bralador.asq.rest.model.dashboard.DashboardQuotationRestModel;
import com.bralador.asq.utils.NumericUtils;

import java.sql.Timestamp;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("dashboardSyncService")
public class DashboardSyncServiceImpl implements DashboardSyncService {

	private final static Logger LOGGER = LoggerFactory.getLogger(DashboardSyncServiceImpl.class);

	@Autowired
	@Qualifier("remoteDashboardSyncService")
	private RemoteDashboardSyncService remoteDashboardSyncService;

	@Autowired
	private DashboardService dashboardService;

	@Autowired
	private ApplicationService applicationService;

	/**
	 * @see com.bralador.asq.client.web.service.DashboardSyncService#getDashboardData(com.bralador.asq.client.ui.ExecutionResult)
	 */
	@Override
	@Transactional( timeout=1800, rollbackFor=ServiceException.class )
	public ExecutionResult getDashboardData(final ExecutionResult result) throws ServiceException {
		LOGGER.debug("getDashboardData() started");

		// The remote call comes before any local delete, so a failed or erroneous fetch leaves the
		// previous dashboard data untouched.
		DashboardResponse response = remoteDashboardSyncService.getDashboardData();

		// Error path: only setServiceError is filled, setSuccessful is never called and no
		// last-sync timestamp is written.
		if(response.getError() != null) {
			ErrorResponse error = response.getError();
			result.setServiceError("Dashboard synchronization service", error.getErrorCode(), error.getErrorMessage());
			LOGGER.debug("getDashboardData() Completed with error");
			return result;
		}

		// Every existing dashboard row is removed before the inserts, so a sync replaces the local
		// data rather than merging into it. The transaction names ServiceException in rollbackFor,
		// so that checked exception also triggers rollback, besides Spring's default of unchecked
		// exceptions.
		dashboardService.deleteDashboardData();

		List<DashboardDealerGroupRestModel> dealerGroups = response.getDealerGroups();

		// size() is called directly on each list (groups here, then dealers, customers and
		// quotations), so a response without an error must carry non-null lists at every level.
		LOGGER.debug("Found {} dealer group(s)", dealerGroups.size());

		dealerGroups.forEach(dealerGroupModel -> {
			DashboardDealerGroup dashboardDealerGroup = new DashboardDealerGroup();

			dashboardDealerGroup.setGroupName(dealerGroupModel.getGroupName());
			// NumericUtils.getLong turns the model's country id into the Long the entity stores;
			// the dealer and quotation ids below go through it the same way.
			dashboardDealerGroup.setCountryId(NumericUtils.getLong(dealerGroupModel.getCountryId()));

			// The id from saveDashboardDealerGroup is written back onto the entity and then copied
			// into a final local. The nested lambdas can only read effectively final variables,
			// and they use this id as the foreign key for regions, districts and dealers.
			dashboardDealerGroup.setId(dashboardService.saveDashboardDealerGroup(dashboardDealerGroup));

			final Long dashboardDealerGroupId = dashboardDealerGroup.getId();

			// Regions and districts are not mapped to entities here; the raw model lists go
			// straight to the service, keyed by the new group id.
			dashboardService.saveDashboardDealerGroupRegions(dashboardDealerGroupId, dealerGroupModel.getRegions());
			dashboardService.saveDashboardDealerGroupDistricts(dashboardDealerGroupId, dealerGroupModel.getDistricts());

			List<DashboardDealerRestModel> dealers = dealerGroupModel.getDealers();

			LOGGER.debug("Found {} dealer(s) for dealer group [{}]", dealers.size(), dealerGroupModel.getGroupName());

			dealers.forEach( dealerModel -> {
				DashboardDealer dashboardDealer = new DashboardDealer();

				dashboardDealer.setFirstName(dealerModel.getFirstName());
				dashboardDealer.setLastName(dealerModel.getLastName());
				dashboardDealer.setUsername(dealerModel.getUsername());
				dashboardDealer.setEmail(dealerModel.getEmail());
				dashboardDealer.setMainPhone(dealerModel.getMainPhone());
				dashboardDealer.setMobilePhone(dealerModel.getMobilePhone());
				dashboardDealer.setCountryId(NumericUtils.getLong(dealerModel.getCountryId()));

				dashboardDealer.setDashboardDealerGroupId(dashboardDealerGroupId);

				// The saved id is set on dashboardDealer, which the customer lambda reads (it is
				// effectively final), so customers link to this dealer.
				dashboardDealer.setId(dashboardService.saveDashboardDealer(dashboardDealer));

				List<DashboardCustomerRestModel> customers = dealerModel.getCustomers();

				LOGGER.debug("Found {} customer(s) for dealer [{}]", customers.size(), dealerModel.getUsername());

				customers.forEach( customerModel -> {
					DashboardCustomer dashboardCustomer = new DashboardCustomer();

					dashboardCustomer.setCustomerName(customerModel.getCustomerName());
					dashboardCustomer.setValidated(customerModel.isValidated());

					dashboardCustomer.setDashboardDealerId(dashboardDealer.getId());

					// As with dealers, the customer's saved id must be set before its quotations
					// are built, because each one reads dashboardCustomer.getId().
					dashboardCustomer.setId(dashboardService.saveDashboardCustomer(dashboardCustomer));

					List<DashboardQuotationRestModel> quotations = customerModel.getQuotations();

					LOGGER.debug("Found {} quotation(s) for customer [{}]", quotations.size(), customerModel.getCustomerName());

					quotations.forEach( quotationModel -> {
						DashboardQuotation dashboardQuotation = new DashboardQuotation();

						dashboardQuotation.setQuotationName(quotationModel.getQuotationName());
						dashboardQuotation.setContractSigned(quotationModel.isContractSigned());
						dashboardQuotation.setSystemId(NumericUtils.getLong(quotationModel.getSystemId()));
						dashboardQuotation.setStyleId(NumericUtils.getLong(quotationModel.getStyleId()));
						dashboardQuotation.setTypeId(NumericUtils.getLong(quotationModel.getTypeId()));

						dashboardQuotation.setDashboardCustomerId(dashboardCustomer.getId());

						dashboardQuotation.setServicesPerformed(quotationModel.getServicesPerformed());
						dashboardQuotation.setServicesRemaining(quotationModel.getServicesRemaining());
						// Field names differ between the two models: labourCost becomes laborCost,
						// numberOfCows becomes cowCount, numberOfMilkingPoints becomes
						// milkingPointCount and totalValue becomes contractValue.
						dashboardQuotation.setLaborCost(quotationModel.getLabourCost());
						dashboardQuotation.setCowCount(quotationModel.getNumberOfCows());
						dashboardQuotation.setMilkingPointCount(quotationModel.getNumberOfMilkingPoints());
						dashboardQuotation.setSystemCount(quotationModel.getSystemCount());
						dashboardQuotation.setContractValue(quotationModel.getTotalValue());

						// The quotation's id is not kept because nothing below this level refers
						// to it.
						dashboardService.saveDashboardQuotation(dashboardQuotation);
					});
				});
			});
		});

		// Success is set only after every nested save has returned without throwing.
		result.setSuccessful(true);

		// The session timestamp is set before saveLastDashboardSyncTimestamp is called, and that
		// call takes no argument.
		UserSession.getInstance().setLastDashboardSyncTimestamp(new Timestamp(System.currentTimeMillis()));
		applicationService.saveLastDashboardSyncTimestamp();

		LOGGER.debug("getDashboardData() Completed successfully");

		return result;
	}
}
