package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.client.comparator.GenericSyncEntityComparator;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.database.entities.Visit;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 *         Maintenance visit mapper
 *         It is needed to map result of other query to internal object to be used with other entity.
 *         This join record is used for Visit to Quotation relationship
 */
public class MaintenanceVisitMapper implements RowMapper<Visit> {

	private static final Logger LOGGER = LoggerFactory.getLogger(MaintenanceVisitMapper.class);
	/**
	 * Must be sorted by GenericSyncEntityComparator, because binarySearch gives undefined results
	 * on an unsorted list.
	 */
	private final List<Quotation> parents;
	private final TranslationMapFactoryBean translationMapFactoryBean;

	/**
	 *
	 * @param cache
	 *            parent quotations, searched by id with a binary search
	 */
	public MaintenanceVisitMapper(List<Quotation> cache) {
		parents = cache;
		translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

	/**
	 * construct a Visit object from ResultSet and add it to its parent quotation
	 *
	 * @param rs
	 *            Result Set
	 * @param i
	 *            index (not in use)
	 * @return Visit that was in the result set (or null if the visit_id is null or no parent quotation was found)
	 * @throws SQLException database SQL exception
	 */
	@Override
	public Visit mapRow(ResultSet rs, int i) throws SQLException {
		Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();

		Long visitParentQuotationId = SqlUtils.getLong(rs, "visit_parent_quotation_id");

		// The null check must come first, because comparing with 0L unboxes the Long. A null or
		// zero parent id returns null without logging.
		if (visitParentQuotationId != null && visitParentQuotationId != 0L) {
			// The probe has only its id set, so the parents must be ordered by id for a match to
			// be found.
			SyncEntity seek = new SyncEntity();
			seek.setId(visitParentQuotationId);
			int bi = Collections.binarySearch(parents, seek, new GenericSyncEntityComparator());
			if (bi >= 0) {
				Quotation parent = parents.get(bi);
				Long id = SqlUtils.getLong(rs, "visit_id");
				// visit_id is checked before addVisit, so a row without one adds no visit to the
				// parent.
				if (id != null) {
					Visit rec = parent.addVisit();
					rec.setId(id);

					VisitType visitType = VisitTypeMapper.fetchVisitType(translationMap, rs);
					// The visit type is set only when the row carries a type id.
					if (visitType.getTypeId() != null) {
						rec.setVisitType(visitType);
					}

					rec.setVisitCompleted(rs.getBoolean("visit_completed"));
					rec.setVisitCompletedFrequency(rs.getInt("visit_completed_frequency"));
					rec.setVisitLaborTime(rs.getBigDecimal("visit_labor_time"));
					rec.setVisitDate(rs.getDate("visit_date"));

					rec.setActualServiceDate(rs.getDate("actual_service_date"));
					// A NULL ordnum or subsystem id reads as 0, while NULL dates stay null.
					rec.setAssetOrdnum(rs.getInt("asset_ordnum"));
					rec.setSubsystemId(rs.getInt("subsystem_id"));

					rec.setReducedTest(rs.getBoolean("reduced_test"));
					rec.setReducedTestDate(rs.getDate("reduced_test_date"));
					rec.setFullTest(rs.getBoolean("full_test"));
					rec.setFullTestDate(rs.getDate("full_test_date"));

					rec.setActualPumpRunningHours(SqlUtils.getInt(rs, "actual_pump_running_hours"));
					rec.setActualCompressorRunningHours(SqlUtils.getInt(rs, "actual_compressor_running_hours"));

					rec.setNotes(rs.getString("notes"));
					rec.setDowntime(rs.getBoolean("downtime"));
					rec.setTransferIncompleteTasks(rs.getBoolean("transfer_incomplete_tasks"));

					return rec;
				}
			} else {
				LOGGER.error("Join record without parent quotation: {}", visitParentQuotationId);
			}
		}

		// Reached for a null or zero parent id, a parent not in the list, or a null visit_id.
		return null;
	}
}
