/*
 * Loads the liner guide data saved for one quotation and one parameter type as a background task.
 * Both criteria are set before running. Only the quotation's id is passed to
 * QuotationLinerGuideDataService, not the model itself. If either criterion is missing, the result
 * is an empty list and no query is made.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.milking.QuotationLinerGuideDataService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.QuotationLinerGuideData;
import com.bralador.asq.liner.guide.enumeration.LinerGuideParameterTypeEnum;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadQuotationLinerGuideDataTask extends AbstractDbTask<List<QuotationLinerGuideData>> {

	private QuotationModel quotationCriteria;
	private LinerGuideParameterTypeEnum linerGuideParameterTypeCriteria;
	
	public void setQuotationCriteria(QuotationModel quotationCriteria) {
		this.quotationCriteria = quotationCriteria;
	}
	
	public void setLinerGuideParameterTypeCriteria(LinerGuideParameterTypeEnum linerGuideParameterTypeCriteria) {
		this.linerGuideParameterTypeCriteria = linerGuideParameterTypeCriteria;
	}
	
	@Override
	protected List<QuotationLinerGuideData> call() throws Exception {
        
		updateProgress(0, 1);
		// Progress moves from 0 to 1 out of 1 only after the whole fetch returns; there are no
		// intermediate steps.
		List<QuotationLinerGuideData> quotationLinerGuideData = getLinerGuideParameters();
		updateProgress(1, 1);
		return quotationLinerGuideData;
	}

	private List<QuotationLinerGuideData> getLinerGuideParameters() throws ServiceException {
		
		log.debug("Fetching quotation liner guide data from database");
	    List<QuotationLinerGuideData> quotationLinerGuideData = new ArrayList<>();
		QuotationLinerGuideDataService service = ApplicationContext.getBean(QuotationLinerGuideDataService.class);
		// Both criteria must be present. For example, a quotation set without a parameter type
		// returns the empty list above, and the service is never called.
		if (quotationCriteria != null && linerGuideParameterTypeCriteria != null) {
			quotationLinerGuideData = service.getQuotationLinerGuideData(quotationCriteria.getId(), linerGuideParameterTypeCriteria);
		}
		return quotationLinerGuideData;
	}
}
