/*
 * Declares access to DetergentDilutionRate records, with a delete by detergent id that returns an
 * int.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.DetergentDilutionRate;

public interface DetergentDilutionRateDao extends GenericDao<DetergentDilutionRate> {

    public int deleteByDetergentId(Long detergentId);
}
