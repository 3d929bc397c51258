/*
 * Data access for a single ExternalDealershipPriceVersionEntity, with insert, update and a getter
 * that takes no arguments, and with no GenericDao inheritance or lookup by id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.ExternalDealershipPriceVersionEntity;

public interface ExternalDealershipPriceVersionDao {

    void insert(ExternalDealershipPriceVersionEntity entity);

    int update(ExternalDealershipPriceVersionEntity entity);

    ExternalDealershipPriceVersionEntity getPriceVersionEntity();
}
