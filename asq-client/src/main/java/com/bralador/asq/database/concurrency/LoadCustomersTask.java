package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.database.entities.TeamUser;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * Loads either the team's customers, the user's own customers, or the customers of one team user,
 * then drops synced duplicates.
 */
@Slf4j
public class LoadCustomersTask extends AbstractDbTask<List<Customer>> {

	// services
	private final SiteService siteService = ApplicationContext.getBean(SiteService.class);

	// criteria
	private TeamUser teamUserCriteria;
	private Boolean activeCriteria;
	private boolean teamCriteria;
	/**
	 * Defaults to an empty string and is passed unchanged to the team user query.
	 */
	private String filterCustomerName = "";

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<Customer> call() throws Exception {
		updateProgress(0, 1);
		// A null flag becomes true, and it stays set after the run, so getTaskInfo afterwards
		// shows "true".
		if (activeCriteria == null) {
			activeCriteria = true;
		}
		List<Customer> customers;
		// The team flag wins over everything. Otherwise, without a team user the active flag
		// selects the user's own customers. The name filter is used only in the team user case.
		if (teamCriteria) {
			customers = getCustomers();
		} else if (teamUserCriteria == null) {
			customers = getCustomers(activeCriteria);
		} else {
			customers = getCustomers(teamUserCriteria, filterCustomerName);
		}
		updateProgress(1, 1);
		return filterCustomers(customers);
	}

	/**
	 * Ids below 1_000_000_000 form one range. A customer at or above it whose transferId matches
	 * an id in that range is dropped. For example, ids 42 and 1_000_000_005 with transferId 42
	 * leave only 42. distinct() then removes equal entries.
	 */
	private List<Customer> filterCustomers(List<Customer> customers) {
		List<Long> customerSyncIds = customers.stream()
				.map(SyncEntity::getId)
				.filter(id -> id < 1_000_000_000)
				.collect(Collectors.toList());

		return customers.stream()
				.filter(customer -> customer.getId() < 1_000_000_000
						|| customer.getTransferId() == null
						|| !customerSyncIds.contains(customer.getTransferId()))
				.distinct()
				.collect(Collectors.toList());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getTaskInfo() {
		String taskInfo;
		// The checks follow the same order as call(), except that a set active flag hides the team
		// user from the text.
		if (teamCriteria) {
			taskInfo = "LoadCustomersTask()";
		} else if (activeCriteria != null) {
			taskInfo = "LoadCustomersTask(" + activeCriteria + ")";
		} else if (teamUserCriteria != null) {
			taskInfo = "LoadCustomersTask(" + teamUserCriteria + ")";
		} else {
			taskInfo = "LoadCustomersTask()";
		}
		return taskInfo;
	}

	/**
	 * fetch team customers
	 * 
	 * @return
	 * @throws SQLException
	 */
	private List<Customer> getCustomers() throws SQLException {
		log.debug("Fetching team customers from database");
		return siteService.getTeamCustomers();
	}

	/**
	 * fetch my customers
	 * 
	 * @param showActive
	 * @return
	 * @throws SQLException
	 */
	private List<Customer> getCustomers(boolean showActive) throws SQLException {
		log.debug("Fetching my customers from database");
		return siteService.getMyActiveCustomers(showActive);
	}

	/**
	 * fetch team customers given the team and the filtered name
	 * 
	 * @param teamUser
	 * @param filterCustomerName
	 * @return customers filtered by team owner
	 * @throws SQLException
	 */
	private List<Customer> getCustomers(TeamUser teamUser, String filterCustomerName) throws SQLException {
		log.debug("Fetching team customers from database");
		return siteService.getTeamCustomers(teamUser, filterCustomerName);
	}

	/**
	 * Sets the team user criteria
	 * 
	 * @param teamUserCriteria
	 *          the team user to set
	 */
	public final void setTeamUserCriteria(TeamUser teamUserCriteria) {
		this.teamUserCriteria = teamUserCriteria;
	}

	/**
	 * Sets the active criteria
	 * 
	 * @param activeCriteria
	 *          the active flag to set
	 */
	public void setActiveCriteria(Boolean activeCriteria) {
		this.activeCriteria = activeCriteria;
	}

	/**
	 * Sets the team criteria
	 * 
	 * @param teamCriteria
	 */
	public void setTeamCriteria(boolean teamCriteria) {
		this.teamCriteria = teamCriteria;
	}

	/**
	 * Sets the filtered name criteria
	 * 
	 * @param filterCustomerName
	 */
	public void setFilterCustomerName(String filterCustomerName) {
		this.filterCustomerName = filterCustomerName;
	}
}
