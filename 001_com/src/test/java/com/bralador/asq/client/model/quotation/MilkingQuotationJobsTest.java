package com.bralador.asq.client.model.quotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Quotation;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 25 and 28-31: milking quotations made, configured, planned and serviced. */
class MilkingQuotationJobsTest {

    @BeforeAll
    static void home() throws Exception {
        SyncedHome.open();
    }

    @Test
    void createEmptyMilkingQuotation() throws Exception {
        Customer customer = SyncedHome.newCustomer("Empty Milking Farm");
        MilkingQuotation milking = Workbench.newMilking(customer);
        SyncedHome.save(milking, null);

        Quotation stored = Workbench.quotations().getStoredQuotation(milking.getId());
        assertNotNull(stored.getTransferId(), "the server gave the quotation its id");
        assertEquals(SyncedHome.bundle().getString("QuotationService.newMilkingSystem"), stored.getQuotationName());
        assertNull(stored.getModel());
        List<Quotation> onServer = Workbench.fromServer(customer);
        assertEquals(1, onServer.size());
        assertEquals(stored.getTransferId(), onServer.get(0).getTransferId());
    }

    @Test
    void configureAndSaveWithCalculatedTotals() throws Exception {
        Customer customer = SyncedHome.newCustomer("Configured Milking Farm");
        MilkingQuotation milking = Workbench.savedMilking(customer);

        assertEquals(0, Workbench.PARTS.compareTo(milking.getPartSum()), "parts " + milking.getPartSum());
        assertEquals(0, Workbench.PARTS.compareTo(milking.getTotalSum()));
        assertEquals(List.of(Workbench.FIRST_SERVICE, Workbench.SECOND_SERVICE),
            milking.getVisits().stream().map(VisitModel::getVisitDate).toList());

        // What the server kept opens with the same figures.
        Quotation back = Workbench.fromServer(customer).get(0);
        QuotationModel reopened = Workbench.open(back);
        assertEquals(0, Workbench.PARTS.compareTo(reopened.getPartSum()), "reopened parts " + reopened.getPartSum());
        assertEquals(Long.valueOf(Workbench.VACUUM_PUMP_STANDARD), reopened.findSubsystemInGroup(Workbench.VACUUM_PUMP,
            Workbench.VACUUM_GROUP).getAssets().get(0).getComponent().getComponentId());
        assertEquals(2, reopened.getVisits().size());
    }
}
