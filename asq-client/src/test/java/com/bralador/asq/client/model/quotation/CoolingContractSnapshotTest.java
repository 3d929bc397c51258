/*
 * Tests two steps of a cooling contract's snapshot. A signed quotation that is saved and
 * snapshotted must give exactly one snapshot of the unamended contract, even when its detergent is
 * numbered 0. A visit task with no asset must turn into a sent model whose asset ordnum is 0. The
 * first test works on a persisted quotation through SyncedHome and Workbench. The second calls the
 * mapping method directly on a new LocalDataSyncServiceImpl.
 */
package com.bralador.asq.client.model.quotation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.enumeration.DetergentUsageTypeEnum;
import com.bralador.asq.client.service.snapshot.SnapshotService;
import com.bralador.asq.client.web.service.impl.LocalDataSyncServiceImpl;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.entities.snapshot.SnapshotVisitTask;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A cooling quotation: signing its contract saves and sends the snapshot, also when the
 * cleaning's first alkaline has ordnum 0 (the cooling cleaning pane's numbering), which the snapshot
 * rows read back as no ordnum.
 */
class CoolingContractSnapshotTest {

    @BeforeAll
    static void home() throws Exception {
        SyncedHome.open();
    }

    @Test
    void signCoolingContractWithFirstAlkaline() throws Exception {
        Customer customer = SyncedHome.newCustomer("Cooling Contract Farm");
        QuotationModel cooling = Workbench.savedWithComponent(customer, "System Cooling", 18L, 62L, 105L);
        // CleaningDetergentEditPane.fillDetails for the cooling alkaline pane (ordnum 0).
        QuotationDetergent alkaline = cooling.addDetergent(null);
        alkaline.setOrdnum(0);
        alkaline.setUsageTypeCode(DetergentUsageTypeEnum.ALKALINE);

        // CoolingSystemEditPane on first signing, then saveOriginalContract.
        cooling.setContractSigned(true);
        cooling.setContractSignDate(LocalDate.of(2026, 12, 1));
        // An amendment count of 0 marks the original contract, which is why the assertion below
        // asks for non-amended snapshots with false.
        cooling.setAmendmentCount(0);
        // Saved before the snapshot step, so the snapshot is taken from the stored, signed
        // quotation.
        SyncedHome.save(cooling, null);
        // The task ends with the snapshot sent to the server (LocalDataSyncService.processSnapshot).
        Workbench.snapshot(cooling);

        // The false flag selects snapshots of the unamended contract, and exactly one is expected.
        assertEquals(1, ApplicationContext.getBean(SnapshotService.class)
            .getSnapshotDataByAmendmentCount(cooling.getId(), false).size());
    }

    @Test
    void aVisitTaskWithoutAssetGoesIntoTheSentSnapshot() {
        // An additional article's task has no asset; the sent model's asset ordnum is a plain int.
        SnapshotVisitTask task = new SnapshotVisitTask();
        // Every numeric field except the asset's is filled, so the asset's ordnum is the only
        // value left unset.
        task.setPartQuantity(1);
        task.setRecommendedInterval(12);
        task.setAgreedInterval(12);
        task.setGroupOrdnum(1);
        task.setSubsystemOrdnum(1);
        task.setTaskPriority(1);
        // The model's asset ordnum is a primitive int, so an absent asset must map to 0.
        assertEquals(0, new LocalDataSyncServiceImpl().createSnapshotVisitTaskModel(task).getAssetOrdnum());
    }
}
