/*
 * Wraps a UserSupplier for a combo box, showing its company name and giving back its id.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.database.entities.UserSupplier;

/**
 * Combo entry for a user's supplier: shows the company name and gives the supplier id.
 */
public class UserSupplierWrapper {

    private final UserSupplier supplier;

    public UserSupplierWrapper(UserSupplier supplier) {
        this.supplier = supplier;
    }

    public Integer getId() {
        // Reads the id from the wrapped supplier on each call.
        return supplier.getId();
    }

    @Override
    public String toString() {
        return supplier.getCompanyName();
    }
}
