/*
 * Data access for Model records, plus a list of the models that match a QuotationType.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.QuotationType;

import java.util.List;

public interface ModelDao extends GenericDao<Model> {

    List<Model> getModelsForType(QuotationType quotationType);
}
