/*
 * Looks up the default consumption value for one detergent and application method pair as a
 * background task result. Both criteria are set through the setters before the task runs. The call
 * method brackets the lookup with progress 0 and 1 out of 1, and queries ConsumableService only
 * when both criteria are non-null; otherwise it yields null.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.database.entities.App2Det;
import com.bralador.asq.database.entities.Appmethod;
import com.bralador.asq.database.entities.Detergent;

import java.sql.SQLException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadDefaultConsumptionValueTask extends AbstractDbTask<App2Det> {

	private Detergent detergentCriteria;
	private Appmethod methodCriteria;

	public void setDetergentCriteria(Detergent detergentCriteria) {
		this.detergentCriteria = detergentCriteria;
	}

	public void setMethodCriteria(Appmethod methodCriteria) {
		this.methodCriteria = methodCriteria;
	}

	@Override
	protected App2Det call() throws Exception {
        
		updateProgress(0, 1);
		App2Det defaultValue = null;
		// If either criterion is missing, the lookup is skipped and the task returns null rather
		// than querying with partial criteria.
		if (detergentCriteria != null && methodCriteria != null)
		{
			defaultValue = getDefaultConsumptionValue();
		}	
		updateProgress(1, 1);
		return defaultValue;
	}

	private App2Det getDefaultConsumptionValue() throws SQLException {
		
		log.debug("Fetching default consumption value from database");
		ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
		return consumableService.getDefaultConsumptionValue(detergentCriteria, methodCriteria);
	}
	

}
