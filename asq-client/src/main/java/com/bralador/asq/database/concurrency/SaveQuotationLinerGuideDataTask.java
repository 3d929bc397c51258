/*
 * Saves liner guide data belonging to one quotation on a worker task. The quotation model, the
 * optional parameter type and the data list are set through setters before running. The
 * quotation's id links the saved data to that quotation. Nothing is saved unless both the
 * quotation and the list are set.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.milking.QuotationLinerGuideDataService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.QuotationLinerGuideData;
import com.bralador.asq.liner.guide.enumeration.LinerGuideParameterTypeEnum;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SaveQuotationLinerGuideDataTask extends AbstractDbTask<Void> {
    private QuotationModel quotationCriteria;
    private LinerGuideParameterTypeEnum linerGuideParameterTypeCriteria;
    private List<QuotationLinerGuideData> quotationLinerGuideDataList;

    public void setQuotationCriteria(QuotationModel quotationCriteria) {
        this.quotationCriteria = quotationCriteria;
    }

    public void setLinerGuideParameterTypeCriteria(LinerGuideParameterTypeEnum linerGuideParameterTypeCriteria) {
        this.linerGuideParameterTypeCriteria = linerGuideParameterTypeCriteria;
    }

    public void setQuotationLinerGuideDataList(List<QuotationLinerGuideData> quotationLinerGuideDataList) {
        this.quotationLinerGuideDataList = quotationLinerGuideDataList;
    }

    @Override
    protected Void call() throws Exception {
        updateProgress(0L, 1L);
        saveQuotationLinerGuideData();
        updateProgress(1L, 1L);
        return null;
    }

    @SuppressWarnings("java:S3864")
    private Void saveQuotationLinerGuideData() throws ServiceException {
        log.debug("Saving quotation liner guide data to database");

        QuotationLinerGuideDataService service = ApplicationContext.getBean(QuotationLinerGuideDataService.class);
        if (quotationCriteria != null && quotationLinerGuideDataList != null) {
            // Without a parameter type, each item is created separately. With one, the quotation
            // id, the type and the list go to the service in a single call.
            if (linerGuideParameterTypeCriteria == null) {
                for (QuotationLinerGuideData quotationLinerGuideData : quotationLinerGuideDataList) {
                    // Sets the quotation id on the caller's own list items before creating them,
                    // so the objects passed in are changed by this task.
                    quotationLinerGuideData.setQuotationId(quotationCriteria.getId());
                    service.create(quotationLinerGuideData);
                }
            } else {
                // On this path the items' quotation ids are not set here; the id is passed to the
                // service separately.
                service.saveQuotationLinerGuideData(quotationCriteria.getId(), linerGuideParameterTypeCriteria, quotationLinerGuideDataList);
            }
        }
        return null;
    }
}
