/*
 * Extends the shared SFC model with VMS task fields (priority, status, schedule and module), whose
 * accessors Lombok generates. setDetails copies these fields from the Sfc entity. It turns the
 * task module and status ids into names in the user's locale, through services fetched from the
 * application context. hasProblems flags a requested service interval that is -1 or exceeds the
 * frequency.
 */
package com.bralador.asq.client.model.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.AbstractSfcModel;
import com.bralador.asq.client.service.quotation.SfcTaskModuleService;
import com.bralador.asq.client.service.quotation.SfcTaskStatusService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.database.entities.SfcTaskModule;
import com.bralador.asq.database.entities.SfcTaskStatus;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Getter
@Setter
public class VmsSfc extends AbstractSfcModel {
    private static final long serialVersionUID = 1755076579577637420L;

    private Integer taskPriority;
    private String taskStatus;
    private boolean fixedSchedule;
    private String visitSchedule;
    private String taskModule;

    @Override
    public Boolean hasProblems() {
        // Checked first because the switch unboxes the value and would throw NullPointerException
        // on null.
        if (requestedServiceInterval == null) {
            return false;
        }

        switch (requestedServiceInterval) {
            case -1: return true;
            case 0: return false;
            // -1 always counts as a problem and 0 never does. Any other value is a problem when it
            // is above frequency: 6 against 4 gives true, and 4 against 4 gives false. frequency
            // must be non-null here because it is unboxed.
            default: return requestedServiceInterval.intValue() > frequency.intValue();
        }
    }

    @Override
    public final void setDetails(Sfc sfc) {
        super.setDetails(sfc);

        setTaskPriority(sfc.getTaskPriority());
        setFixedSchedule(sfc.isFixedSchedule());
        setVisitSchedule(sfc.getVisitSchedule());

        if (sfc.getTaskModuleId() != null) {
            try {
                SfcTaskModuleService service = ApplicationContext.getBean(SfcTaskModuleService.class);
                SfcTaskModule record = service.getSfcTaskModule(sfc.getTaskModuleId().longValue());
                setTaskModule(record.getName(AsqLocale.getUserAsqLocale()));
            } catch (ServiceException e) {
                log.error(e.getMessage(), e);
            }
        }

        if (sfc.getTaskStatusId() != null) {
            try {
                SfcTaskStatusService service = ApplicationContext.getBean(SfcTaskStatusService.class);
                SfcTaskStatus record = service.getSfcTaskStatus(sfc.getTaskStatusId().longValue());
                setTaskStatus(record.getName(AsqLocale.getUserAsqLocale()));
            } catch (ServiceException e) {
                log.error(e.getMessage(), e);
            }
        }
    }
}
