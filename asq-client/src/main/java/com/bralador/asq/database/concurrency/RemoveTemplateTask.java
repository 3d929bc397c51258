/*
 * Deletes a stored template on a worker task. The caller supplies the task name shown by
 * getTaskInfo, and supplies the template through setTemplateCriteria before the task runs.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.quotation.TemplateService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Template;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RemoveTemplateTask extends AbstractDbTask<Void> {

    private final TemplateService templateService;
    private final transient String taskName;
    private Template templateCriteria;

    public RemoveTemplateTask(String taskName) {
        this.taskName = taskName;
        templateService = ApplicationContext.getBean(TemplateService.class);
    }

    public void setTemplateCriteria(Template templateCriteria) {
        this.templateCriteria = templateCriteria;
    }

    @Override
    protected Void call() throws Exception {
        updateProgress(0L, 1L);
        removeTemplate();
        updateProgress(1L, 1L);
        return null;
    }

    @Override
    protected String getTaskInfo() {
        return taskName;
    }

    /**
     * Only the template's id is used; with no template set, nothing is removed.
     */
    private Void removeTemplate() throws ServiceException {
        log.debug("Removing template from the database");
        if (templateCriteria != null) {
            // The template's data is cleared before the template itself is deleted. A
            // ServiceException from either call propagates out of call, and if clearing fails the
            // delete is not attempted.
            templateService.clearTemplateData(templateCriteria.getId());
            templateService.delete(templateCriteria.getId());
        }
        return null;
    }
}
