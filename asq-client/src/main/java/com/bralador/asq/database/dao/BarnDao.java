/*
 * Declares access to Barn records for backup, restore and sequences. It adds updates, transfer-id
 * stamping, a listing per Farm and a fetch by id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Farm;

import java.util.List;

public interface BarnDao extends BackupRestoreExtendedDao<Barn>, EntityWithSequenceDao<Barn>{
    public int update(Barn record);
    public void updateTransferId(Long barnId, Long transferId);

    public List<Barn> getFarmBarns(Farm farm);
    /**
     * Returns nothing, unlike the inherited insert, which returns a Long; its paired update
     * returns an int.
     */
    public void insertBarnItself(Barn barn);
    public int updateBarnItself(Barn barn);
    public Barn getBarn(Long id);
}
