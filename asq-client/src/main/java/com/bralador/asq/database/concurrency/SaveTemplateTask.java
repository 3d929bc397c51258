/*
 * Creates or updates a template on a worker task. When a quotation is supplied, it also replaces
 * the template's data with data taken from that quotation. Lombok generates setters for the two
 * non-final criteria fields, which are set before the task runs. With no template set, nothing
 * happens.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.quotation.TemplateService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Template;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Setter
@Slf4j
public class SaveTemplateTask extends AbstractDbTask<Void> {

    private final TemplateService templateService;
    private final transient String taskName;
    private QuotationModel quotationCriteria;
    private Template templateCriteria;

    public SaveTemplateTask(String taskName) {
        this.taskName = taskName;
        templateService = ApplicationContext.getBean(TemplateService.class);
    }

    @Override
    protected Void call() throws Exception {
        updateProgress(0L, 1L);
        saveTemplate();
        updateProgress(1L, 1L);
        return null;
    }

    @Override
    protected String getTaskInfo() {
        return taskName;
    }

    private void saveTemplate() throws ServiceException {
        log.debug("Saving template to the database");
        if (templateCriteria != null) {
            Long templateId = templateCriteria.getId();
            // A template without an id is new, so create supplies the id that the data steps then
            // use; otherwise update keeps the existing id.
            if (templateId != null) {
                templateService.update(templateCriteria);
            } else {
                templateId = templateService.create(templateCriteria);
            }
            if (quotationCriteria != null) {
                // Clearing first means the quotation's data replaces the template's previous data
                // instead of adding to it.
                templateService.clearTemplateData(templateId);
                templateService.insertTemplateDataFromQuotation(templateId, quotationCriteria);
            }
        }
    }
}
