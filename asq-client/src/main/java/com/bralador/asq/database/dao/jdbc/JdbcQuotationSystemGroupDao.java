/*
 * Manages quotation system groups on a JdbcTemplate; quotations reference these groups through
 * quotation_system_group_id. A new group gets its id from the QUOTATION_SYSTEM_GROUPS sequence via
 * the injected JdbcDatabaseDao, and a blank name is replaced with that id. Changing a group's id
 * rewrites both the group row and every quotation that points at the old id. safeDelete and
 * deleteOrphanQuotationSystemGroups remove only groups that no quotation refers to, while
 * deleteAllRecords and deleteByCustomer ignore references. Lookup by id returns null instead of
 * throwing.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.QuotationSystemGroupDao;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationSystemGroupMapper;
import com.bralador.asq.database.entities.QuotationSystemGroup;
import com.bralador.asq.database.enumeration.SequenceEnum;
import com.bralador.asq.utils.StringUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("quotationSystemGroupDao")
public class JdbcQuotationSystemGroupDao implements QuotationSystemGroupDao {
    private static final String INSERT_SQL = "INSERT INTO asq_quotation_system_groups (id, group_name, customer_id, group_transfer_id) VALUES (?, ?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE asq_quotation_system_groups SET group_name = ?, customer_id = ? WHERE id = ?";
    /**
     * Sets id and group_transfer_id to the same value, so after updateTransferId the two columns
     * are equal.
     */
    private static final String UPDATE_TRANSFER_ID_SQL = "UPDATE asq_quotation_system_groups SET id = ?, group_transfer_id = ? WHERE id = ?";
    private static final String UPDATE_QUOTATIONS_GROUP_ID_SQL = "UPDATE asq_quotations SET quotation_system_group_id = ? WHERE quotation_system_group_id = ?";

    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_quotation_system_groups WHERE id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_quotation_system_groups";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_quotation_system_groups";

    private static final String DELETE_BY_CUSTOMER_SQL =
	"DELETE FROM asq_quotation_system_groups qsg "
	+ "WHERE qsg.customer_id = ?";

    /**
     * Deletes the group only when no quotation refers to it; otherwise the statement matches no
     * row and nothing changes.
     */
    private static final String DELETE_IF_SAFE_SQL =
	"DELETE FROM asq_quotation_system_groups qsg WHERE qsg.id = ? "
	+ "AND NOT EXISTS (SELECT 1 FROM asq_quotations q "
	+ "WHERE q.quotation_system_group_id = qsg.id)";

    /**
     * Matches every group that no quotation references, whatever its id or customer.
     */
    private static final String DELETE_ORPHAN_SQL =
	    "DELETE FROM asq_quotation_system_groups qsg "
	+ "WHERE NOT EXISTS (SELECT 1 FROM asq_quotations q "
	+ "WHERE q.quotation_system_group_id = qsg.id)";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private JdbcDatabaseDao databaseDao;
    
    @Override
    public Long insert(QuotationSystemGroup systemGroup)
    {
	if (systemGroup.getId() == null) {
	    // a new quotation system group
	    systemGroup.setId(findNextValidId());
	}

	// This runs after the id is assigned, so the fallback name is built from a real id. For
	// example, sequence value 42 with an empty name stores the name "42".
	if (StringUtils.isEmpty(systemGroup.getGroupName())) {
	    // fall back to the id as group name
	    systemGroup.setGroupName("" + systemGroup.getId());
	}

        Object[] dataColumns = new Object[] { systemGroup.getId(), systemGroup.getGroupName(), systemGroup.getCustomerId(), systemGroup.getTransferId()};

        jdbcTemplate.update(INSERT_SQL, dataColumns);
        // Returns the id actually stored, which the caller's object also carries now because setId
        // changed it.
        return systemGroup.getId();
    }

    @Override
    public List<QuotationSystemGroup> getAllRecords()
    {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new QuotationSystemGroupMapper());
    }

    @Override
    public void deleteAllRecords()
    {
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public long findNextValidId()
    {
        return databaseDao.nextSequenceId(SequenceEnum.QUOTATION_SYSTEM_GROUPS.getSequenceName()) ;
    }

    @Override
    public int update(final QuotationSystemGroup quotationSystemGroup)
    {
        // Returns the number of rows updated, which is 0 when no group has this id; the transfer
        // id is not touched here.
        return jdbcTemplate.update(
                UPDATE_SQL,
                new Object [] { quotationSystemGroup.getGroupName(), quotationSystemGroup.getCustomerId(), quotationSystemGroup.getId()} );
    }

    @Override
    public void updateTransferId(final Long idAndTransferId, final Long oldId)
    {
        Object[] dataColumns = new Object [] { idAndTransferId, idAndTransferId, oldId };
        jdbcTemplate.update(UPDATE_TRANSFER_ID_SQL, dataColumns);
        // The group's quotations follow it to its new id.
        jdbcTemplate.update(UPDATE_QUOTATIONS_GROUP_ID_SQL, idAndTransferId, oldId);
    }

    @Override
    public void safeDelete(final QuotationSystemGroup quotationSystemGroup) throws ServiceException
    {
	// Nothing is returned, so a caller cannot tell whether the group was deleted or kept because
	// quotations still use it.
	jdbcTemplate.update(DELETE_IF_SAFE_SQL, new Object [] { quotationSystemGroup.getId() });
    }

    @Override
    public QuotationSystemGroup getQuotationSystemGroup(final Long id) throws ServiceException
    {
	QuotationSystemGroup qsg = null;

	try
	{
		// Any DataAccessException, not only a missing row, ends in a null return.
		qsg = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] {id}, new QuotationSystemGroupMapper());
	}
	catch (DataAccessException ignored) // if row with given id not found
	{
	}

	return qsg;
    }

    @Override
    public int deleteOrphanQuotationSystemGroups() throws ServiceException
    {
	// Returns how many orphan groups were removed.
	return jdbcTemplate.update(DELETE_ORPHAN_SQL);
    }

    @Override
    public void deleteByCustomer(final Long customerId)
    {
	jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object [] { customerId });
    }
}
