/*
 * Loads locally stored liner guide data for one parameter type as a background task. Set the
 * parameter type before running. The call method reports progress around the fetch and returns
 * whatever LocalLinerGuideDataService gives for that type. With no type set, the result is an
 * empty ArrayList, so callers receive a list rather than null.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.milking.LocalLinerGuideDataService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.LocalLinerGuideData;
import com.bralador.asq.liner.guide.enumeration.LinerGuideParameterTypeEnum;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadLocalLinerGuideDataTask extends AbstractDbTask<List<LocalLinerGuideData>> {

	private LinerGuideParameterTypeEnum linerGuideParameterTypeCriteria;
	
	public void setLinerGuideParameterTypeCriteria(LinerGuideParameterTypeEnum linerGuideParameterTypeCriteria) {
		this.linerGuideParameterTypeCriteria = linerGuideParameterTypeCriteria;
	}
	
	@Override
	protected List<LocalLinerGuideData> call() throws Exception {
        
		updateProgress(0, 1);
		List<LocalLinerGuideData> localLinerGuideData = getLinerGuideParameters();
		updateProgress(1, 1);
		return localLinerGuideData;
	}

	private List<LocalLinerGuideData> getLinerGuideParameters() throws ServiceException {
		
		log.debug("Fetching local liner guide data from database");
	    List<LocalLinerGuideData> localLinerGuideData = new ArrayList<>();
		LocalLinerGuideDataService service = ApplicationContext.getBean(LocalLinerGuideDataService.class);
		// The type is the only filter. A null type skips the service call and keeps the empty list
		// created above.
		if (linerGuideParameterTypeCriteria != null) {
			localLinerGuideData = service.getLocalLinerGuideData(linerGuideParameterTypeCriteria);
		}
		return localLinerGuideData;
	}
}
