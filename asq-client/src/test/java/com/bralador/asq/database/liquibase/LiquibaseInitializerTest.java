/*
 * Checks that the local database is created and migrated on a fresh user home, and that customer
 * rows come out as expected. A static setup points the user home at a temporary folder, loads the
 * bundled properties, prepares the Derby home and runs the Liquibase initializer once for the
 * class, so every test shares that one database. The first test saves a customer through the site
 * service and reads it back through the customer service. The other two insert raw rows and run
 * the team change set directly to check how it treats a customer's user and team.
 */
package com.bralador.asq.database.liquibase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.util.PropertiesUtil;
import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.rest.model.UserRestModel;

import java.io.InputStream;
import java.nio.file.Path;
import java.sql.Connection;

import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The Spring context starts on a fresh user home, Liquibase creates the local database, and a
 * customer saved through the site service reads back.
 */
class LiquibaseInitializerTest {

    /**
     * Static so that one folder, and the database created in it, lives for the whole class rather
     * than one per test.
     */
    @TempDir
    static Path home;

    @BeforeAll
    static void startOnFreshHome() throws Exception {
        // As MainApp.init: the Derby home lies under the user's home.
        System.setProperty("user.home", home.toString());
        // The properties must be loaded before the database directory can be read from them on the
        // next steps.
        try (InputStream in = LiquibaseInitializerTest.class.getResourceAsStream("/spring/asq.properties")) {
            PropertiesUtil.load(in);
        }
        // Runs before the first bean lookup, so the Derby home already sits under the temporary
        // user home when the data source is built.
        DatabaseHelper.initializeDerbyHome(PropertiesUtil.getPropertyAsString("database.directory"));

        ApplicationContext.getBean(LiquibaseInitializer.class).initializeSpringStyle();
    }

    @Test
    void freshHomeGetsDatabaseAndKeepsCustomer() throws Exception {
        // The assertions below expect the customer's user id and full name to come from this
        // remote user, and its creator from the active user's username.
        UserRestModel remoteUser = new UserRestModel();
        remoteUser.setId(7);
        remoteUser.setFirstName("Anna");
        remoteUser.setLastName("Berg");
        User user = new User();
        user.setUsername("anna.berg");
        UserSession.getInstance().setRemoteUser(remoteUser);
        UserSession.getInstance().setActiveUser(user);

        SiteService siteService = ApplicationContext.getBean(SiteService.class);
        Customer customer = siteService.createCustomer();
        customer.setCustomerName("Hillside Dairy");
        siteService.insertOrUpdateCustomer(customer);
        // A non-null id shows the insert went through and the id was written back onto the same
        // object.
        assertNotNull(customer.getId());

        Customer stored = ApplicationContext.getBean(CustomerService.class).getFullCustomer(customer.getId());
        assertNotNull(stored);
        assertEquals("Hillside Dairy", stored.getCustomerName());
        assertEquals(Long.valueOf(7), stored.getUserId());
        assertEquals("Anna Berg", stored.getUserFullName());
        assertEquals("anna.berg", stored.getCreatedBy());
    }

    @Test
    void customerWithoutAddressKeepsItsUser() throws Exception {
        // A customer of user 7 with team -1 whose address is not stored, as the team change set
        // finds it in an older database.
        JdbcTemplate jdbc = ApplicationContext.getBean(JdbcTemplate.class);
        // Ids in the 990000 range keep these raw rows apart from rows made by other tests, since
        // all of them share one database and test order is not fixed.
        jdbc.update("INSERT INTO asq_customers (customer_id, installation_id, user_id, team_id, address_id) VALUES (?, ?, ?, ?, ?)",
                990001L, "I1", 7L, -1L, 990002L);
        // Address 990002 has no row in asq_addresses, so the change set finds no address for this
        // customer.
        runTeamChangeSet(jdbc);

        assertEquals(Long.valueOf(7), jdbc.queryForObject("SELECT user_id FROM asq_customers WHERE customer_id = ?", Long.class, 990001L));
    }

    @Test
    void customerOfAddressUserTakesAddressTeam() throws Exception {
        // Customer and address share user 7; only the address has a team.
        JdbcTemplate jdbc = ApplicationContext.getBean(JdbcTemplate.class);
        jdbc.update("INSERT INTO asq_addresses (address_id, installation_id, user_id, team_id) VALUES (?, ?, ?, ?)",
                990012L, "I1", 7L, 8L);
        jdbc.update("INSERT INTO asq_customers (customer_id, installation_id, user_id, team_id, address_id) VALUES (?, ?, ?, ?, ?)",
                990011L, "I1", 7L, -1L, 990012L);
        runTeamChangeSet(jdbc);

        // Team -1 on the customer is replaced by the team of its address, because both rows belong
        // to user 7.
        assertEquals(Long.valueOf(8), jdbc.queryForObject("SELECT team_id FROM asq_customers WHERE customer_id = ?", Long.class, 990011L));
    }

    /** Runs the team change set on its own connection, as Liquibase does, and commits. */
    private static void runTeamChangeSet(JdbcTemplate jdbc) throws Exception {
        // Try-with-resources closes the connection after the commit.
        try (Connection connection = jdbc.getDataSource().getConnection()) {
            Database database = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection));
            new CheckAndUpdateCustomerTeamAndUserByAddress().execute(database);
            // Commits explicitly so the updates are visible to the JdbcTemplate queries that
            // follow on other connections.
            database.commit();
        }
    }
}
