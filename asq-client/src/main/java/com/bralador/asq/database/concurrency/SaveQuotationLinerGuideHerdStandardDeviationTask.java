/*
 * Stores the length and width standard deviations of a herd matrix as one record for a quotation,
 * on a worker task. The quotation model and the matrix are set before running; if either is
 * missing, nothing is stored.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.milking.QuotationLinerGuideHerdStandardDeviationService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.QuotationLinerGuideHerdStandardDeviation;
import com.bralador.asq.liner.guide.model.herd.HerdMatrix;

import java.sql.Timestamp;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SaveQuotationLinerGuideHerdStandardDeviationTask extends AbstractDbTask<Void> {
    private QuotationModel quotationCriteria;
    private HerdMatrix herdMatrix;

    public void setQuotationCriteria(QuotationModel quotationCriteria) {
        this.quotationCriteria = quotationCriteria;
    }

    public void setHerdMatrix(HerdMatrix herdMatrix) {
        this.herdMatrix = herdMatrix;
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
        log.debug("Saving quotation liner guide herd standard deviation to database");

        // The service bean is fetched on each run rather than kept in a field.
        QuotationLinerGuideHerdStandardDeviationService service = ApplicationContext.getBean(QuotationLinerGuideHerdStandardDeviationService.class);
        if (quotationCriteria != null && herdMatrix != null) {
            // Each run passes a new record to create. It holds the quotation id and the two
            // deviations read from the matrix at that moment, and is stamped with the time the
            // task runs.
            QuotationLinerGuideHerdStandardDeviation record = new QuotationLinerGuideHerdStandardDeviation(quotationCriteria.getId(),
                    herdMatrix.lengthStandardDeviation(), herdMatrix.widthStandardDeviation(), new Timestamp(System.currentTimeMillis()));
            service.create(record);
        }
        return null;
    }
}
