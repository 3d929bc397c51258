/*
 * Holds a form's contacts plus a single-selection model whose indexes and items range over active
 * contacts only. The model calls getFilteredContacts each time it needs an item or a count, so
 * flagging a contact inactive removes it from navigation at once. The backing list returned by
 * getContacts still holds it.
 */
package com.bralador.asq.client.ui.controller.site;

import com.bralador.asq.database.entities.Contact;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.SelectionModel;
import javafx.scene.control.SingleSelectionModel;

public class ContactFilteredList {

    /**
     * Backing list of all contacts, active or not; add appends new contacts here.
     */
    private final ObservableList<Contact> contacts = FXCollections.observableArrayList();
    private final SelectionModel selectionModel;

    /**
     * The given list's elements are copied into the backing list, so later additions don't change
     * the caller's list.
     */
    ContactFilteredList(List<Contact> filteredContacts) {
        contacts.addAll(filteredContacts);
        selectionModel = new SingleSelectionModel<Contact>() {
            @Override
            protected Contact getModelItem(int index) {
                ObservableList<Contact> items = getFilteredContacts();
                if (items == null) {
                    return null;
                }
                // Out-of-range indexes, including -1, give null instead of throwing.
                if (index >= 0 && index < items.size()) {
                    return items.get(index);
                }
                return null;
            }

            protected int getItemCount() {
                ObservableList<Contact> items = getFilteredContacts();
                return items == null ? 0 : items.size();
            }

        };
    }

    /**
     * Builds a fresh list on each call by walking every contact, so changes to the returned list
     * don't reach the backing list.
     */
    public ObservableList<Contact> getFilteredContacts() {
        List<Contact> filteredContacts = new ArrayList<Contact>();
        for (Contact contact : contacts) {
            if (contact.isContactActive()) {
                filteredContacts.add(contact);
            }
        }
        return FXCollections.observableList(filteredContacts);
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    /**
     * The new contact goes into the backing list; whether it shows in the filtered view depends on
     * its active flag.
     */
    public Contact add() {
        Contact contact = new Contact();
        contacts.add(contact);
        return contact;
    }

    public void remove(int i) {
    }

    public SelectionModel<Contact> getSelectionModel() {
        return selectionModel;
    }

}
