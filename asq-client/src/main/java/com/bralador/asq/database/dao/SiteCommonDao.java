/*
 * Declares operations on Site and Customer data that extend no generic DAO: address reads, inserts
 * and updates for a Site, contact filling, deletion and insertion, and primary-key lists for a
 * Customer.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Site;

import java.util.List;

public interface SiteCommonDao {

    Address getAddress(Long pk);

    void updateSiteAddress(Site site, Address address);

    void insertSiteAddress(Site site, Address address);

    /**
     * Accepts a list of any Site subtype, so lists typed to a Site subclass can be passed
     * directly.
     */
    void fillContacts(List<? extends Site> siteList);

    void fillTeamUser(List<Customer> customerList);

    void deleteContacts(Site site);

    void insertContacts(Site site);

    public List<Long> getCustomerFarmPks(Customer customer);

    public List<Long> getCustomerBarnPks(Customer customer);
}
