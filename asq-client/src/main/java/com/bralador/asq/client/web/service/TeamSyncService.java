package com.bralador.asq.client.web.service;

import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.TeamUser;
import com.bralador.asq.rest.model.team.TeamCountryRestModel;

import java.util.List;

/**
 * Every method takes an ExecutionResult except the no-argument syncTeamUpdates, which only returns
 * one. Per the docs, owner changes apply to both local and remote customers. changeCustomersOwner
 * is the batch form of changeCustomerOwner. removeTeamData clears team data from the local
 * database only.
 */
public interface TeamSyncService {

	/**
	 * Get User Team data from master database
	 * 
	 * @return execution result of sync team
	 * @throws ServiceException
	 */
	ExecutionResult syncTeamUpdates() throws ServiceException;

	/**
	 * Get User Team data from master database
	 * 
	 * @return execution result of sync team
	 * @throws ServiceException
	 */
	ExecutionResult syncTeamUpdates(ExecutionResult result) throws ServiceException;

	/**
	 * Change Owner of local and remote Customers
	 * 
	 * @param result
	 * @param customer
	 * @param owner
	 */
	void changeCustomerOwner(ExecutionResult result, Customer customer, TeamUser owner) throws ServiceException;

	/**
	 * Change Owner of local and remote Customers
	 * 
	 * @param result
	 * @param customers
	 * @param owner
	 */
	void changeCustomersOwner(ExecutionResult result, List<Customer> customers, TeamUser owner) throws ServiceException;

	/**
	 * Get Team Countries from master database
	 * 
	 * @return list of team countries
	 * @throws ServiceException
	 */
	List<TeamCountryRestModel> getCountryTeams(ExecutionResult result) throws ServiceException;

	/**
	 * Change Team from master database
	 * 
	 * @throws ServiceException
	 */
	void changeTeam(ExecutionResult result, Integer teamId) throws ServiceException;

	/**
	 * Remove any team data from local database
	 * 
	 * @throws ServiceException
	 */
	void removeTeamData(ExecutionResult result) throws ServiceException;
}
