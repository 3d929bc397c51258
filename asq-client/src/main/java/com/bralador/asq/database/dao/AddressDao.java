/*
 * Declares access to Address records: fetch by id, update and transfer-id stamping. It also
 * declares primary-key lookups that go from a customer to its farm addresses and from farm ids to
 * barn addresses.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Address;

import java.util.List;

public interface AddressDao extends BackupRestoreExtendedDao<Address>, EntityWithSequenceDao<Address> {
    public Address getAddress(Long id);
    public int update(Address address);
    public void updateTransferId(Long addressId, Long transferId);

    public Long getCustomerAddressPk(Long customerId);
    public List<Long> getFarmAddressPks(Long customerId);
    public List<Long> getBarnAddressPks(List<Long> farmIds);
}
