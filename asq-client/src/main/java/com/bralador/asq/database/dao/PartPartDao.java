/*
 * Stores PartPart links: insert one link, list links by parent id, and delete links by parent.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.PartPart;

import java.util.List;

public interface PartPartDao {

    void insert(PartPart partPart);

    List<PartPart> findByParent(Long parentId);

    void deleteByParent(Long partId);
}
