/*
 * Declares access to Contact records. Contacts are listed by address id, fetched singly by address
 * id and Integer contact type, updated, and re-pointed to another address id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Contact;

import java.util.List;

public interface ContactDao extends BackupRestoreExtendedDao<Contact> {
    public List<Contact> getContacts(Long addressId);
    public Contact getContact(Long addressId, Integer contactType);
    public int update(Contact contact);
    public void updateAddressId(Long contactId, Long addressId);
}
