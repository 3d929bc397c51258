package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.CustomerMigration;
import com.bralador.asq.rest.model.user.CustomerMigrationRestModel;

import java.util.List;

/**
 * getMigrationModels gives the same records as getMigration, converted to rest models. Either may
 * fail with ServiceException from the database read.
 */
public interface CustomerMigrationService {

    /**
     * Fetches all quotation migration records from db
     *
     * @return the {@link List} of {@link CustomerMigration}
     */
    List<CustomerMigration> getMigration() throws ServiceException;

    /**
     * Converts the {@link List} of {@link CustomerMigration} to {@link List} of {@link CustomerMigrationRestModel}
     *
     * @return the {@link List} of {@link CustomerMigrationRestModel}
     */
    List<CustomerMigrationRestModel> getMigrationModels() throws ServiceException;
}
