/*
 * Data access for MdTranslationKey records, adding nothing to the inherited GenericDao contract.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.MdTranslationKey;

public interface MdTranslationKeyDao extends GenericDao<MdTranslationKey> {

}
