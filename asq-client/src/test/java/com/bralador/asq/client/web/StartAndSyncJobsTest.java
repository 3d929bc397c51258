/*
 * Drives the client's start, activation, licence, first data load, login, sync, update,
 * notification, logout and schema-migration jobs through the beans that ApplicationContext hands
 * out, in the sequence fixed by each test's @Order value. Each test first calls
 * StandInSession.started, activated or loaded, then asserts on what the services stored, reading
 * it back through UserService, UserSession and the other services. Private helpers replay the
 * steps of a screen (saving a customer, check updates, a client restart) so that several tests
 * share them. publish edits a metadata file under StandInSession.data and moves its modification
 * time ahead, so the next sync sees it as an update.
 */
package com.bralador.asq.client.web;

import static com.bralador.asq.client.web.StandInSession.ACTIVATION_CODE;
import static com.bralador.asq.client.web.StandInSession.PASSWORD;
import static com.bralador.asq.client.web.StandInSession.USERNAME;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.MainApp;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.comparator.ReleaseVersionComparator;
import com.bralador.asq.client.service.ActivationService;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.AuthenticationService;
import com.bralador.asq.client.service.CountryService;
import com.bralador.asq.client.service.CustomNotificationService;
import com.bralador.asq.client.service.CustomerMigrationService;
import com.bralador.asq.client.service.NotificationService;
import com.bralador.asq.client.service.PriceService;
import com.bralador.asq.client.service.PublishService;
import com.bralador.asq.client.service.ReleaseService;
import com.bralador.asq.client.service.UiTranslationService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.controller.main.MainSceneController.NotificationBuilder;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.NotificationHelper;
import com.bralador.asq.client.util.SecurityHelper;
import com.bralador.asq.client.web.service.IPing;
import com.bralador.asq.client.web.service.LicenseService;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.ReleaseSyncService;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.client.web.service.TeamSyncService;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.concurrency.LoadCustomNotificationsTask;
import com.bralador.asq.database.concurrency.LoadNotificationsTask;
import com.bralador.asq.database.entities.CustomNotification;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Installation;
import com.bralador.asq.database.entities.NotificationGroup;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.liquibase.LiquibaseInitializer;
import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.user.CustomerMigrationRestModel;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The start, activation, login and sync jobs, in the order a user meets them, through the
 * program's own services against the stand-in server on a fresh user home.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartAndSyncJobsTest {

    /**
     * Asks ApplicationContext on every call instead of holding a reference, so each step gets the
     * bean the context holds at that moment.
     */
    private static <T> T bean(Class<T> type) {
        return ApplicationContext.getBean(type);
    }

    /**
     * Read afresh on each call, because the session's active user can change between the steps of
     * one test.
     */
    private static User activeUser() {
        return UserSession.getInstance().getActiveUser();
    }

    /** As MainApp's next start: no longer a first run, and the installation check still passes. */
    private static void restartClient() {
        // Used after activation and after the server comes back, so each of those steps is shown
        // to leave a database that defineInitialRun calls a repeat run and that checkInstallation
        // accepts.
        assertFalse(DatabaseHelper.defineInitialRun());
        assertTrue(DatabaseHelper.checkInstallation());
    }

    @Test
    @Order(1)
    void activationRefusesWrongCodeAndKeepsTheRightOne() throws Exception {
        // Only started, not activated: the database must still be on its initial run for the
        // activation steps that follow.
        StandInSession.started();
        assertTrue(DatabaseHelper.isInitialRun());
        SyncService sync = bean(SyncService.class);

        // A refused code must leave nothing behind, neither an installation id nor a local user
        // row, so the later successful activation is the first one stored.
        assertFalse(sync.activate(USERNAME, PASSWORD, "ASQ-0000-0000").isSuccessful());
        assertNull(new ActivationService().getInstallation().getInstallationId());
        assertNull(bean(UserService.class).findByUsername(USERNAME));

        ExecutionResult accepted = sync.activate(USERNAME, PASSWORD, ACTIVATION_CODE);
        assertTrue(accepted.isSuccessful(), accepted::toString);
        // secureDatabase is called only after the successful activation, with the same
        // credentials, and before the installation is read back.
        DatabaseHelper.secureDatabase(USERNAME, PASSWORD);

        Installation installation = new ActivationService().getInstallation();
        assertTrue(installation.getActivated());
        // The stored id must equal what SecurityHelper.generateInstallationId returns when it is
        // called again now.
        assertEquals(SecurityHelper.generateInstallationId(), installation.getInstallationId());
        assertEquals("Anna", bean(UserService.class).findByUsername(USERNAME).getFirstName());
        // The properties file is looked for in the directory named by the DERBY_SYSTEM_HOME system
        // property.
        assertTrue(Files.exists(Path.of(System.getProperty(DatabaseHelper.DERBY_SYSTEM_HOME), "asq.properties")));
        restartClient();
    }

    @Test
    @Order(2)
    void termsOfUseShowLicenceTextAndKeepTheAgreement() throws Exception {
        StandInSession.activated();
        LicenseService licenses = bean(LicenseService.class);
        // The same session token is passed to both licence calls below.
        Token token = UserSession.getInstance().getSessionToken();

        assertEquals("I accept the terms and conditions", licenses.getLicenseTranslations(token).getAcceptAgreement());
        licenses.synchronizeLicenses(token);
        String language = UserSession.getInstance().getPreferredLanguageCode();
        assertEquals("Stand-in terms and conditions, version 1", licenses.retrieveAnnotationFor("TERMS_AND_CONDITIONS", language));
        // Document type and the session's preferred language pick the file; its bytes must equal
        // the PDF in the server's license folder, so synchronizeLicenses has to copy it byte for
        // byte.
        Path licence = Path.of(licenses.retrieveFilePathFor("TERMS_AND_CONDITIONS", language));
        assertArrayEquals(Files.readAllBytes(StandInSession.data().resolve("license/TERMS_AND_CONDITIONS_TC-1.pdf")),
            Files.readAllBytes(licence));

        // Boolean.TRUE.equals treats a null flag the same as false, so a user who never answered
        // counts as not yet agreed.
        assertFalse(Boolean.TRUE.equals(activeUser().getAgreementAccepted()));
        bean(UserService.class).updateAgreementAccepted(activeUser());
        assertTrue(bean(UserService.class).findByUsername(USERNAME).getAgreementAccepted());
    }

    @Test
    @Order(3)
    void firstDataLoadFillsTheDatabaseAndChecksMigration() throws Exception {
        StandInSession.activated();
        // A null last sync date shows that no data load has run yet; loaded() below is what must
        // fill it.
        assertNull(activeUser().getLastSyncDate());

        StandInSession.loaded();

        assertNotNull(bean(UserService.class).findByUsername(USERNAME).getLastSyncDate());
        assertEquals("SE", new CountryService().getCountry(Long.valueOf(214)).getCountryCode());
        // The customer list, its rows and the Admin and Team tabs look the user's country up from here.
        assertEquals(Long.valueOf(214), activeUser().getCentralCountry().getCountryId());
        assertEquals(6, new PublishService().getPublishes().size());
        assertEquals("Welcome", bean(CustomNotificationService.class).getAllActiveRecords().getFirst().getHeader());

        // Data-migration check of an online first run.
        List<CustomerMigrationRestModel> local = bean(CustomerMigrationService.class).getMigrationModels();
        ExecutionResult checked = new ExecutionResult();
        List<CustomerMigrationRestModel> migrated = bean(UserDataService.class).verifyDataMigration(checked, local);
        assertTrue(checked.isSuccessful(), checked::toString);
        assertEquals(local.size(), migrated.size());
    }

    @Test
    @Order(4)
    void loginRemembersTheUserAndChangesCountry() throws Exception {
        StandInSession.loaded();
        restartClient();
        SyncService sync = bean(SyncService.class);

        // A wrong password gives an unsuccessful result whose notification is the message key
        // itself, not translated text.
        ExecutionResult refused = sync.authenticate(USERNAME, "milk-2024", false, true);
        assertFalse(refused.isSuccessful());
        assertEquals("login.error.wrongCredentials", refused.getNotification());

        // As LoginController with "remember me" ticked.
        assertTrue(sync.authenticate(USERNAME, PASSWORD, false, true).isSuccessful());
        assertEquals(USERNAME, activeUser().getUsername());
        new AuthenticationService().setRememberMe(activeUser(), PASSWORD);

        // As MainApp's next start: the remembered user signs in by itself.
        Method isRememberMe = MainApp.class.getDeclaredMethod("isRememberMe");
        // isRememberMe is private in MainApp, so it is reached by reflection and run on a new
        // MainApp instance.
        isRememberMe.setAccessible(true);
        User remembered = (User) isRememberMe.invoke(new MainApp());
        assertEquals(USERNAME, remembered.getUsername());
        // The remembered password comes back equal to the plain PASSWORD, which is what rememberMe
        // needs in the next line.
        assertEquals(PASSWORD, remembered.getPassword());
        assertTrue(sync.rememberMe(remembered.getUsername(), remembered.getPassword()).isSuccessful());

        // The country chosen on the login screen.
        assertTrue(sync.changeCountry(activeUser().getCentralCountry().getCountryId().intValue()).isSuccessful());
    }

    @Test
    @Order(5)
    void synchronizeReloadsResetBusinessData() throws Exception {
        StandInSession.loaded();
        PublishService publishes = new PublishService();
        // A country change resets business data and prices; the next synchronize loads them again.
        publishes.resetBusinessData();

        ExecutionResult result = bean(SyncService.class).sync();

        assertTrue(result.isSuccessful(), result::toString);
        // The business data timestamp must come after AsqConstants.DATA_SYNC_START_DATE, showing
        // that the sync loaded again what resetBusinessData cleared.
        assertTrue(publishes.getBusinessData().getTs().after(Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE)));
        assertEquals("SE", new CountryService().getCountry(Long.valueOf(214)).getCountryCode());
    }

    @Test
    @Order(6)
    void checkUpdatesAppliesPendingUpdateAndKeepsSavedCustomer() throws Exception {
        StandInSession.loaded();
        // Saved before the update chain runs, so the last assertion can show that check updates
        // keeps it.
        Customer customer = saveCustomer("Hillside Dairy");
        String key = "SyncController.syncUserInterfaceCompleted.text";
        publish("ui.json", "User interface texts have been updated from the server.", "New interface texts are in.");

        // As the synchronize window's "check updates": the release check, then the update chain.
        ReleaseSyncService releases = bean(ReleaseSyncService.class);
        releases.checkReleaseInfo();
        String latest = bean(ReleaseService.class).getLatestRelease().getReleaseVersion();
        assertEquals("1.1.0", latest);
        // The session's release must compare lower than the latest one, so an update is pending
        // when checkUpdates runs.
        assertTrue(new ReleaseVersionComparator().compare(UserSession.getInstance().getAsqReleaseVersion(), latest) < 0);
        ExecutionResult result = checkUpdates();

        assertTrue(result.isSuccessful(), result::toString);
        assertEquals("New interface texts are in.", new UiTranslationService().getUiTranslation(Long.valueOf(1), key).getTranslationValue());
        assertTrue(customerNames().contains(customer.getCustomerName()));
    }

    @Test
    @Order(7)
    void pendingUpdateOfOneKindIsApplied() throws Exception {
        StandInSession.loaded();
        // Only the custom notification list is synced here, so only notification.json has to be
        // published.
        publish("notification.json", "This installation talks to the local stand-in server.", "Service visits are due.");

        ExecutionResult result = bean(SyncService.class).syncCustomNotificationList();

        assertTrue(result.isSuccessful(), result::toString);
        assertEquals("Service visits are due.", bean(CustomNotificationService.class).getAllActiveRecords().getFirst().getText());

        // A price list update: a price already read for a signed contract's date shows its new value.
        PriceService prices = new PriceService();
        // The price is read for the same signing date before and after the update, so the change
        // must show for a date already chosen.
        Date signed = Timestamp.valueOf("2025-06-01 00:00:00");
        // The article is found by its value among the active prices; orElseThrow fails the test if
        // no price is 255.
        String article = prices.getAllActivePrices().stream()
            .filter(p -> BigDecimal.valueOf(255).compareTo(p.getPriceValue()) == 0).findFirst().orElseThrow().getArticleNumber();
        // compareTo is used because BigDecimal.equals also compares scale, so 255 and 255.00 would
        // not be equal.
        assertEquals(0, BigDecimal.valueOf(255).compareTo(prices.getPriceByArticleNumber(article, signed)));
        // String.replace changes every "priceValue": 255, entry in the file, not only the first.
        publish("pl.json", "\"priceValue\": 255,", "\"priceValue\": 256,");

        assertTrue(bean(SyncService.class).syncPriceList().isSuccessful());
        assertEquals(0, BigDecimal.valueOf(256).compareTo(prices.getPriceByArticleNumber(article, signed)));
    }

    @Test
    @Order(8)
    void backgroundSyncSeesRemoteChangesAndReconnects() throws Exception {
        StandInSession.loaded();
        IPing ping = bean(IPing.class);
        UserDataService userData = bean(UserDataService.class);
        Customer customer = saveCustomer("Valley Farm");

        // A team leader hands the customer to another user; the background check hears of it.
        // As SyncController.moveCustomer, the customer is read again first (it has its transfer id now).
        ExecutionResult moved = new ExecutionResult();
        // The customer is read again by id before moving, since the object saveCustomer returned
        // may not carry the transfer id.
        bean(LocalDataSyncService.class).moveCustomer(moved, bean(CustomerService.class).getCustomer(customer.getId()), Integer.valueOf(12));
        assertTrue(moved.isSuccessful(), moved::toString);
        ExecutionResult checked = new ExecutionResult();
        var events = userData.checkEvents(checked);
        // Exactly one event is expected, from the move; processing it must leave none pending for
        // the next check.
        assertEquals(1, events.size());
        userData.processEvents(checked, events);
        assertTrue(userData.checkEvents(new ExecutionResult()).isEmpty());

        // The server goes away and comes back: ping fails, then succeeds, and the session token is renewed.
        assertTrue(ping.pingApa());
        // The ping must follow the server's state both ways: false while stopped, true again once
        // started.
        StandInSession.stopServer();
        assertFalse(ping.pingApa());
        StandInSession.startServer();
        assertTrue(ping.pingApa());
        restartClient();
        assertTrue(checkUpdates().isSuccessful());
        // Hillside Dairy was saved in the sixth test, so this line relies on the test order and on
        // stored data carrying over between tests.
        assertTrue(customerNames().contains("Hillside Dairy"));
    }

    @Test
    @Order(9)
    void notificationsAreListedAndDismissed() throws Exception {
        StandInSession.loaded();
        ApplicationService application = bean(ApplicationService.class);
        NotificationService notifications = bean(NotificationService.class);

        // As the check-updates window when it is done.
        NotificationGroup group = application.createNotificationGroup();
        // The builder adds a level-1 notification to the group just created, which is then shown
        // in the overview pane.
        NotificationBuilder.createNotification().withNotificationGroup(group).withNotificationLevel(1)
            .withNotificationText("No updates found");
        NotificationHelper.insertNotificationGroupToOverviewPane(group);

        LoadNotificationsTask loadNotifications = new LoadNotificationsTask();
        // run executes the task on the test thread, so get reads a result that is already there.
        loadNotifications.run();
        assertTrue(loadNotifications.get().stream().flatMap(g -> g.getNotifications().stream())
            .anyMatch(n -> "No updates found".equals(n.getNotificationText())));
        // After deactivation the check goes through NotificationService, not the list the task
        // loaded before.
        NotificationHelper.setNotificationInactive(group, group.getNotifications().getFirst());
        assertTrue(notifications.getActiveNotificationsGroups().stream().flatMap(g -> g.getNotifications().stream())
            .noneMatch(n -> "No updates found".equals(n.getNotificationText())));

        LoadCustomNotificationsTask loadCustom = new LoadCustomNotificationsTask();
        loadCustom.run();
        // The loaded custom group is given to ApplicationService before its first notification is
        // set inactive.
        application.setCustomNotificationGroup(loadCustom.get());
        CustomNotification custom = loadCustom.get().getCustomNotifications().getFirst();
        NotificationHelper.setCustomNotificationInactive(custom);
        // Empty after one deactivation, so the list must hold a single active custom notification
        // at this point.
        assertTrue(bean(CustomNotificationService.class).getAllActiveRecords().isEmpty());
    }

    @Test
    @Order(10)
    void logoutForgetsTheUser() throws Exception {
        StandInSession.activated();
        SyncService sync = bean(SyncService.class);
        AuthenticationService auth = new AuthenticationService();
        // This test begins from activated only, so it signs in and sets remember me again before
        // logging out.
        assertTrue(sync.authenticate(USERNAME, PASSWORD, false, true).isSuccessful());
        auth.setRememberMe(activeUser(), PASSWORD);

        // As the Overview's "log out".
        assertTrue(sync.forgetMe(UserSession.getInstance().getInstallation().getInstallationId()).isSuccessful());
        auth.resetRememberMe();

        // After forgetMe and resetRememberMe, nothing is remembered locally and the server refuses
        // the remembered sign-in.
        assertNull(auth.hasRememberMe());
        assertFalse(sync.rememberMe(USERNAME, PASSWORD).isSuccessful());
    }

    @Test
    @Order(11)
    void startWithFormerAssetsTableKeepsARepeatedAsset() throws Exception {
        StandInSession.started();
        JdbcTemplate jdbc = bean(JdbcTemplate.class);
        // The former assets table of an older database: one asset stored twice in the same place and once more elsewhere.
        jdbc.execute("CREATE TABLE assets (asset_type INTEGER, asset_component_id BIGINT, asset_parent_quotation_id BIGINT,"
            + " asset_grouping_id BIGINT, asset_ordnum INTEGER)");
        // Three rows with the same type, component, quotation and grouping ids: ordnum 1 twice and
        // ordnum 2 once.
        for (int ordnum : new int[] {1, 1, 2}) {
            jdbc.update("INSERT INTO assets VALUES (1, 5, 7, 3, ?)", ordnum);
        }

        // As a start on that database: the change set removing the repeats has not run there yet.
        jdbc.update("DELETE FROM databasechangelog WHERE id = 'remove-asset-duplicates'");
        // Liquibase skips change sets already recorded in databasechangelog, so only the entry
        // deleted above runs again.
        bean(LiquibaseInitializer.class).runChangeLog("database/asq-local-db-changelog.xml");

        // Only ordnum 1 is left: the row with ordnum 2 is gone and the repeated asset is kept.
        assertEquals(List.of(1), jdbc.queryForList("SELECT DISTINCT asset_ordnum FROM assets", Integer.class));
        // The table is dropped so it does not remain in the database after this test.
        jdbc.execute("DROP TABLE assets");
    }

    /** As the customer edit pane: saved locally, then sent to the server. */
    private static Customer saveCustomer(String name) throws Exception {
        SiteService site = bean(SiteService.class);
        Customer customer = site.createCustomer();
        customer.setCustomerName(name);
        site.insertOrUpdateCustomer(customer);
        ExecutionResult result = new ExecutionResult();
        // processCustomer sends the customer already stored by insertOrUpdateCustomer; a failure
        // fails the test with the result's text.
        bean(LocalDataSyncService.class).processCustomer(result, customer);
        assertTrue(result.isSuccessful(), result::toString);
        return customer;
    }

    private static List<String> customerNames() {
        // Names come from getMyCustomers, so a customer moved to another user or dropped by
        // cleanup would not appear.
        return bean(SiteService.class).getMyCustomers().stream().map(Customer::getCustomerName).toList();
    }

    /** As SyncController.checkUpdates. */
    private static ExecutionResult checkUpdates() throws Exception {
        SyncService sync = bean(SyncService.class);
        UserDataService userData = bean(UserDataService.class);
        ExecutionResult result = new ExecutionResult();
        // Later steps add to the same result; saveSessionPreferences runs only while it is still
        // successful, but cleanup, loadCustomers and adjustSequences run in any case.
        result.setResult(sync.checkUpdates());
        sync.processBackgroundUpdates(result);
        bean(TeamSyncService.class).syncTeamUpdates(result);
        if (result.isSuccessful()) {
            bean(ApplicationService.class).saveSessionPreferences();
        }
        userData.cleanupLocalData();
        userData.loadCustomers(result);
        userData.adjustSequences();
        return result;
    }

    /** Publishes an update on the stand-in: one text of a master-data file changed, and the file newer. */
    private static void publish(String file, String oldText, String newText) throws Exception {
        Path path = StandInSession.data().resolve("metadata").resolve(file);
        // If oldText is not in the file, the text stays the same but the file is still marked
        // newer.
        Files.writeString(path, Files.readString(path).replace(oldText, newText));
        // A modification time one minute ahead makes the file newer than the copy the client last
        // received.
        Files.setLastModifiedTime(path, FileTime.fromMillis(System.currentTimeMillis() + 60_000));
    }
}
