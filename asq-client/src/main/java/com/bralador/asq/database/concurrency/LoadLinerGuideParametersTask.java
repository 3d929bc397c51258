/*
 * Loads the liner guide parameters of one parameter type as a background task. The type criterion
 * is set before running. The call method wraps the fetch in progress updates of 0 and 1 out of 1.
 * A null type returns an empty list without calling LinerGuideParameterService.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.milking.LinerGuideParameterService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.LinerGuideParameter;
import com.bralador.asq.liner.guide.enumeration.LinerGuideParameterTypeEnum;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadLinerGuideParametersTask extends AbstractDbTask<List<LinerGuideParameter>> {

	private LinerGuideParameterTypeEnum criteria;
	
	public void setCriteria(LinerGuideParameterTypeEnum criteria) {
		this.criteria = criteria;
	}
	
	@Override
	protected List<LinerGuideParameter> call() throws Exception {
        
		updateProgress(0, 1);
		List<LinerGuideParameter> linerGuideParameters = getLinerGuideParameters();
		updateProgress(1, 1);
		return linerGuideParameters;
	}

	private List<LinerGuideParameter> getLinerGuideParameters() throws ServiceException {
		
		log.debug("Fetching liner guide parameters from database");
	    List<LinerGuideParameter> linerGuideParameters = new ArrayList<>();
		// The service bean is resolved even when the criterion is null and no query follows.
		LinerGuideParameterService service = ApplicationContext.getBean(LinerGuideParameterService.class);
		if (criteria != null) {
			linerGuideParameters = service.getLinerGuideParameters(criteria);
		}
		return linerGuideParameters;
	}
}
