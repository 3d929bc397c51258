/*
 * Declares customer access: search by CustomerSearchParameter, and insert and update of full
 * records or of the customer row itself. It also covers ownership changes to a TeamUser, listings
 * of own and team customers, counts, and transfer-id mapping. It extends only the plain
 * backup-restore contract and declares its own insert, which returns a Long like the extended
 * contract's insert.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.TeamUser;
import com.bralador.asq.database.search.CustomerSearchParameter;

import java.util.List;

public interface CustomerDao extends BackupRestoreDao<Customer>, EntityWithSequenceDao<Customer> {
    public List<Customer> searchCustomers(CustomerSearchParameter parameter);

    public int update(Customer record);
    /**
     * Takes the new owner as a TeamUser and returns nothing.
     */
    public void changeOwner(Customer customer, TeamUser user);

    public Long insert(Customer record);

    public List<Customer> getMyCustomers();
    public List<Customer> getMyActiveCustomers(boolean sortByName);
    public int getValidatedCustomerCount(boolean sortByName);

    public List<Customer> getTeamCustomers();
    /**
     * Overload narrowing team customers by a TeamUser and a String team domain.
     */
    public List<Customer> getTeamCustomers(TeamUser teamUser, String teamDomain);

    public void insertCustomerItself(Customer customerItself);
    public int updateCustomerItself(Customer changedCustomerItself);
    public Customer getCustomer(Long customerId);
    public Customer getFullCustomer(Long customerId);

    public int getValidQuotationsCount(Customer customer);

    public void updateTransferId(Long id, Long transferId);
    /**
     * Returns one Customer, while getAllByTransferId returns a list for the same kind of id.
     */
    public Customer getByTransferId(Long transferId);
    public List<Customer> getAllByTransferId(Long transferId);
}
