/*
 * Backs customers up to the server and restores them through the same services the Overview
 * wizards and the backup progress window use. backup() selects the customer among the active ones
 * by equality, converts its transfer id to the int server id and sends it, then records the backup
 * time. The tests locate the customer's entry in getBackups by that server id. The restore test
 * renames the customer locally and on the server, restores its first backup, and expects the old
 * name back on both sides. Each service call reports into an ExecutionResult that check verifies.
 */
package com.bralador.asq.client.site;

import static com.bralador.asq.client.site.SiteSession.bean;
import static com.bralador.asq.client.site.SiteSession.check;
import static com.bralador.asq.client.site.SiteSession.newCustomer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.ApplicationPreferenceEnum;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.PreferenceService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.service.DashboardSyncService;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.RemoteUserDataService;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.rest.model.user.CustomerRestModel;
import com.bralador.asq.utils.NumericUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Backing customers up to the server and restoring them, as the Overview's
 * wizards and the backup progress window's operations 1 and 2 do it, against the stand-in.
 */
class BackupRestoreJobsTest {

    private final UserDataService userData = bean(UserDataService.class);
    private final ApplicationService application = bean(ApplicationService.class);

    @BeforeAll
    static void start() throws Exception {
        SiteSession.open();
    }

    /** The selected customers are backed up and the backup time is kept. */
    @Test
    void backupCustomersToServer() throws Exception {
        Customer customer = newCustomer("Backup Dairy");
        // The time is read before the backup so the final assertion can demand a strictly later
        // timestamp.
        Timestamp before = bean(PreferenceService.class).loadAsTimestamp(ApplicationPreferenceEnum.LAST_BACKUP_TIMESTAMP);

        backup(customer);

        // The server identifies backups by the customer's transfer id as an int, so that value
        // selects the entry.
        Integer serverId = transferId(customer);
        ExecutionResult listed = new ExecutionResult();
        CustomerRestModel backedUp = userData.getBackups(listed).stream()
            .filter(c -> c.getId().equals(serverId)).findFirst().orElseThrow();
        check(listed, "backup list");
        assertEquals("Backup Dairy", backedUp.getCustomerName());
        // A freshly created customer has been backed up exactly once, so one backup is expected.
        assertEquals(1, backedUp.getBackups().size());
        assertTrue(bean(PreferenceService.class).loadAsTimestamp(ApplicationPreferenceEnum.LAST_BACKUP_TIMESTAMP).after(before));
    }

    /** A customer changed after its backup gets the backed-up state back, here and on the server. */
    @Test
    void restoreCustomerFromServerBackup() throws Exception {
        Customer customer = newCustomer("Restore Farm");
        backup(customer);
        Integer serverId = transferId(customer);
        // The rename is saved locally and then synced, so both sides hold the new name and the
        // restore must revert both.
        customer.setCustomerName("Renamed Farm");
        bean(SiteService.class).insertOrUpdateCustomer(customer);
        ExecutionResult renamed = new ExecutionResult();
        bean(LocalDataSyncService.class).processCustomer(renamed, bean(CustomerService.class).getCustomer(customer.getId()));
        check(renamed, "rename");

        // OverviewController.restoreAction lists the backups; the wizard preselects each customer's first.
        ExecutionResult listed = new ExecutionResult();
        CustomerRestModel offered = userData.getBackups(listed).stream()
            .filter(c -> c.getId().equals(serverId)).findFirst().orElseThrow();
        check(listed, "backup list");

        // BackupController.restoreData (operation 2)
        ExecutionResult result = new ExecutionResult();
        // The first offered backup's id is restored. Each returned model is then written back
        // locally, all into the same result that one check covers.
        List<CustomerRestModel> restored = userData.restoreCustomers(result, List.of(offered.getBackups().getFirst().getId()));
        check(result, "restore");
        for (CustomerRestModel model : restored) {
            userData.restoreCustomer(result, model);
        }
        // These are the closing steps of operation 2: save the backup time, then load dashboard
        // data and store it as the result.
        application.saveLastBackupTimestamp();
        result.setResult(bean(DashboardSyncService.class).getDashboardData(result));
        check(result, "operation 2");

        // The local customer is looked up by transfer id, since that id links it to the restored
        // server record.
        assertEquals("Restore Farm", bean(CustomerService.class).getByTransferId(Long.valueOf(serverId)).getCustomerName());
        assertEquals("Restore Farm", bean(RemoteUserDataService.class).getCustomer(serverId).getCustomers().getFirst().getCustomerName());
    }

    /** As OverviewController.backupAction lists the customers and BackupController.backupData (operation 1) sends them. */
    private void backup(Customer customer) throws Exception {
        List<Integer> selected = new ArrayList<>();
        for (Customer listed : bean(SiteService.class).getMyActiveCustomers(true)) {
            // equals picks the customer out of the active list, and its transfer id becomes the
            // int id the backup call expects.
            if (listed.equals(customer)) {
                selected.add(NumericUtils.getInt(listed.getTransferId()));
            }
        }
        // This fails if the customer is missing from the active list or matched more than once.
        assertEquals(1, selected.size());
        ExecutionResult result = new ExecutionResult();
        userData.backupCustomers(result, selected);
        check(result, "operation 1");
        application.saveLastBackupTimestamp();
    }

    private static Integer transferId(Customer customer) throws Exception {
        // The id is read from the stored copy loaded by local id, not from the object the caller
        // holds.
        return NumericUtils.getInt(bean(CustomerService.class).getCustomer(customer.getId()).getTransferId());
    }
}
