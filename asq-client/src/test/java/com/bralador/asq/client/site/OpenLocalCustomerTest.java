package com.bralador.asq.client.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.quotation.Workbench;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.controller.site.CustomerMainPane;
import com.bralador.asq.client.web.StandInSession;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.entities.Customer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;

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

        assertEquals(1, Workbench.fromServer(customer).size());

        ExecutionResult result = new ExecutionResult();
        ApplicationContext.getBean(UserDataService.class).loadCustomer(result, customer.getTransferId().intValue());
        assertTrue(result.isSuccessful(), result::toString);
        Customer loaded = ApplicationContext.getBean(CustomerService.class).getCustomer(customer.getTransferId());
        assertEquals(1, Workbench.quotations().getCustomerQuotations(loaded).size());
    }

    /**
     * A customer stored under its server id, opened while the server cannot be reached
     * (CustomerMainPane's reload of its quotations, and LoadQuotationsTask's), keeps the quotation
     * stored here.
     */
    @Test
    void openingACustomerWhileTheServerIsDownKeepsItsQuotations() throws Exception {
        SyncedHome.open();
        Customer created = SyncedHome.newCustomer("Hill Farm");
        Workbench.savedMilking(created);
        ExecutionResult result = new ExecutionResult();
        ApplicationContext.getBean(UserDataService.class).loadCustomer(result, created.getTransferId().intValue());
        assertTrue(result.isSuccessful(), result::toString);
        Customer customer = ApplicationContext.getBean(CustomerService.class).getCustomer(created.getTransferId());

        CustomerMainPane pane = Workbench.onFx(() -> new CustomerMainPane(null, null));
        Method reload = CustomerMainPane.class.getDeclaredMethod("initCustomerQuotations", Customer.class);
        reload.setAccessible(true);
        StandInSession.stopServer();
        try {
            assertThrows(InvocationTargetException.class, () -> reload.invoke(pane, customer));
            assertThrows(ExecutionException.class, () -> Workbench.fromServer(customer));
        } finally {
            StandInSession.startServer();
        }
        assertEquals(1, Workbench.quotations().getCustomerQuotations(customer).size());
    }
}
