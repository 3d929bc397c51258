/*
 * Stand-in for the remote REST server. Not part of the product: a small loopback replacement that
 * answers the client's calls for local runs and tests.
 */
package com.bralador.asq.stubs;

import com.bralador.asq.rest.model.UserRestModel;
import com.bralador.asq.rest.model.template.TemplateRestModel;
import com.bralador.asq.rest.model.user.AddressRestModel;
import com.bralador.asq.rest.model.user.BackupRestModel;
import com.bralador.asq.rest.model.user.BarnRestModel;
import com.bralador.asq.rest.model.user.ContactRestModel;
import com.bralador.asq.rest.model.user.CustomerInfoRestModel;
import com.bralador.asq.rest.model.user.CustomerMigrationRestModel;
import com.bralador.asq.rest.model.user.CustomerRestModel;
import com.bralador.asq.rest.model.user.FarmRestModel;
import com.bralador.asq.rest.model.user.LocalEventQueueRestModel;
import com.bralador.asq.rest.model.user.QuotationRestModel;
import com.bralador.asq.rest.model.user.QuotationSystemGroupRestModel;
import com.bralador.asq.rest.model.user.QuotationUploadContractRestModel;
import com.bralador.asq.rest.model.user.SnapshotRestModel;
import com.bralador.asq.rest.model.user.SystemInfoRestModel;
import com.bralador.asq.rest.model.user.UserSupplierRestModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the remote server's store of the user's data: customers with their address,
 * contacts, farms, barns and system groups, quotations with their snapshots, backups, country
 * templates, suppliers, contracts, events and the dealer price list version. It is kept in
 * {@code state/userdata.json} as the client saved it and written after every change.
 * <p>
 * Server ids are the server's own, one counter from {@link #FIRST_ID} up: the client keeps its
 * local ids and stores the server's as transfer ids, writes rows under the server ids when it loads
 * them, and after a check for updates numbers its new local rows from 1,000,000,000 on
 * ({@code adjustSequences}). A row sent without a transfer id is new and gets a server id; so do
 * the nested rows of quotations and snapshots (visits, dosages, articles...) that it has not yet.
 */
final class UserDataStore {

    static final int EVENT_OUT = 1;
    static final int EVENT_IN = 2;

    /** The first server id: far above a new client's local ids, below where its sequences restart. */
    static final int FIRST_ID = 100_000_000;

    /** One backup: a customer and its quotations as they were when backed up. */
    static final class Backup {
        public Integer id;
        public Integer userId;
        public Date created;
        public CustomerRestModel customer;
        public List<QuotationRestModel> quotations = new ArrayList<>();
    }

    /** Everything kept, as written to the state file. */
    static final class State {
        public List<CustomerRestModel> customers = new ArrayList<>();
        public List<QuotationRestModel> quotations = new ArrayList<>();
        public List<Backup> backups = new ArrayList<>();
        public Map<Integer, List<TemplateRestModel>> countryTemplates = new TreeMap<>();
        public List<UserSupplierRestModel> suppliers = new ArrayList<>();
        public List<QuotationUploadContractRestModel> contracts = new ArrayList<>();
        public List<LocalEventQueueRestModel> events = new ArrayList<>();
        public Map<Integer, Integer> dealershipVersions = new TreeMap<>();
        /** The last server id given. */
        public int lastId = FIRST_ID - 1;
    }

    private static final ObjectMapper FILE = StandInServer.JSON.copy()
        .enable(SerializationFeature.INDENT_OUTPUT)
        .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    private final Path file;
    private final Accounts accounts;
    private final MetadataStore metadata;
    private final State state;

    UserDataStore(Path stateDirectory, Accounts accounts, MetadataStore metadata) throws IOException {
        this.file = stateDirectory.resolve("userdata.json");
        this.accounts = accounts;
        this.metadata = metadata;
        this.state = Files.exists(file) ? FILE.readValue(file.toFile(), State.class) : new State();
    }

    // ---- customers, farms, barns ----

    synchronized List<CustomerRestModel> customers(Integer userId) {
        return copies(state.customers.stream().filter(c -> Objects.equals(c.getUserId(), userId)));
    }

    /**
     * The user's customers as the team sees them: each with the owner's name, its signed contracts
     * and its systems (its active quotations).
     */
    synchronized List<CustomerRestModel> teamCustomers(Integer userId) {
        UserRestModel owner = accounts.userById(userId);
        List<CustomerRestModel> customers = customers(userId);
        for (CustomerRestModel customer : customers) {
            List<QuotationRestModel> quotations = activeQuotations(customer);
            customer.setUserFullName(fullName(owner));
            customer.setContracts((int) quotations.stream().filter(QuotationRestModel::isQuotationContractSigned).count());
            customer.setSystems(quotations.size());
        }
        return customers;
    }

    /** A user's name as the customer lists show their owner. */
    static String fullName(UserRestModel user) {
        return user.getFirstName() + " " + user.getLastName();
    }

    synchronized List<CustomerRestModel> customers(Collection<Integer> ids) {
        return copies(state.customers.stream().filter(c -> ids.contains(c.getId())));
    }

    synchronized CustomerRestModel saveCustomer(UserRestModel user, CustomerRestModel customer) {
        Integer id = serverId(customer.getTransferId());
        CustomerRestModel existing = customer(id);
        customer.setId(id);
        customer.setTransferId(id);
        if (customer.getUserId() == null) {
            customer.setUserId(user.getId());
            customer.setUserFullName(fullName(user));
        }
        customer = stamped(customer, existing);
        linkAddress(customer.getAddress(), existing == null ? null : existing.getAddress(), customer.getContacts(), customer::setAddressId);
        if (existing != null) {
            customer.setFarms(existing.getFarms());
            customer.setQuotationSystemGroups(existing.getQuotationSystemGroups());
            customer.setVersion(existing.getVersion() + 1);
            state.customers.set(state.customers.indexOf(existing), customer);
        } else {
            state.customers.add(customer);
        }
        customer.setBackups(new ArrayList<>());
        save();
        return copy(customer);
    }

    synchronized FarmRestModel saveFarm(Integer customerId, FarmRestModel farm) {
        CustomerRestModel customer = required(customer(customerId), "customer", customerId);
        Integer id = serverId(farm.getTransferId());
        FarmRestModel existing = farms().filter(f -> f.getId().equals(id)).findFirst().orElse(null);
        farm = stamped(farm, existing);
        farm.setId(id);
        farm.setTransferId(id);
        farm.setCustomerId(customer.getId());
        linkAddress(farm.getAddress(), existing == null ? null : existing.getAddress(), farm.getContacts(), farm::setAddressId);
        if (existing != null) {
            farm.setBarns(existing.getBarns());
            farm.setVersion(existing.getVersion() + 1);
            removeFarm(id);
        }
        customer.getFarms().add(farm);
        save();
        return copy(farm);
    }

    synchronized BarnRestModel saveBarn(Integer farmId, BarnRestModel barn) {
        FarmRestModel farm = required(farms().filter(f -> f.getId().equals(farmId)).findFirst().orElse(null), "farm", farmId);
        Integer id = serverId(barn.getTransferId());
        BarnRestModel existing = barns().filter(b -> b.getId().equals(id)).findFirst().orElse(null);
        barn = stamped(barn, existing);
        barn.setId(id);
        barn.setTransferId(id);
        barn.setFarmId(farm.getId());
        linkAddress(barn.getAddress(), existing == null ? null : existing.getAddress(), barn.getContacts(), barn::setAddressId);
        if (existing != null) {
            barn.setVersion(existing.getVersion() + 1);
            removeBarn(id);
        }
        farm.getBarns().add(barn);
        save();
        return copy(barn);
    }

    synchronized CustomerRestModel removeCustomer(CustomerRestModel customer) {
        Integer id = serverOf(customer.getTransferId(), customer.getId());
        state.customers.removeIf(c -> c.getId().equals(id));
        state.quotations.removeIf(q -> id.equals(q.getCustomerId()));
        save();
        return customer;
    }

    synchronized FarmRestModel removeFarm(FarmRestModel farm) {
        removeFarm(serverOf(farm.getTransferId(), farm.getId()));
        save();
        return farm;
    }

    synchronized BarnRestModel removeBarn(BarnRestModel barn) {
        removeBarn(serverOf(barn.getTransferId(), barn.getId()));
        save();
        return barn;
    }

    /** New customers with their farms and barns; the answer pairs each server id with the client's id. */
    synchronized List<CustomerRestModel> importCustomers(UserRestModel user, List<CustomerRestModel> customers) {
        List<CustomerRestModel> answer = new ArrayList<>();
        for (CustomerRestModel customer : customers) {
            CustomerRestModel linked = copy(customer);
            List<FarmRestModel> farms = customer.getFarms();
            customer.setFarms(new ArrayList<>());
            CustomerRestModel saved = saveCustomer(user, customer);
            pair(linked, saved.getId(), linked.getAddress(), saved.getAddress());
            for (int f = 0; f < farms.size(); f++) {
                FarmRestModel farm = farms.get(f);
                List<BarnRestModel> barns = farm.getBarns();
                farm.setBarns(new ArrayList<>());
                FarmRestModel savedFarm = saveFarm(saved.getId(), farm);
                FarmRestModel linkedFarm = linked.getFarms().get(f);
                pair(linkedFarm, savedFarm.getId(), linkedFarm.getAddress(), savedFarm.getAddress());
                linkedFarm.setCustomerId(saved.getId());
                for (int b = 0; b < barns.size(); b++) {
                    BarnRestModel savedBarn = saveBarn(savedFarm.getId(), barns.get(b));
                    BarnRestModel linkedBarn = linkedFarm.getBarns().get(b);
                    pair(linkedBarn, savedBarn.getId(), linkedBarn.getAddress(), savedBarn.getAddress());
                    linkedBarn.setFarmId(savedFarm.getId());
                }
            }
            answer.add(linked);
        }
        return answer;
    }

    /** Hands customers to another user, who is told with an event; so is the former owner. */
    synchronized void moveCustomers(List<CustomerRestModel> customers, Integer ownerId) {
        UserRestModel owner = accounts.userById(ownerId);
        for (CustomerRestModel model : customers) {
            CustomerRestModel customer = required(customer(serverOf(model.getTransferId(), model.getId())), "customer", model.getId());
            Integer formerOwner = customer.getUserId();
            customer.setUserId(ownerId);
            customer.setUserFullName(fullName(owner));
            if (!ownerId.equals(formerOwner)) {
                event(formerOwner, EVENT_OUT, customer.getId());
                event(ownerId, EVENT_IN, customer.getId());
            }
        }
        save();
    }

    // ---- quotations, system groups, snapshots ----

    synchronized List<QuotationRestModel> quotations(Collection<Integer> customerIds) {
        return copies(state.quotations.stream().filter(q -> customerIds.contains(q.getCustomerId())));
    }

    synchronized List<QuotationRestModel> quotation(Integer id) {
        return copies(state.quotations.stream().filter(q -> q.getId().equals(id)));
    }

    synchronized QuotationRestModel saveQuotation(Integer customerId, QuotationRestModel model) {
        CustomerRestModel customer = required(customer(customerId), "customer", customerId);
        Integer id = serverId(model.getTransferId());
        QuotationRestModel existing = quotationById(id);
        QuotationRestModel quotation = stamped(numberRows(relink(model, "quotationId", id), existing), existing);
        quotation.setId(id);
        quotation.setTransferId(id);
        quotation.setCustomerId(customer.getId());
        if (quotation.getQuotationSystemGroup() != null) {
            QuotationSystemGroupRestModel group = saveGroup(customer, quotation.getQuotationSystemGroup());
            quotation.setQuotationSystemGroupId(group.getId());
            quotation.setQuotationSystemGroup(group);
        }
        if (existing != null) {
            quotation.setSnapshots(existing.getSnapshots());
            if (quotation.getSystemReferenceNumber() == null) {
                quotation.setSystemReferenceNumber(existing.getSystemReferenceNumber());
            }
            if (quotation.getUploadContractFileName() == null) {
                quotation.setUploadContractFileName(existing.getUploadContractFileName());
            }
            state.quotations.set(state.quotations.indexOf(existing), quotation);
        } else {
            state.quotations.add(quotation);
        }
        save();
        return copy(quotation);
    }

    /** A group and its member quotations, which are given the group. */
    synchronized QuotationSystemGroupRestModel saveQuotationSystemGroup(Integer customerId, QuotationSystemGroupRestModel model) {
        CustomerRestModel customer = required(customer(customerId), "customer", customerId);
        QuotationSystemGroupRestModel group = saveGroup(customer, model);
        for (QuotationRestModel member : model.getQuotations()) {
            QuotationRestModel quotation = quotationById(serverOf(member.getTransferId(), member.getId()));
            if (quotation != null) {
                quotation.setQuotationSystemGroupId(group.getId());
                quotation.setQuotationSystemGroup(copy(group));
            }
        }
        save();
        return group;
    }

    synchronized void removeQuotationSystemGroup(QuotationSystemGroupRestModel model) {
        Integer id = serverOf(model.getTransferId(), model.getId());
        state.customers.forEach(c -> c.getQuotationSystemGroups().removeIf(g -> g.getId().equals(id)));
        for (QuotationRestModel quotation : state.quotations) {
            if (id.equals(quotation.getQuotationSystemGroupId())) {
                quotation.setQuotationSystemGroupId(null);
                quotation.setQuotationSystemGroup(null);
            }
        }
        save();
    }

    synchronized SnapshotRestModel saveSnapshot(Integer quotationId, SnapshotRestModel model) {
        QuotationRestModel quotation = required(quotationById(quotationId), "quotation", quotationId);
        Integer id = serverId(model.getTransferId());
        SnapshotRestModel stored = quotation.getSnapshots().stream().filter(s -> s.getId().equals(id)).findFirst().orElse(null);
        SnapshotRestModel snapshot = stamped(numberRows(relink(model, "snapshotId", id), stored), stored);
        snapshot.setId(id);
        snapshot.setTransferId(id);
        snapshot.setQuotationId(quotation.getId());
        quotation.getSnapshots().removeIf(s -> s.getId().equals(id));
        quotation.getSnapshots().add(snapshot);
        save();
        return copy(snapshot);
    }

    /** Copies under new ids, without the original's snapshot history. */
    synchronized List<QuotationRestModel> copyQuotation(Integer quotationId, Integer copies) {
        QuotationRestModel original = required(quotationById(quotationId), "quotation", quotationId);
        List<QuotationRestModel> made = new ArrayList<>();
        for (int i = 0; i < (copies == null ? 1 : copies); i++) {
            Integer id = newId();
            QuotationRestModel copy = relink(original, "quotationId", id);
            copy.setId(id);
            copy.setTransferId(id);
            copy.setSnapshots(new ArrayList<>());
            // A copy is a quotation of its own: no renewal chain links to it or from it, and the
            // original's uploaded contract stays the original's.
            copy.setOriginalContractQuotationId(null);
            copy.setRenewalContractQuotationId(null);
            copy.setUploadContractFileName(null);
            // Rows the client stores under the server's ids need ids of their own.
            copy = stamped(numberRows(copy, null), null);
            state.quotations.add(copy);
            made.add(copy(copy));
        }
        save();
        return made;
    }

    // ---- backups ----

    synchronized void backupCustomers(Integer userId, List<Integer> customerIds) {
        for (Integer customerId : customerIds) {
            CustomerRestModel customer = required(customer(customerId), "customer", customerId);
            Backup backup = new Backup();
            backup.id = next(state.backups.stream().map(b -> b.id).toList());
            backup.userId = userId;
            backup.created = new Date();
            backup.customer = copy(customer);
            backup.quotations = quotations(List.of(customerId));
            state.backups.add(backup);
        }
        save();
    }

    /** When the user last backed up a customer; null if never. */
    synchronized Date lastBackup(Integer userId) {
        return state.backups.stream().filter(b -> userId.equals(b.userId)).map(b -> b.created).max(Comparator.naturalOrder()).orElse(null);
    }

    /** The user's backed-up customers, each with its backups, newest first. */
    synchronized List<CustomerRestModel> backups(Integer userId) {
        Map<Integer, List<Backup>> byCustomer = state.backups.stream()
            .filter(b -> userId.equals(b.userId))
            .sorted(Comparator.comparing((Backup b) -> b.created).reversed())
            .collect(Collectors.groupingBy(b -> b.customer.getId(), TreeMap::new, Collectors.toList()));
        List<CustomerRestModel> answer = new ArrayList<>();
        for (List<Backup> list : byCustomer.values()) {
            CustomerRestModel customer = copy(list.getFirst().customer);
            customer.setBackups(list.stream().map(b -> new BackupRestModel(b.id, b.customer.getId(), b.created)).toList());
            answer.add(customer);
        }
        return answer;
    }

    /** Puts the customers and quotations of the backups back in place of the current ones. */
    synchronized List<CustomerRestModel> restoreCustomers(List<Integer> backupIds) {
        List<CustomerRestModel> restored = new ArrayList<>();
        for (Integer backupId : backupIds) {
            Backup backup = required(state.backups.stream().filter(b -> b.id.equals(backupId)).findFirst().orElse(null), "backup", backupId);
            Integer customerId = backup.customer.getId();
            state.customers.removeIf(c -> c.getId().equals(customerId));
            state.quotations.removeIf(q -> customerId.equals(q.getCustomerId()));
            state.customers.add(copy(backup.customer));
            backup.quotations.forEach(q -> state.quotations.add(copy(q)));
            restored.add(copy(backup.customer));
        }
        save();
        return restored;
    }

    // ---- events, migration ----

    synchronized List<LocalEventQueueRestModel> events(Integer userId) {
        return copies(state.events.stream().filter(e -> userId.equals(e.getUserId()) && !e.isProcessed()));
    }

    synchronized void processEvents(List<LocalEventQueueRestModel> events) {
        for (LocalEventQueueRestModel done : events) {
            state.events.stream().filter(e -> e.getId().equals(done.getId())).forEach(e -> {
                e.setProcessed(true);
                e.setUpdated(new Date());
            });
        }
        save();
    }

    /** Each local customer the client asks about, marked migrated when the server has it. */
    synchronized List<CustomerMigrationRestModel> migration(List<CustomerMigrationRestModel> customers) {
        for (CustomerMigrationRestModel model : customers) {
            model.setMigrated(customer(model.getCustomerId()) != null);
        }
        return customers;
    }

    // ---- suppliers, contracts, templates, dealer price list ----

    synchronized List<UserSupplierRestModel> suppliers(Integer userId) {
        return copies(state.suppliers.stream().filter(s -> userId.equals(s.getUserId())));
    }

    synchronized List<UserSupplierRestModel> saveSuppliers(Integer userId, List<UserSupplierRestModel> suppliers) {
        for (UserSupplierRestModel supplier : suppliers) {
            if (supplier.getId() == null) {
                supplier.setId(next(ids(state.suppliers.stream(), UserSupplierRestModel::getId)));
            }
            supplier.setUserId(userId);
            state.suppliers.removeIf(s -> s.getId().equals(supplier.getId()));
            state.suppliers.add(supplier);
        }
        save();
        return suppliers(userId);
    }

    /** The quotation keeps the uploaded file's name, which its reload shows as the contract's link. */
    synchronized QuotationUploadContractRestModel saveContract(QuotationUploadContractRestModel contract) {
        required(quotationById(contract.getQuotationId()), "quotation", contract.getQuotationId())
            .setUploadContractFileName(contract.getFileName());
        state.contracts.removeIf(c -> Objects.equals(c.getQuotationId(), contract.getQuotationId()));
        contract.setId(next(ids(state.contracts.stream(), QuotationUploadContractRestModel::getId)));
        state.contracts.add(contract);
        save();
        return copy(contract);
    }

    synchronized QuotationUploadContractRestModel contract(Integer quotationId) {
        return state.contracts.stream().filter(c -> Objects.equals(c.getQuotationId(), quotationId)).findFirst().map(this::copy).orElse(null);
    }

    /** The country's templates are the country templates of the latest export. */
    synchronized void exportTemplates(Integer countryId, List<TemplateRestModel> templates) {
        state.countryTemplates.put(countryId, templates.stream().filter(TemplateRestModel::isCountryTemplate).toList());
        save();
    }

    synchronized List<TemplateRestModel> templates(Integer countryId) {
        return copies(state.countryTemplates.getOrDefault(countryId, List.of()).stream());
    }

    synchronized Integer dealershipVersion(Integer userId) {
        return state.dealershipVersions.getOrDefault(userId, 1);
    }

    synchronized Integer incrementDealershipVersion(Integer userId) {
        state.dealershipVersions.put(userId, dealershipVersion(userId) + 1);
        save();
        return dealershipVersion(userId);
    }

    // ---- the counts shown beside each customer ----

    synchronized List<CustomerInfoRestModel> systemInfo(List<CustomerRestModel> customers) {
        Integer milking = metadata.instanceId("System Milking");
        Integer feeding = metadata.instanceId("System Feeding");
        Integer cooling = metadata.instanceId("System Cooling");
        Integer vmsModel = metadata.instanceId("Model VMS");
        List<CustomerInfoRestModel> info = new ArrayList<>();
        for (CustomerRestModel customer : customers) {
            List<QuotationRestModel> quotations = activeQuotations(customer);
            Predicate<QuotationRestModel> vms = q -> Objects.equals(q.getQuotationModelId(), vmsModel);
            CustomerInfoRestModel model = new CustomerInfoRestModel();
            model.setCustomerId(customer.getId());
            model.setVms(count(quotations, vms));
            model.setCms(count(quotations, vms.negate().and(q -> Objects.equals(q.getQuotationSystemId(), milking))));
            model.setFeeding(count(quotations, q -> Objects.equals(q.getQuotationSystemId(), feeding)));
            model.setCooling(count(quotations, q -> Objects.equals(q.getQuotationSystemId(), cooling)));
            model.setSigned(count(quotations, QuotationRestModel::isQuotationContractSigned));
            LocalDate today = LocalDate.now();
            quotations.stream()
                .filter(q -> q.isQuotationContractSigned() && q.getQuotationEndDate() != null && q.getQuotationEndDate().isAfter(today))
                .map(QuotationRestModel::getQuotationEndDate).min(Comparator.naturalOrder())
                .ifPresent(end -> model.setExpired(new SystemInfoRestModel(
                    (int) Math.max(1, ChronoUnit.MONTHS.between(today, end)), end.toString())));
            info.add(model);
        }
        return info;
    }

    private List<QuotationRestModel> activeQuotations(CustomerRestModel customer) {
        return state.quotations.stream().filter(q -> customer.getId().equals(q.getCustomerId()) && q.isActive()).toList();
    }

    private static SystemInfoRestModel count(List<QuotationRestModel> quotations, Predicate<QuotationRestModel> which) {
        List<String> names = quotations.stream().filter(which).map(QuotationRestModel::getQuotationName).toList();
        return new SystemInfoRestModel(names.size(), String.join("\n", names.stream().filter(Objects::nonNull).toList()));
    }

    // ---- helpers ----

    private CustomerRestModel customer(Integer id) {
        return state.customers.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
    }

    private QuotationRestModel quotationById(Integer id) {
        return state.quotations.stream().filter(q -> q.getId().equals(id)).findFirst().orElse(null);
    }

    private Stream<FarmRestModel> farms() {
        return state.customers.stream().flatMap(c -> c.getFarms().stream());
    }

    private Stream<BarnRestModel> barns() {
        return farms().flatMap(f -> f.getBarns().stream());
    }

    private void removeFarm(Integer id) {
        state.customers.forEach(c -> c.getFarms().removeIf(f -> f.getId().equals(id)));
    }

    private void removeBarn(Integer id) {
        farms().forEach(f -> f.getBarns().removeIf(b -> b.getId().equals(id)));
    }

    private QuotationSystemGroupRestModel saveGroup(CustomerRestModel customer, QuotationSystemGroupRestModel model) {
        Integer id = serverId(model.getTransferId());
        QuotationSystemGroupRestModel group = copy(model);
        group.setId(id);
        group.setTransferId(id);
        group.setCustomerId(customer.getId());
        group.setQuotations(new ArrayList<>());
        customer.getQuotationSystemGroups().removeIf(g -> g.getId().equals(id));
        customer.getQuotationSystemGroups().add(group);
        return copy(group);
    }

    /** Gives a sent address its server id, which the owner and the address's contacts point at. */
    private void linkAddress(AddressRestModel address, AddressRestModel existing, List<ContactRestModel> contacts,
                             java.util.function.Consumer<Integer> owner) {
        if (address == null) {
            return;
        }
        Integer id;
        if (!empty(address.getTransferId())) {
            id = address.getTransferId();
        } else if (existing != null) {
            id = existing.getId();
        } else {
            id = newId();
        }
        address.setId(id);
        address.setTransferId(id);
        owner.accept(id);
        contacts.forEach(c -> c.setAddressId(id));
    }

    /** Import answers carry the server id as id and the client's id as transfer id. */
    private static void pair(Object linked, Integer serverId, AddressRestModel address, AddressRestModel savedAddress) {
        if (linked instanceof CustomerRestModel c) {
            c.setTransferId(c.getId());
            c.setId(serverId);
        } else if (linked instanceof FarmRestModel f) {
            f.setTransferId(f.getId());
            f.setId(serverId);
        } else if (linked instanceof BarnRestModel b) {
            b.setTransferId(b.getId());
            b.setId(serverId);
        }
        if (address != null && savedAddress != null) {
            address.setTransferId(address.getId());
            address.setId(savedAddress.getId());
        }
    }

    private void event(Integer userId, int type, Integer customerId) {
        LocalEventQueueRestModel event = new LocalEventQueueRestModel();
        event.setId(next(ids(state.events.stream(), LocalEventQueueRestModel::getId)));
        event.setUserId(userId);
        event.setEventType(type);
        event.setEntity1Id(customerId);
        event.setCreated(new Date());
        state.events.add(event);
    }

    private static boolean empty(Integer value) {
        return value == null || value == 0;
    }

    private static Integer serverOf(Integer transferId, Integer id) {
        return empty(transferId) ? id : transferId;
    }

    /** A known row keeps its server id (the client's transfer id); a new row gets the next one. */
    private Integer serverId(Integer transferId) {
        return empty(transferId) ? newId() : transferId;
    }

    private Integer newId() {
        return ++state.lastId;
    }

    /**
     * Gives the nested rows of a quotation or snapshot (every list but the snapshots) server ids:
     * a row keeps an id that the stored version has in the same list, any other row sent with an
     * id gets a new one, and a visit's tasks follow their visit.
     */
    private <T> T numberRows(T model, T stored) {
        ObjectNode tree = StandInServer.JSON.valueToTree(model);
        numberLists(tree, stored == null ? null : StandInServer.JSON.valueToTree(stored));
        return fromTree(tree, model);
    }

    private void numberLists(JsonNode row, JsonNode stored) {
        for (String list : (Iterable<String>) row::fieldNames) {
            if (!row.get(list).isArray() || list.equals("snapshots")) {
                continue;
            }
            Map<Integer, JsonNode> known = new TreeMap<>();
            if (stored != null) {
                stored.path(list).forEach(r -> known.put(r.path("id").asInt(), r));
            }
            for (JsonNode child : row.get(list)) {
                if (child instanceof ObjectNode object && object.hasNonNull("id")) {
                    JsonNode before = known.get(object.get("id").asInt());
                    int id = before == null ? newId() : object.get("id").asInt();
                    object.put("id", id);
                    if (list.equals("maintenanceVisits")) {
                        object.path("visitTasks").forEach(t -> ((ObjectNode) t).put("maintenanceVisitId", id));
                    }
                    numberLists(object, before);
                }
            }
        }
    }

    private static Integer next(List<Integer> taken) {
        return taken.stream().filter(Objects::nonNull).max(Integer::compare).orElse(0) + 1;
    }

    private static <T> List<Integer> ids(Stream<T> rows, Function<T, Integer> id) {
        return rows.map(id).filter(Objects::nonNull).toList();
    }

    /**
     * The row with who created and last updated it, as the user records name them (the username,
     * as the client's own rows do): a stored row keeps its creator, the session's user updates it.
     */
    private <T> T stamped(T model, T stored) {
        UserRestModel user = accounts.current().user;
        ObjectNode tree = StandInServer.JSON.valueToTree(model);
        JsonNode before = stored == null ? null : StandInServer.JSON.valueToTree(stored);
        if (before != null && before.hasNonNull("createdBy")) {
            tree.put("createdBy", before.get("createdBy").asInt());
            tree.put("createdByName", accounts.userById(before.get("createdBy").asInt()).getUsername());
        } else {
            tree.put("createdBy", user.getId());
            tree.put("createdByName", user.getUsername());
        }
        tree.put("updatedBy", user.getId());
        tree.put("updatedByName", user.getUsername());
        return fromTree(tree, model);
    }

    private static <T> T required(T row, String what, Integer id) {
        if (row == null) {
            throw new StandInServer.Refusal(3, "Unknown " + what + " " + id);
        }
        return row;
    }

    /** Points every nested row's link field (e.g. quotationId) at the given server id. */
    private static <T> T relink(T model, String field, Integer id) {
        JsonNode tree = StandInServer.JSON.valueToTree(model);
        setDeep(tree, field, id);
        return fromTree(tree, model);
    }

    private static void setDeep(JsonNode node, String field, Integer id) {
        if (node instanceof ObjectNode object && object.has(field)) {
            object.put(field, id);
        }
        node.forEach(child -> setDeep(child, field, id));
    }

    private <T> T copy(T model) {
        return fromTree(StandInServer.JSON.valueToTree(model), model);
    }

    /** The tree read back as a row of the model's class. */
    @SuppressWarnings("unchecked")
    private static <T> T fromTree(JsonNode tree, T model) {
        try {
            return (T) StandInServer.JSON.treeToValue(tree, model.getClass());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private <T> List<T> copies(Stream<T> rows) {
        return rows.map(this::copy).collect(Collectors.toCollection(ArrayList::new));
    }

    private void save() {
        try {
            Files.createDirectories(file.getParent());
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            FILE.writeValue(temp.toFile(), state);
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
