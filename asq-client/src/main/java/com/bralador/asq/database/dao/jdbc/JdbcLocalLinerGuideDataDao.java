/*
 * Keeps local guide data in asq_local_liner_guide_data, where each row holds integer, boolean and
 * timestamp values for one guide parameter. Rows are added one at a time, read back joined with
 * their parameter, and removed either all at once or by the parameter_type of the parameter they
 * point to. Selection and deletion by type use the same IN subquery on asq_liner_guide_parameters,
 * so both act on the same set of rows.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.LocalLinerGuideDataDao;
import com.bralador.asq.database.dao.jdbc.mappers.LocalLinerGuideMapper;
import com.bralador.asq.database.entities.LocalLinerGuideData;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("localLinerGuideDataDao")
public class JdbcLocalLinerGuideDataDao implements LocalLinerGuideDataDao {

    /**
     * The lgp_ aliases give LocalLinerGuideMapper the joined parameter's columns apart from the
     * llgd.* columns; rows whose parameter is missing are left out by the inner join.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT llgd.*, lgp.id as lgp_id, lgp.description as lgp_description, lgp.translation_key_id as lgp_translation_key_id, lgp.parameter_type as lgp_parameter_type, lgp.value_type as lgp_value_type FROM asq_local_liner_guide_data llgd JOIN asq_liner_guide_parameters lgp ON lgp.id = llgd.liner_guide_parameter_id ";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_local_liner_guide_data";
    /**
     * Example: if parameters 5 and 7 have parameter_type 2, a lookup with 2 matches local rows
     * whose liner_guide_parameter_id is 5 or 7.
     */
    private static final String SELECT_BY_LINER_GUIDE_PARAMETER_TYPE_SQL = "SELECT llgd.*, lgp.id as lgp_id, lgp.description as lgp_description, lgp.translation_key_id as lgp_translation_key_id, lgp.parameter_type as lgp_parameter_type, lgp.value_type as lgp_value_type FROM asq_local_liner_guide_data llgd JOIN asq_liner_guide_parameters lgp ON lgp.id = llgd.liner_guide_parameter_id WHERE llgd.liner_guide_parameter_id in (select id from asq_liner_guide_parameters where parameter_type = ?)";
    private static final String DELETE_BY_LINER_GUIDE_PARAMETER_TYPE_SQL = "DELETE FROM asq_local_liner_guide_data WHERE liner_guide_parameter_id in (select id from asq_liner_guide_parameters where parameter_type = ?)";
    /**
     * No id column is named, so any id on the row comes from the table definition rather than from
     * the record.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_local_liner_guide_data (liner_guide_parameter_id, value_integer, value_boolean, value_timestamp) VALUES (?, ?, ?, ?)";
    @Autowired
    private JdbcTemplate jdbcTemplate;

    public JdbcLocalLinerGuideDataDao() {
    }

    @Override
    public Long insert(LocalLinerGuideData record) {
        Object[] objects = new Object[]{
            record.getLinerGuideParameterId(),
            record.getValueInteger(),
            record.getValueBoolean(),
            record.getValueTimestamp()};
        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns the constant 1, not a row id or the update count.
        return 1L;
    }

    @Override
    public List<LocalLinerGuideData> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new LocalLinerGuideMapper());
    }

    @Override
    public void deleteAllRecords() {
        // Uses execute because the statement takes no parameters; no count of deleted rows comes
        // back.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }
    
    @Override
    public void deleteByParameterType(Integer linerGuideTypeParameterTypeId) {
        // The row count from update is discarded, so callers cannot tell how many rows were
        // removed.
        jdbcTemplate.update(DELETE_BY_LINER_GUIDE_PARAMETER_TYPE_SQL, new Object[]{linerGuideTypeParameterTypeId});
    }
    
    @Override
    public List<LocalLinerGuideData> findByParameterType(Integer linerGuideTypeParameterTypeId) {
        return jdbcTemplate.query(SELECT_BY_LINER_GUIDE_PARAMETER_TYPE_SQL, new Object[]{linerGuideTypeParameterTypeId}, new LocalLinerGuideMapper());
    }

    @Override
    public LocalLinerGuideData findById(Long id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int update(LocalLinerGuideData record) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
