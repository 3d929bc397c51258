/*
 * Copies template data onto a quotation as a database task through TemplateService. The quotation
 * and template are set through their setters before submission. The name passed to the constructor
 * is returned by getTaskInfo for log output.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.quotation.TemplateService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.Template;

import lombok.extern.slf4j.Slf4j;

/**
 * Responsible for loading quotation template data onto the given quotation
 */
@Slf4j
public class FillQuotationTask extends AbstractDbTask<Void> {

    private final TemplateService templateService;
    private final transient String taskName;
    private Quotation quotationCriteria;
    private Template templateCriteria;

    public FillQuotationTask(final String taskName) {
        this.taskName = taskName;
        // The service is looked up once, when the task is built, not when it runs.
        this.templateService = ApplicationContext.getBean(TemplateService.class);
    }

    public void setQuotationCriteria(final Quotation quotationCriteria) {
        this.quotationCriteria = quotationCriteria;
    }

    public void setTemplateCriteria(final Template templateCriteria) {
        this.templateCriteria = templateCriteria;
    }

    @Override
    protected Void call() throws Exception {
        // Progress goes straight from 0 of 1 to 1 of 1, with no partial steps while the template
        // is applied.
        updateProgress(0l, 1l);

        fillQuotation();

        updateProgress(1l, 1l);
        return null;
    }

    @Override
    protected String getTaskInfo() {
        return taskName;
    }

    /**
     * Needs both criteria: a null template or a null quotation makes the task finish without
     * calling the service. Only the template's id is passed on, not the template object.
     */
    private Void fillQuotation() throws ServiceException {
        log.debug("Filling quotation with template data");
        if (templateCriteria != null) {
            Long templateId = templateCriteria.getId();
            if (quotationCriteria != null) {
                templateService.fillQuotationWithTemplateData(templateId, quotationCriteria);
            }
        }

        return null;
    }
}
