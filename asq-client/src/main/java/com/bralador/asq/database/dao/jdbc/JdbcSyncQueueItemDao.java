/*
 * Keeps a queue of changed entities in asq_sync_queue, each row holding an entity id, an entity
 * type and a change_timestamp column. Items are enqueued with only id and type and read back in
 * ascending timestamp order. They are removed either one by one, matching all three columns, or
 * all at once. Update and findById throw UnsupportedOperationException.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.SyncQueueItemDao;
import com.bralador.asq.database.dao.jdbc.mappers.SyncQueueItemMapper;
import com.bralador.asq.database.entities.SyncQueueItem;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("syncQueueItemDao")
public class JdbcSyncQueueItemDao implements SyncQueueItemDao {

    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_sync_queue ORDER BY change_timestamp";
    private static final String INSERT_SQL = "INSERT INTO asq_sync_queue (entity_id, entity_type) VALUES (?, ?)";
    private static final String DELETE_SQL = "DELETE FROM asq_sync_queue WHERE entity_id = ? AND entity_type = ? AND change_timestamp = ?";
    private static final String DELETE_ALL_SQL = "DELETE FROM asq_sync_queue";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(SyncQueueItem record) {
        Object[] objects = new Object[]{record.getEntityId(), record.getEntityType()};
        // change_timestamp is not in the column list, so its value is whatever the database
        // assigns.
        jdbcTemplate.update(INSERT_SQL, objects);
        return null;
    }

    @Override
    public int update(SyncQueueItem record) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<SyncQueueItem> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new SyncQueueItemMapper());
    }

    @Override
    public void delete(SyncQueueItem record) throws ServiceException {
        // Matching on id, type and timestamp removes only the entries for that exact change; a
        // later change to the same entity, with a different timestamp, stays queued.
        jdbcTemplate.update(DELETE_SQL, new Object[]{record.getEntityId(), record.getEntityType(), record.getChangeTimestamp()});
    }

    @Override
    public SyncQueueItem findById(Long id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void deleteAllRecords() {
        jdbcTemplate.update(DELETE_ALL_SQL);
    }

}
