/*
 * Runs Apache Derby specific statements: setting a database property through a system procedure,
 * drawing and reading sequence values, and dropping and recreating a sequence. Sequence names are
 * formatted into the SQL text, because JDBC placeholders cannot stand for identifiers.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository( "databaseDao" )
public class JdbcDatabaseDao implements DatabaseDao {

    private static final String SET_DATABASE_PROPERTY_SQL = "CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY(?, ?)";
    private static final String SQL_NEXT_SEQUENCE_VALUE = "VALUES (NEXT VALUE FOR %s)";
    private static final String SQL_CURRENT_SEQUENCE_VALUE = "SELECT CURRENTVALUE FROM SYS.SYSSEQUENCES WHERE UPPER(SEQUENCENAME) = UPPER('%s')";
    private static final String SQL_DROP_SEQUENCE = "DROP SEQUENCE %s RESTRICT";
    private static final String SQL_CREATE_SEQUENCE = "CREATE SEQUENCE %s AS BIGINT START WITH %d";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public void setDatabaseProperty( String key, String value ) {
        jdbcTemplate.update(SET_DATABASE_PROPERTY_SQL, key, value );
    }

    @Override
    public Long nextSequenceId( String sequence ) {
        // Each call advances the sequence, so two calls never return the same value; the quotation
        // DAO uses this to get insert ids.
        return jdbcTemplate.queryForObject( String.format( SQL_NEXT_SEQUENCE_VALUE, sequence ), Long.class );
    }

    @Override
    public Long currentSequenceId( String sequence ) {
        // Reads the catalog row instead of advancing the sequence. The name is matched with UPPER
        // on both sides, so case does not matter.
        return jdbcTemplate.queryForObject( String.format( SQL_CURRENT_SEQUENCE_VALUE, sequence ), Long.class );
    }

    @Override
    public void recreateSequence( String sequence, long startWith ) {
        // The drop runs first and must succeed. If the sequence does not exist, it throws and the
        // create never runs.
        jdbcTemplate.execute( String.format( SQL_DROP_SEQUENCE, sequence ) );
        // recreateSequence("S", 100) leaves S so that its next value is 100.
        jdbcTemplate.execute( String.format( SQL_CREATE_SEQUENCE, sequence, startWith ) );
    }

}
