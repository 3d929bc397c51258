/*
 * Generic DAO for SfcPicture adding a single-result lookup by Sfc id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.SfcPicture;

public interface SfcPictureDao extends GenericDao<SfcPicture> {

    SfcPicture findBySfcId(Long sfcId);
}
