/*
 * Loads detergents as a background task, optionally narrowed to those compatible with an
 * application method. Criteria are set before running. The consumable types are passed to the
 * service in both branches, while the method criterion decides which query runs. The name given to
 * the constructor is what getTaskInfo reports.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.database.entities.Appmethod;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Detergent;

import java.sql.SQLException;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadDetergentsTask extends AbstractDbTask<List<Detergent>> {

	private ConsumableType[] consumableTypeCriteria;
	private Appmethod appmethodCriteria;
	
	private String taskName;
	
	public LoadDetergentsTask() {
		// Without an explicit name, the task reports "None".
		this("None");
	}
	
	public LoadDetergentsTask(String taskName) {
		this.taskName = taskName;
	}
	
	/**
	 * Because this is varargs, calling it with no arguments stores an empty array, while never
	 * calling it leaves the field null. Either value goes to the service unchanged.
	 */
	public void setConsumableTypeCriteria(ConsumableType ...criteria) {
		consumableTypeCriteria = criteria;
	}
	
	public void setMethodCriteria(Appmethod criteria) {
		
		appmethodCriteria = criteria;
	}

	@Override
	protected List<Detergent> call() throws Exception {
        
		updateProgress(0, 1);
		List<Detergent> detergents;
		// A null method criterion means no compatibility filtering, so every detergent of the
		// requested types is fetched.
		if (appmethodCriteria == null) {
			detergents = getDetergents();
		}
		else {
			detergents = getCompatibleDetergents();
		}
		
		updateProgress(1, 1);
		return detergents;
	}

	private List<Detergent> getDetergents() throws SQLException {
		
		log.debug("Fetching detergents from database");
		ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
		return consumableService.getDetergents(consumableTypeCriteria);
	}
	
	private List<Detergent> getCompatibleDetergents() throws SQLException {
		
		log.debug("Fetching compatible detergents from database");
		ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
		return consumableService.getDetergentsForAppmethod(appmethodCriteria, consumableTypeCriteria);	
	}

	@Override
	protected String getTaskInfo()
	{
		return taskName;
	}
}
