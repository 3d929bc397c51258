/*
 * Loads the subsystem groupings of one quotation through GroupService, with progress moving from 0
 * of 1 to 1 of 1 around the query. Without a quotation set, the task returns an empty list and
 * makes no service call.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.quotation.GroupService;
import com.bralador.asq.database.entities.Grouping;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadSubsystemGroupsTask extends AbstractDbTask<List<Grouping>> {

    /**
     * Set through setQuotationCriteria before the task runs; this is the only input to the query.
     */
    private QuotationModel quotationCriteria;

    public void setQuotationCriteria(QuotationModel quotationCriteria) {
        this.quotationCriteria = quotationCriteria;
    }

    @Override
    protected List<Grouping> call() throws Exception {
        updateProgress(0, 1);
        List<Grouping> groupings = getSubsystemGroups();
        updateProgress(1, 1);
        return groupings;
    }

    private List<Grouping> getSubsystemGroups() throws SQLException {
        log.debug("Fetching subsystem groups from database");
        GroupService groupService = ApplicationContext.getBean(GroupService.class);
        // Starts empty so that a missing quotation yields an empty list instead of null.
        List<Grouping> groupings = new ArrayList<>();
        if (quotationCriteria != null) {
            // The service is asked only when a quotation is present.
            groupings = groupService.getSubsystemGroups(quotationCriteria);
        }
        return groupings;
    }

}
