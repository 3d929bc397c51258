package com.bralador.asq.client.web.service;

import com.bralador.asq.client.ui.ExecutionResult;

/**
 * Callers pass in an ExecutionResult and get one back; failures are raised as the checked
 * ServiceException.
 */
public interface DashboardSyncService {

	/**
	 * Provides to UI information regarding quotations that have been reviewed, signed for more than threshold days ago. Are provided number of not reviewed quotations and
	 * number of signed quotations with no order number
	 * @return ExecutionResult to dashboard module.
	 */
	ExecutionResult getDashboardData(ExecutionResult result) throws ServiceException;
}
