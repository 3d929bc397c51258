/*
 * Counts the validated customers through SiteService, either active ones or the other set,
 * selected by a Boolean flag. Progress moves from 0 of 1 to 1 of 1 around the count, and the
 * result is returned as an Integer.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.site.SiteService;

import java.sql.SQLException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadValidatedCustomersTask extends AbstractDbTask<Integer> {
    /**
     * Resolved when the task is constructed, so the context must be ready at creation time.
     */
    private final SiteService siteService = ApplicationContext.getBean(SiteService.class);

    /**
     * Null means the same as true; call resolves it before counting.
     */
    private Boolean activeCriteria;

    @Override
    protected Integer call() throws Exception {
        updateProgress(0, 1);
        // Writes the default back into the field. For example, after setActiveCriteria(null) the
        // count runs with true, and the field stays true for any later run.
        if (activeCriteria == null) {
            activeCriteria = true;
        }
        int count = getValidatedCustomerCount(activeCriteria);
        updateProgress(1, 1);
        return count;
    }

    @Override
    protected String getTaskInfo() {
        return "LoadValidatedCustomersTask()";
    }

    private int getValidatedCustomerCount(boolean showActive) throws SQLException {
        log.debug("Fetching validated customer count from database");
        return siteService.getValidatedCustomerCount(showActive);
    }

    public void setActiveCriteria(Boolean activeCriteria) {
        this.activeCriteria = activeCriteria;
    }

}
