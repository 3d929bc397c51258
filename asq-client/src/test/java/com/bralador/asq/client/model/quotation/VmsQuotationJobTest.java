/*
 * Drives a VMS quotation through the shared Workbench helpers the way the screens do: it is
 * created as a VMS, given one robot instance, saved, and then checked against what the server
 * returns or what a second save keeps. SyncedHome must be opened once before any test, because
 * every helper reads beans and saves through it. The first test checks the planned visit dates and
 * the part sum both in memory and after a reload. The second test sets the robot's model again,
 * saves, and checks that a commented task stays and the part total is unchanged.
 */
package com.bralador.asq.client.model.quotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.vms.VmsCalculator;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.VmsSupportContractType;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A VMS quotation created with one VMS instance, configured, planned, saved and re-opened. */
class VmsQuotationJobTest {

    /**
     * Runs once for the class, before either test, so both tests share one opened SyncedHome.
     */
    @BeforeAll
    static void home() throws Exception {
        SyncedHome.open();
    }

    @Test
    void createVmsQuotation() throws Exception {
        // The customer is the criterion that fromServer filters by, so get(0) below expects this
        // test's quotation.
        Customer customer = SyncedHome.newCustomer("Robot Farm");
        // MilkingSystemSummaryTab.switchMilkingToVmsType: style AMS, type VMS, the "Model VMS" model.
        MilkingQuotation milking = Workbench.newVms(customer);
        // The quotation must be voluntary after newVms. Its calculator must be exactly
        // VmsCalculator, not a subclass, because the two classes are compared with equals.
        assertTrue(milking.isVoluntary());
        assertEquals(VmsCalculator.class, milking.getCalculator().getClass());

        // VmsSummaryTab.addVmsInstance, then VmsInstanceEditPane's form: VMS standard (part 77,
        // price 635, every 2000 h on every visit of the schedule), the default support contract.
        milking.loadDetails();
        // Details are loaded first, because addVms expects a quotation whose details are already
        // loaded.
        VmsInstanceModel vms = Workbench.addVms(milking, Workbench.START, Workbench.END, Workbench.FIRST_SERVICE);
        VmsSupportContractType standard = Workbench.standardContract();
        SyncedHome.save(milking, null);

        // A VMS is visited every 4 months from its first service: 3 visits in the contract year,
        // each with the robot's service kit: 3 x 635.
        List<LocalDate> visits = List.of(Workbench.FIRST_SERVICE, LocalDate.of(2027, 5, 15), LocalDate.of(2027, 9, 15));
        assertEquals(visits, vms.getVisits().stream().map(VisitModel::getVisitDate).toList());
        // compareTo is used rather than equals, so a scale difference such as 1905.00 still
        // passes. The message shows the actual sum when the check fails.
        assertEquals(0, new BigDecimal("1905").compareTo(milking.getPartSum()), "parts " + milking.getPartSum());

        // The quotation is reloaded from the server and rebuilt, so the checks below prove that
        // the part, contract, visits and sum survived the round trip and are not only in-memory
        // state.
        QuotationModel reopened = Workbench.open(Workbench.fromServer(customer).get(0));
        assertEquals(1, reopened.getVmsInstances().size());
        VmsInstanceModel back = reopened.getVmsInstances().get(0);
        // 77 is Workbench.VMS_STANDARD, the component that addVms picked.
        assertEquals(Long.valueOf(77L), back.getVmsModel().getComponentId());
        // Compared by id, because the reloaded contract type is a different object.
        assertEquals(standard.getId(), back.getSupportContractType().getId());
        assertEquals(visits, back.getVisits().stream().map(VisitModel::getVisitDate).toList());
        assertEquals(0, new BigDecimal("1905").compareTo(reopened.getPartSum()));
    }

    @Test
    void savingThePartsTabKeepsACommentedTaskOfTheRobot() throws Exception {
        MilkingQuotation milking = Workbench.savedVms(SyncedHome.newCustomer("Robot Comment Farm"));
        VmsInstanceModel vms = milking.getVmsInstances().get(0);
        // Puts a comment on the first task of the first visit. The later assertion lists every
        // task comment on that visit and expects exactly this one.
        vms.getVisits().get(0).getTasks().get(0).setComments("Hoses worn");
        // VmsPartsConsumablesTab's save sets every robot's model again, then saves the quotation:
        // the robot's plain tasks are planned anew, the commented one stays, parts still 3 x 635.
        milking.getVmsInstances().forEach(instance -> instance.setVmsModel(instance.getVmsModel()));
        SyncedHome.save(milking, null);
        // Expects the first visit to hold a single task, the commented one, so a duplicated task
        // would fail here.
        assertEquals(List.of("Hoses worn"), vms.getVisits().get(0).getTasks().stream().map(VisitTaskModel::getComments).toList());
        assertEquals(0, new BigDecimal("1905").compareTo(milking.getPartSum()), "parts " + milking.getPartSum());
    }
}
