/*
 * Runs as a Liquibase custom task that copies address parts, stored as separate input rows, into
 * the columns of local.asq_addresses. execute reads every input row joined to its entry, builds
 * one Address per parent address id, and has setAddressField route each row's text to a field by
 * its element id. It then writes all addresses in one batched UPDATE. Street name, house and flat
 * numbers are joined into street_address in the order the query returns them. SQL or Liquibase
 * failures are logged and rethrown as CustomChangeException.
 */
package com.bralador.asq.database.liquibase;

import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.utils.StringUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import liquibase.change.custom.CustomTaskChange;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.CustomChangeException;
import liquibase.exception.DatabaseException;
import liquibase.exception.SetupException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopyAddressFieldsChange implements CustomTaskChange {

    private static final Logger LOGGER = LoggerFactory.getLogger(CopyAddressFieldsChange.class);   
    private ResourceAccessor resourceAccessor;

    /**
     * The LEFT JOINs keep input rows that have no matching address or entry. Sorting by address id
     * and then entry_ordnum sets the order in which street parts are appended later.
     */
    private final static String SELECT_ADDRESS_INPUTS_SQL = "SELECT t1.input_line, t1.input_parent_address_id, t3.entry_element_id "
            + "FROM (local.asq_inputs t1 LEFT JOIN local.asq_addresses t2 ON t1.input_parent_address_id = t2.address_id) "
            + "LEFT JOIN local.entries t3 ON t1.input_entry_id = t3.entry_id "
            + "ORDER BY t1.input_parent_address_id, t3.entry_ordnum";

    /**
     * Placeholders are filled in this exact order: street, second line, city, zip, then the
     * address id in WHERE.
     */
    private final static String UPDATE_ADDRESSES_SQL = "UPDATE local.asq_addresses SET street_address = ?, street_address2 = ?, city = ?, zip_code = ? WHERE address_id = ?";

    /**
     * These values are compared against entry_element_id. setAddressField groups them by the
     * Address field each one fills.
     */
    private final static int LATVIAN_STREET_NAME_ID = 1;
    private final static int LATVIAN_HOUSE_NUMBER_ID = 2;
    private final static int LATVIAN_FLAT_NUMBER_ID = 3;
    private final static int LATVIAN_TOWN_ID = 4;
    private final static int LATVIAN_MUNICIPALITY_ID = 5;
    private final static int LATVIAN_POSTAL_CODE_ID = 6;
    private final static int US_HOUSE_NUMBER_ID = 7;
    private final static int US_STREET_NAME_ID = 8;
    private final static int US_TOWN_ID = 9;
    private final static int US_STATE_ID = 10;
    private final static int US_ZIP_CODE_ID = 11;
    private final static int SWEDEN_STREET_NAME_ID = 12;
    private final static int SWEDEN_NUMBER_ID = 13;
    private final static int SWEDEN_POSTAL_CODE_ID = 14;
    private final static int SWEDEN_TOWN_ID = 15;

    @Override
    public void execute(Database database) throws CustomChangeException {
        JdbcConnection connection = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            connection = (JdbcConnection) database.getConnection();

            // Collecting all data
            stmt = connection.createStatement();
            rs = stmt.executeQuery(SELECT_ADDRESS_INPUTS_SQL);

            List<InputRow> inputs = new ArrayList<>();
            Map<String, Address> addresses = new HashMap<>();

            while (rs.next()) {
                // Creating new InputRow objects and collecting all of them in a list
                InputRow input = new InputRow();
                input.inputLine = rs.getString("input_line");
                // getLong returns 0 for SQL NULL. An input with no parent address therefore gets
                // id 0, and one with no entry gets element id 0, which falls to the warning branch
                // in setAddressField.
                input.addressId = rs.getLong("input_parent_address_id");
                input.elementId = rs.getLong("entry_element_id");

                inputs.add(input);
            }

            for (InputRow input : inputs) {
                // Creating new Address objects and collecting all of them in a map
                String syncId = String.valueOf(input.addressId);
                // The map is keyed by the id as text, so id 42 becomes "42". All rows of one
                // address build up on a single Address object.
                Address address = addresses.get(syncId);
                if (address == null) {
                    address = new Address();
                    address.setId(input.addressId);
                    addresses.put(syncId, address);
                }
                setAddressField(address, input);
            }

            // With no input rows there is nothing to write, so no statement is prepared.
            if (!inputs.isEmpty()) {
                // Updating Address objects appropriately
                PreparedStatement ps = connection.prepareStatement(UPDATE_ADDRESSES_SQL);
                for (Address address : addresses.values()) {
                    // Each helper call returns the index used by the next call, so the calls must
                    // follow the placeholder order of UPDATE_ADDRESSES_SQL.
                    int psIndex = 1;
                    psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, address.getStreetAddress(), psIndex);
                    psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, address.getStreetAddress2(), psIndex);
                    psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, address.getCity(), psIndex);
                    psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, address.getZipCode(), psIndex);
                    DatabaseHelper.addParameterToPreparedStatement(ps, address.getId(), psIndex);

                    ps.addBatch();
                }

                // The batch holds one UPDATE per distinct address id collected in the map.
                ps.executeBatch();
            }
        } catch (DatabaseException | SQLException ex) {
            LOGGER.error("Exception while coping address fields: {} ", ex.getMessage());
            // Wrapping keeps the original cause in the exception Liquibase receives for this
            // change.
            throw new CustomChangeException(ex);
        } finally {
            // Closing happens in finally, so the result set and statement are released whether or
            // not the copy succeeded. A close failure is only logged, so it cannot replace an
            // exception already thrown.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    LOGGER.error("Error closing result set", ex.getMessage());
                    LOGGER.debug(ex.getMessage(), ex);
                }
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    LOGGER.error("Error closing statement", ex.getMessage());
                    LOGGER.debug(ex.getMessage(), ex);
                }
            }
        }
    }

    @Override
    public String getConfirmationMessage() {
        return "Task succeeded!";
    }

    @Override
    public void setUp() throws SetupException {
    }

    @Override
    public ValidationErrors validate(Database database) {
        return null;
    }

    @Override
    public void setFileOpener(ResourceAccessor resourceAccessor) {
        this.setResourceAccessor(resourceAccessor);
    }

    public ResourceAccessor getResourceAccessor() {
        return resourceAccessor;
    }

    public void setResourceAccessor(ResourceAccessor resourceAccessor) {
        this.resourceAccessor = resourceAccessor;
    }

    private void setAddressField(Address address, InputRow input) {
        // An element id outside 1 to 15 reaches default, including 0 from a null entry column, and
        // leaves the address unchanged.
        switch (input.elementId.intValue()) {
            case LATVIAN_STREET_NAME_ID:
            case US_STREET_NAME_ID:
            case SWEDEN_STREET_NAME_ID:
            case LATVIAN_HOUSE_NUMBER_ID:
            case US_HOUSE_NUMBER_ID:
            case SWEDEN_NUMBER_ID:
            case LATVIAN_FLAT_NUMBER_ID:
                // Street, house, number and flat parts all build up in street_address instead of
                // replacing one another.
                adjustStreetName(address, input.inputLine);
                break;
            case LATVIAN_TOWN_ID:
            case US_TOWN_ID:
            case SWEDEN_TOWN_ID:
                address.setCity(input.inputLine);
                break;
            case LATVIAN_MUNICIPALITY_ID:
            case US_STATE_ID:
                // Municipality and state share the second street line, and no Swedish element maps
                // here.
                address.setStreetAddress2(input.inputLine);
                break;
            case LATVIAN_POSTAL_CODE_ID:
            case US_ZIP_CODE_ID:
            case SWEDEN_POSTAL_CODE_ID:
                address.setZipCode(input.inputLine);
                break;
            default:
                LOGGER.warn("Unknown Address Element Id {}!", input.elementId.intValue());
        }
    }

    private void adjustStreetName(Address address, String newValue) {
        // Empty parts are skipped, so they add no stray ", " separator.
        if (StringUtils.isEmpty(newValue)) {
            return;
        }

        String streetName = address.getStreetAddress();

        if (StringUtils.isEmpty(streetName)) {
            address.setStreetAddress(newValue);
        } else {
            // Example: street "Main" followed by number "12" gives "Main, 12", and a flat "3"
            // after that gives "Main, 12, 3".
            StringBuilder sb = new StringBuilder();
            sb.append(streetName).append(", ").append(newValue);
            address.setStreetAddress(sb.toString());
        }
    }
    
    /**
     * Holds one row of the select query. The outer class reads and writes its fields directly.
     */
    class InputRow {

        private String inputLine;
        private Long addressId;
        private Long elementId;

        @Override
        public int hashCode() {
            // Mixes the same three fields that equals compares, so equal rows produce equal
            // hashes.
            int hash = 22;
            hash = 73 * hash + Objects.hashCode(this.inputLine);
            hash = 73 * hash + Objects.hashCode(this.addressId);
            hash = 73 * hash + Objects.hashCode(this.elementId);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // Requires an exact class match, so an instance of a subclass never equals an
            // InputRow.
            if (getClass() != obj.getClass()) {
                return false;
            }
            final InputRow other = (InputRow) obj;
            if (!Objects.equals(this.inputLine, other.inputLine)) {
                return false;
            }
            if (!Objects.equals(this.addressId, other.addressId)) {
                return false;
            }
            return Objects.equals(this.elementId, other.elementId);
        }

        @Override
        public String toString() {
            return "InputRow{" + "inputLine = " + inputLine + ", addressId = " + addressId 
                    + ", elementId = " + elementId + '}';
        }

    }

}
