/*
 * Checks that loading from the server a customer created and sent from this client, which already
 * has one milking quotation on the server, leaves it with exactly one local quotation.
 * SyncedHome.open must run first, since the customer save, the quotation save and the load all go
 * through the beans of the running program.
 */
package com.bralador.asq.client.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.quotation.Workbench;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.entities.Customer;

import org.junit.jupiter.api.Test;

/**
 * Opening a customer created on this machine online leaves its quotations as they
 * are, and the next load of the customer from the server (check for updates) takes it over with
 * its one quotation.
 */
class OpenLocalCustomerTest {

    @Test
    void openingACustomerCreatedHereKeepsItsQuotationsOnce() throws Exception {
        SyncedHome.open();
        Customer customer = SyncedHome.newCustomer("Local Farm");
        Workbench.savedMilking(customer);

        // The server must already hold exactly one quotation before the load, so the final count
        // of one shows the load added no second copy.
        assertEquals(1, Workbench.fromServer(customer).size());

        ExecutionResult result = new ExecutionResult();
        // The load takes the transfer id as an int, so the Long is narrowed; the outcome lands in
        // result and is asserted on the next line.
        ApplicationContext.getBean(UserDataService.class).loadCustomer(result, customer.getTransferId().intValue());
        assertTrue(result.isSuccessful(), result::toString);
        // Looked up again by the transfer id, the same key handed to the load, so the customer
        // found is the one the load wrote.
        Customer loaded = ApplicationContext.getBean(CustomerService.class).getCustomer(customer.getTransferId());
        assertEquals(1, Workbench.quotations().getCustomerQuotations(loaded).size());
    }
}
