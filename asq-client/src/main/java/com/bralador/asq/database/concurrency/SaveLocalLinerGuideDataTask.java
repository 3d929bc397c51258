/*
 * Saves local liner guide data on a worker task, choosing between per-item creation and one bulk
 * save depending on whether a parameter type is set. Both values come through setters before the
 * task runs. A missing list makes the task do nothing beyond its progress updates.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.milking.LocalLinerGuideDataService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.LocalLinerGuideData;
import com.bralador.asq.liner.guide.enumeration.LinerGuideParameterTypeEnum;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SaveLocalLinerGuideDataTask extends AbstractDbTask<Void> {
    private LinerGuideParameterTypeEnum linerGuideParameterTypeCriteria;
    private List<LocalLinerGuideData> localLinerGuideDataList;

    public void setLinerGuideParameterTypeCriteria(LinerGuideParameterTypeEnum linerGuideParameterTypeCriteria) {
        this.linerGuideParameterTypeCriteria = linerGuideParameterTypeCriteria;
    }

    public void setLocalLinerGuideDataList(List<LocalLinerGuideData> localLinerGuideDataList) {
        this.localLinerGuideDataList = localLinerGuideDataList;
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
        log.debug("Saving local liner guide data to database");

        LocalLinerGuideDataService service = ApplicationContext.getBean(LocalLinerGuideDataService.class);
        if (localLinerGuideDataList != null) {
            // Without a parameter type, each item is created on its own in list order; an empty
            // list creates nothing.
            if (linerGuideParameterTypeCriteria == null) {
                for (LocalLinerGuideData localLinerGuideData : localLinerGuideDataList) {
                    service.create(localLinerGuideData);
                }
            } else {
                // With a type, the whole list goes to the service in one call together with that
                // type.
                service.saveLocalLinerGuideData(linerGuideParameterTypeCriteria, localLinerGuideDataList);
            }
        }
        return null;
    }
}
