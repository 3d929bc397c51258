/*
 * Loads the SFCs for one asset model through SfcService, reporting progress 0 of 1 before the
 * query and 1 of 1 after it. With no asset model set, no query runs and an empty list comes back.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.service.quotation.SfcService;
import com.bralador.asq.database.entities.Sfc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadSfcsTask extends AbstractDbTask<List<Sfc>> {

    /**
     * Must be set before the task runs; a null value makes getSfcs skip the service call.
     */
    @Getter
    @Setter
    private AssetModel assetModelCriteria;

    @Override
    protected List<Sfc> call() throws Exception {
        updateProgress(0, 1);
        List<Sfc> sfcs = getSfcs();
        updateProgress(1, 1);
        return sfcs;
    }

    private List<Sfc> getSfcs() throws SQLException {
        log.debug("Fetching SFCs from database");
        SfcService sfcService = ApplicationContext.getBean(SfcService.class);
        // Replaced by the service result only when a model is set, so the task never returns null
        // on its own.
        List<Sfc> sfcs = new ArrayList<>();
        if (assetModelCriteria != null) {
            sfcs = sfcService.getSfcs(assetModelCriteria);
        }
        return sfcs;
    }

}
