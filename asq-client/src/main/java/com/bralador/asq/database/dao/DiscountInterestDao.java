/*
 * Data access for DiscountInterest records through BackupRestoreExtendedDao, plus a list of
 * discounts looked up by a quotation id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.DiscountInterest;

import java.util.List;

public interface DiscountInterestDao extends BackupRestoreExtendedDao<DiscountInterest> {

    List<DiscountInterest> getDiscounts(Long quotationId);
}
