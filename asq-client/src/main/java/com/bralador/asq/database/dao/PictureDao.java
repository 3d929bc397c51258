/*
 * Data access for Picture records, with listing by a grouping id together with an Integer type.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Picture;

import java.util.List;

public interface PictureDao extends GenericDao<Picture> {

    List<Picture> findByIdAndType(Long groupingId, Integer type);
}
