/*
 * Declares access to App2Det records, which are looked up by a detergent id plus an application
 * method id and deactivated by detergent id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.App2Det;

public interface App2DetDao extends GenericDao<App2Det> {
    App2Det findById(Long detergentId, Long appmethodId);

    int deactivateByDetergentId(Long detergentId);
}
