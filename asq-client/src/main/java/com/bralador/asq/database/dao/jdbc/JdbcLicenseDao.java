/*
 * Stores and reads License records in ASQ_LICENSES through JdbcTemplate. Inserts and updates bind
 * each value with DatabaseHelper.addParameterToPreparedStatement, which takes the current
 * placeholder index and returns the next one, so the call order must match the column order in the
 * SQL. New ids come from the licenses sequence via DatabaseDao at insert time. Lookups return null
 * when no row matches and wrap a multi-row result in a persistence exception from
 * ExceptionFactory.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.LicenseDao;
import com.bralador.asq.database.dao.jdbc.mappers.LicenseMapper;
import com.bralador.asq.database.entities.License;
import com.bralador.asq.database.enumeration.SequenceEnum;
import com.bralador.asq.utils.StringUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("licenseDao")
public class JdbcLicenseDao implements LicenseDao {

    /**
     * Eight placeholders, with ID first and LICENSE_NUMBER last, matching the bind order in
     * insert.
     */
    private static final String INSERT_SQL = "INSERT INTO ASQ_LICENSES " +
            "(ID, LICENSE_ANNOTATION, LICENSE_TYPE, FILE_PATH, LICENSE_SIGNATURE, LANGUAGE_CODE, COUNTRY_CODE, LICENSE_NUMBER) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * LICENSE_NUMBER is not in the SET list, so update leaves it as it was inserted.
     */
    private static final String UPDATE_SQL = "UPDATE ASQ_LICENSES SET " +
            "LICENSE_ANNOTATION = ?, " +
            "LICENSE_TYPE = ?, " +
            "FILE_PATH = ?, " +
            "LICENSE_SIGNATURE = ?, " +
            "LANGUAGE_CODE = ?, " +
            "COUNTRY_CODE = ? " +
            "WHERE ID = ?";

    private static final String GET_ALL_SQL = "SELECT ID, LICENSE_ANNOTATION, LICENSE_TYPE, FILE_PATH, LICENSE_SIGNATURE, " +
            "LANGUAGE_CODE, COUNTRY_CODE, LICENSE_NUMBER" +
            " FROM ASQ_LICENSES";

    private static final String FIND_BY_FILEPATH_SQL = "SELECT ID, LICENSE_ANNOTATION, LICENSE_TYPE, FILE_PATH, LICENSE_SIGNATURE, " +
            "LANGUAGE_CODE, COUNTRY_CODE, LICENSE_NUMBER" +
            " FROM ASQ_LICENSES WHERE FILE_PATH = ?";

    private static final String FIND_BY_LICENSE_NUMBER_SQL = "SELECT ID, LICENSE_ANNOTATION, LICENSE_TYPE, FILE_PATH, LICENSE_SIGNATURE, " +
            "LANGUAGE_CODE, COUNTRY_CODE, LICENSE_NUMBER" +
            " FROM ASQ_LICENSES WHERE LICENSE_NUMBER = ?";

    /**
     * The subquery takes the highest ID among rows with the same type and language, so only that
     * row passes; for example, with IDs 3 and 7 both matching the requested type and language,
     * only ID 7 comes back.
     */
    private static final String FIND_LAST_BY_TYPE_AND_LANGUAGE_SQL = "SELECT L.ID, " +
            "L.LICENSE_ANNOTATION, L.LICENSE_TYPE, L.FILE_PATH, L.LICENSE_SIGNATURE, " +
            "L.LANGUAGE_CODE, L.COUNTRY_CODE, L.LICENSE_NUMBER FROM ASQ_LICENSES L WHERE " +
            "L.LICENSE_TYPE = ? AND L.LANGUAGE_CODE = ? AND " +
            "L.ID = (SELECT MAX(AL.ID) FROM ASQ_LICENSES AL WHERE AL.LICENSE_TYPE = L.LICENSE_TYPE " +
            "AND AL.LANGUAGE_CODE = L.LANGUAGE_CODE)";


    @Autowired
    private JdbcTemplate jdbcTemplate;
    /**
     * Used only by insert, to draw the next id from the licenses sequence.
     */
    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public void insert(License record) {
        // The lambda is a PreparedStatementSetter; binding starts at index 1 and each call returns
        // the index for the next value.
        jdbcTemplate.update(INSERT_SQL, ps -> {
            int psIndex = 1;
            // The id is drawn from the sequence here rather than read from the record, and it is
            // not passed back to the caller.
            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                    databaseDao.nextSequenceId(SequenceEnum.LICENSES.getSequenceName()), psIndex);
            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                    record.getLicenseAnnotation(), psIndex);
            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                    record.getLicenseType(), psIndex);
            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                    record.getFilePath(), psIndex);
            // The signature bytes are stored as the string produced by
            // StringUtils.byteArrayToString.
            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                    StringUtils.byteArrayToString(record.getLicenseSignature()), psIndex);
            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                    record.getLanguageCode(), psIndex);
            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                    record.getCountryCode(), psIndex);
            // The index returned after this eighth bind is not needed, so it is not kept.
            DatabaseHelper.addParameterToPreparedStatement(ps,
                    record.getLicenseNumber(), psIndex);
        });
    }

    @Override
    public int update(License record) {
        // Returns the number of rows changed, which is 0 when no row has the record's ID.
        return jdbcTemplate.update(UPDATE_SQL, ps -> {
            int psIndex = 1;
            // Binds follow UPDATE_SQL: the six SET columns in order, then the record's ID as the
            // seventh value for the WHERE clause.
            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                    record.getLicenseAnnotation(), psIndex);
            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                    record.getLicenseType(), psIndex);
            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                    record.getFilePath(), psIndex);
            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                    StringUtils.byteArrayToString(record.getLicenseSignature()), psIndex);
            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                    record.getLanguageCode(), psIndex);
            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                    record.getCountryCode(), psIndex);
            DatabaseHelper.addParameterToPreparedStatement(ps,
                    record.getId(), psIndex);
        });
    }

    @Override
    public List<License> getAllRecords() {
        return jdbcTemplate.query(GET_ALL_SQL, new LicenseMapper());
    }

    @Override
    public License findByFilePath(String filePath) {
        try {
            return jdbcTemplate.queryForObject(FIND_BY_FILEPATH_SQL, new Object[]{filePath}, new LicenseMapper());
        } catch (IncorrectResultSizeDataAccessException e) {
            // An actual size of 0 means nothing matched and is read as not found. Two or more
            // rows, or an unknown size reported as -1, are rethrown wrapped by ExceptionFactory.
            // Other DataAccessExceptions are not caught and reach the caller.
            if (e.getActualSize() == 0) {
                return null;
            }
            throw ExceptionFactory.createPersistenceException(e);
        }
    }

    @Override
    public License getLastByTypeAndLanguageCode(String type, String languageCode) {
        try {
            // Both type and language code must match, and the row returned is the one with the
            // highest ID for that pair.
            return jdbcTemplate.queryForObject(FIND_LAST_BY_TYPE_AND_LANGUAGE_SQL, new Object[]{type, languageCode},
                    new LicenseMapper());
        } catch (IncorrectResultSizeDataAccessException e) {
            if (e.getActualSize() == 0) {
                return null;
            }
            throw ExceptionFactory.createPersistenceException(e);
        }
    }

    @Override
    public License findByUniqueId(String uniqueId) {
        try {
            // The uniqueId argument is matched against the LICENSE_NUMBER column.
            return jdbcTemplate.queryForObject(FIND_BY_LICENSE_NUMBER_SQL, new Object[]{uniqueId}, new LicenseMapper());
        } catch (IncorrectResultSizeDataAccessException e) {
            if (e.getActualSize() == 0) {
                return null;
            }
            throw ExceptionFactory.createPersistenceException(e);
        }
    }

    @Override
    public License getLastByTypeAndLanguage(String type, String languageCode) {
        try {
            // Same query and result handling as getLastByTypeAndLanguageCode.
            return jdbcTemplate.queryForObject(FIND_LAST_BY_TYPE_AND_LANGUAGE_SQL, new Object[]{type, languageCode},
                    new LicenseMapper());
        } catch (IncorrectResultSizeDataAccessException e) {
            if (e.getActualSize() == 0) {
                return null;
            }
            throw ExceptionFactory.createPersistenceException(e);
        }
    }
}
