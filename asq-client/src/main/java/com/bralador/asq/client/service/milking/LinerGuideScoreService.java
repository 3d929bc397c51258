/*
 * Contract for creating, updating and fetching a liner guide score by its id. Each method declares
 * ServiceException.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.LinerGuideScore;

public interface LinerGuideScoreService {
    void create(final LinerGuideScore record) throws ServiceException;

    void update(final LinerGuideScore record) throws ServiceException;

    LinerGuideScore getLinerGuideScore(final Long linerGuideScoreId) throws ServiceException;
}
