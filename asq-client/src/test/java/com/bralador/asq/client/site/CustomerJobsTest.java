/*
 * Runs the customer list and workspace jobs through the same tasks and services the screens use.
 * Each test creates its own customer with newCustomer and changes it locally via SiteService or a
 * task. The change is then pushed with LocalDataSyncService, and both sides are checked: the
 * server through RemoteUserDataService and the local database through the load tasks. JavaFX panes
 * are built and driven inside onFx. addFarm and addBarn pair the local insert with its sync
 * operation, so later steps find transfer ids already set.
 */
package com.bralador.asq.client.site;

import static com.bralador.asq.client.site.SiteSession.bean;
import static com.bralador.asq.client.site.SiteSession.bundle;
import static com.bralador.asq.client.site.SiteSession.check;
import static com.bralador.asq.client.site.SiteSession.newCustomer;
import static com.bralador.asq.client.site.SiteSession.onFx;
import static com.bralador.asq.client.site.SiteSession.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.service.site.AddressService;
import com.bralador.asq.client.service.site.BarnService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.service.site.FarmService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.component.AsqButtonPane;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.controller.site.CustomerEditPane;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.RemoteUserDataService;
import com.bralador.asq.database.concurrency.DeleteCustomerTask;
import com.bralador.asq.database.concurrency.LoadBarnsTask;
import com.bralador.asq.database.concurrency.LoadCustomersTask;
import com.bralador.asq.database.concurrency.LoadFarmsTask;
import com.bralador.asq.database.concurrency.LoadQuotationsTask;
import com.bralador.asq.database.concurrency.LoadValidatedCustomersTask;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Contact;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.rest.model.user.ContactRestModel;
import com.bralador.asq.rest.model.user.CustomerRestModel;
import com.bralador.asq.rest.model.user.FarmRestModel;
import com.bralador.asq.utils.StringUtils;

import java.util.List;

import javafx.scene.control.ToggleButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The customer list and workspace jobs: each through the tasks and services the
 * screens use, with the synchronize window's operation done as SyncController does it, against
 * the stand-in server.
 */
class CustomerJobsTest {

    /**
     * These are shared by all the tests, and each lookup runs after the static session opening.
     */
    private final SiteService site = bean(SiteService.class);
    private final LocalDataSyncService sync = bean(LocalDataSyncService.class);

    @BeforeAll
    static void start() throws Exception {
        SiteSession.open();
    }

    /** The list shows the active or the inactive customers, and counts the validated ones. */
    @Test
    void findAndFilterCustomers() throws Exception {
        Customer active = newCustomer("Hillside Dairy");
        Customer inactive = newCustomer("Old Mill Farm");
        // Both flags are changed before saving, so this customer belongs only in the inactive list
        // and counts as not validated.
        inactive.setActive(false);
        inactive.setValidated(false);
        site.insertOrUpdateCustomer(inactive);

        List<Customer> activeList = loadCustomers(true);
        List<Customer> inactiveList = loadCustomers(false);

        assertTrue(activeList.contains(active));
        assertFalse(activeList.contains(inactive));
        assertTrue(inactiveList.contains(inactive));
        assertFalse(inactiveList.contains(active));
        LoadValidatedCustomersTask validated = new LoadValidatedCustomersTask();
        validated.setActiveCriteria(false);
        // Other tests' customers can also be inactive. The expected count is therefore taken from
        // the same loaded list rather than a fixed number.
        assertEquals(inactiveList.stream().filter(Customer::isValidated).count(), (long) run(validated));
    }

    /**
     * An empty name gives the edit pane's own message; a new customer with a contact is
     * sent by operation 11, and an edit with a further contact follows it to the server.
     */
    @Test
    void createAndEditCustomerWithContacts() throws Exception {
        Customer blank = site.createCustomer();
        // The pane and its controls are created and used inside onFx, and the prompt text is
        // returned out of that block.
        String prompt = onFx(() -> {
            CustomerEditPane pane = new CustomerEditPane();
            pane.setButtonPane(new AsqButtonPane());
            pane.setObject(blank);
            AsqTextFieldControl name = (AsqTextFieldControl) pane.lookup("#txtCustomerName");
            name.setText("");
            // With an empty name the pane refuses the input and replaces the field's prompt text
            // with the validation message.
            assertFalse(pane.isInputValid());
            return name.getPromptText();
        });
        assertEquals(bundle().getString("customerEditPane.prompt.validation.specifyCustomerName"), prompt);

        Customer customer = site.createCustomer();
        customer.setCustomerName("Birch Hill");
        // The contact is added before the first save, so operation 11 sends the customer and its
        // contact together.
        Contact first = customer.addContact();
        first.setContactFirstName("Karin");
        first.setContactLastName("Ek");
        site.insertOrUpdateCustomer(customer);
        // synchronize operation 11
        ExecutionResult saved = new ExecutionResult();
        // The stored copy is reloaded by id and synced, rather than the object held by the test.
        sync.processCustomer(saved, bean(CustomerService.class).getCustomer(customer.getId()));
        check(saved, "operation 11");

        // The edit pane saves the edited customer and, having a transfer id, sends it at once.
        customer.setCustomerName("Birch Hill Farm");
        Contact second = customer.addContact();
        second.setContactFirstName("Nils");
        second.setContactLastName("Ek");
        site.insertOrUpdateCustomer(customer);
        Customer stored = bean(CustomerService.class).getCustomer(customer.getId());
        // A non-null transfer id shows operation 11 linked the customer to the server, so this
        // sync sends the edit as an update of that record.
        assertNotNull(stored.getTransferId());
        ExecutionResult edited = new ExecutionResult();
        sync.processCustomer(edited, stored);
        check(edited, "customer edit");

        CustomerRestModel remote = remoteCustomer(stored.getTransferId());
        assertEquals("Birch Hill Farm", remote.getCustomerName());
        // The server must hold both contacts, with first names in the order they were added.
        assertEquals(List.of("Karin", "Nils"), remote.getContacts().stream().map(ContactRestModel::getContactFirstName).toList());
    }

    /** The remove button marks the customer deleted and operation 18 removes it on the server. */
    @Test
    void deleteCustomer() throws Exception {
        Customer customer = newCustomer("Valley Farm");
        // The transfer id is read before the delete so the server can still be queried for this
        // customer afterwards.
        Long transferId = bean(CustomerService.class).getCustomer(customer.getId()).getTransferId();

        DeleteCustomerTask delete = new DeleteCustomerTask();
        delete.setCustomerCriteria(customer);
        run(delete);
        // synchronize operation 18
        ExecutionResult removed = new ExecutionResult();
        sync.removeCustomer(removed, bean(CustomerService.class).getCustomer(customer.getId()));
        check(removed, "operation 18");

        // The local row remains but is flagged deleted, and the active list no longer includes it.
        assertTrue(bean(CustomerService.class).getCustomer(customer.getId()).isDeleted());
        assertFalse(loadCustomers(true).contains(customer));
        // An empty customer list means the server returns nothing for the old transfer id.
        assertTrue(bean(RemoteUserDataService.class).getCustomer(transferId.intValue()).getCustomers().isEmpty());
    }

    /** A new farm goes to the server (operation 12), an edit follows, and removing it removes it there (operation 19). */
    @Test
    void addEditAndRemoveFarm() throws Exception {
        Customer customer = newCustomer("Lake Side");
        Farm farm = addFarm(customer, "North farm");
        Long farmTransferId = bean(FarmService.class).getFarm(farm.getId()).getTransferId();
        // addFarm has already run operation 12, so the farm should carry a server transfer id.
        assertNotNull(farmTransferId);

        // FarmEditPane.update
        farm.setFarmName("North farm 2");
        site.updateFarm(farm);
        ExecutionResult edited = new ExecutionResult();
        sync.processFarm(edited, bean(FarmService.class).getFarm(farm.getId()));
        check(edited, "farm edit");
        assertEquals(List.of("North farm 2"), remoteFarms(customer).stream().map(FarmRestModel::getFarmName).toList());

        // FarmPane.remove, then synchronize operation 19
        site.removeFarm(farm);
        ExecutionResult removed = new ExecutionResult();
        sync.removeFarm(removed, bean(FarmService.class).getFarm(farm.getId()));
        check(removed, "operation 19");
        assertTrue(remoteFarms(customer).isEmpty());
        // Removing a farm keeps its row but makes it inactive, and LoadFarmsTask no longer returns
        // it.
        assertFalse(bean(FarmService.class).getFarm(farm.getId()).getActive());
        assertTrue(run(loadFarms(customer)).isEmpty());
    }

    /** A new barn goes to the server (operation 13), an edit follows, and removing it removes it there (operation 20). */
    @Test
    void addEditAndRemoveBarn() throws Exception {
        Customer customer = newCustomer("Pine Ridge");
        Farm farm = addFarm(customer, "Main farm");
        Barn barn = addBarn(farm, "Barn A");

        // BarnEditPane.update
        barn.setBarnLocation("East yard");
        site.updateBarn(barn);
        ExecutionResult edited = new ExecutionResult();
        sync.processBarn(edited, bean(BarnService.class).getBarn(barn.getId()));
        check(edited, "barn edit");
        // getFirst is enough because this customer has one farm holding one barn.
        assertEquals("East yard", remoteFarms(customer).getFirst().getBarns().getFirst().getBarnLocation());

        // BarnPane.remove, then synchronize operation 20
        site.removeBarn(barn);
        ExecutionResult removed = new ExecutionResult();
        sync.removeBarn(removed, bean(BarnService.class).getBarn(barn.getId()));
        check(removed, "operation 20");
        assertTrue(remoteFarms(customer).getFirst().getBarns().isEmpty());
        assertTrue(run(loadBarns(farm)).isEmpty());
    }

    /**
     * Opening a customer reloads its quotations from the server and keeps its farms and
     * barns for the workspace.
     */
    @Test
    void openCustomerLoadsQuotationsFarmsAndBarns() throws Exception {
        Customer customer = newCustomer("Green Acres");
        Farm farm = addFarm(customer, "Home farm");
        Barn barn = addBarn(farm, "Calf barn");
        Customer listed = loadCustomers(true).stream().filter(customer::equals).findFirst().orElseThrow();

        // CustomerMainPane: quotations from the server, then the farms, then each farm's barns
        LoadQuotationsTask quotations = new LoadQuotationsTask();
        quotations.setCustomerCriteria(listed);
        quotations.setLoadFromServer(true);
        // A new customer has no quotations, so loading from the server returns an empty list.
        assertTrue(run(quotations).isEmpty());
        List<Farm> farms = run(loadFarms(listed));
        assertEquals(List.of(farm.getId()), farms.stream().map(Farm::getId).toList());
        List<Barn> barns = run(loadBarns(farms.getFirst()));
        assertEquals(List.of("Calf barn"), barns.stream().map(Barn::getBarnName).toList());
        assertEquals(barn.getId(), barns.getFirst().getId());
    }

    /**
     * The notes area shows the public or the personal notes, as the button chosen. A
     * customer opened after one left on its personal notes, and after one with a SAP id (editable
     * in Sweden), is saved with each note in its place and without that SAP id.
     */
    @Test
    void notesAndSapIdStayWithTheirCustomer() throws Exception {
        Customer first = newCustomer("Elm Farm");
        first.setPublicNotes("first public");
        first.setPersonalNotes("first personal");
        first.setCustomerSapId("4711");
        Customer second = newCustomer("Oak Farm");
        second.setPublicNotes("second public");
        second.setPersonalNotes("second personal");
        // The block returns null only because onFx needs a value.
        onFx(() -> {
            CustomerEditPane pane = new CustomerEditPane();
            pane.setButtonPane(new AsqButtonPane());
            pane.setObject(first);
            ((ToggleButton) pane.lookup("#btnPersonalNotes")).setSelected(true);
            pane.setObject(second);
            pane.update();
            return null;
        });
        assertEquals(List.of("second public", "second personal"), List.of(second.getPublicNotes(), second.getPersonalNotes()));
        // StringUtils.isEmpty accepts null as well as an empty string.
        assertTrue(StringUtils.isEmpty(second.getCustomerSapId()), second.getCustomerSapId());
    }

    private static List<Customer> loadCustomers(boolean active) throws Exception {
        // Customers load immediately, while loadFarms and loadBarns return tasks that are not yet
        // run, so callers pass them to run.
        LoadCustomersTask task = new LoadCustomersTask();
        task.setActiveCriteria(active);
        return run(task);
    }

    private static LoadFarmsTask loadFarms(Customer customer) {
        LoadFarmsTask task = new LoadFarmsTask();
        task.setCustomerCriteria(customer);
        return task;
    }

    private static LoadBarnsTask loadBarns(Farm farm) {
        LoadBarnsTask task = new LoadBarnsTask();
        task.setFarmCriteria(farm);
        return task;
    }

    /** As WorkspaceController.addNewFarm, then synchronize operation 12. */
    private Farm addFarm(Customer customer, String name) throws Exception {
        // Each new farm gets a freshly created empty address and one contact, then is stored
        // before its sync reads it back by id.
        Farm farm = new Farm(bean(AddressService.class).createEmptyAddress(), customer);
        farm.setFarmName(name);
        farm.addContact().setContactLastName("Farm contact");
        site.addNewFarm(farm);
        ExecutionResult result = new ExecutionResult();
        sync.processFarm(result, bean(FarmService.class).getFarm(farm.getId()));
        check(result, "operation 12");
        return farm;
    }

    /** As WorkspaceController.addNewBarn, then synchronize operation 13. */
    private Barn addBarn(Farm farm, String name) throws Exception {
        // This follows the same order as addFarm: store the barn with a new empty address and a
        // contact, then sync the stored copy.
        Barn barn = new Barn(bean(AddressService.class).createEmptyAddress(), farm);
        barn.setBarnName(name);
        barn.addContact().setContactLastName("Barn contact");
        site.addNewBarn(barn);
        ExecutionResult result = new ExecutionResult();
        sync.processBarn(result, bean(BarnService.class).getBarn(barn.getId()));
        check(result, "operation 13");
        return barn;
    }

    private static CustomerRestModel remoteCustomer(Long transferId) {
        // The server takes an int id, and getFirst throws when the server returns no customer for
        // it.
        return bean(RemoteUserDataService.class).getCustomer(transferId.intValue()).getCustomers().getFirst();
    }

    private static List<FarmRestModel> remoteFarms(Customer customer) throws Exception {
        // The farms are reached through the stored customer's transfer id, so the customer must
        // already be synced.
        return remoteCustomer(bean(CustomerService.class).getCustomer(customer.getId()).getTransferId()).getFarms();
    }
}
