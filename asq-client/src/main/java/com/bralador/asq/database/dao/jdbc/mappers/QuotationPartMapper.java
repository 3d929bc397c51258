/*
 * Maps rows of a quotation-part join into QuotationPart records attached to already loaded parent
 * quotations. For each row it finds the parent by id in the supplied list with a binary search. It
 * then builds the Part, Grouping and Component from the row and lets the parent create and hold
 * the QuotationPart, which is filled with the request columns. Rows without a parent id, without a
 * matching parent or without a part id map to null, and Spring's row mapping stores that as a null
 * element in its result list.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.client.comparator.GenericSyncEntityComparator;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationPart;
import com.bralador.asq.database.entities.SyncEntity;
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
 * Mapper for QuotationPart.
 * Attaches each part record to its parent quotation from the given list.
 */
public class QuotationPartMapper implements RowMapper<QuotationPart> {

	private static final Logger LOGGER = LoggerFactory.getLogger(QuotationPartMapper.class);

	/**
	 * Must be sorted in the order GenericSyncEntityComparator defines, because mapRow
	 * binary-searches it. The quotations in it are changed as parts are added to them.
	 */
	private final List<Quotation> parents;
	private final TranslationMapFactoryBean translationMapFactoryBean;

	public QuotationPartMapper(List<Quotation> cache) {
		this.parents = cache;
		// Fetched once at construction. Its name map is read again on every row.
		this.translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

	@Override
	public QuotationPart mapRow(ResultSet rs, int rowNum) throws SQLException {

		final Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();

		// A null or zero parent id means the row belongs to no quotation. Such rows are skipped
		// without logging.
		Long quo2parParentQuotationId = SqlUtils.getLong(rs, "quo2par_parent_quotation_id");
        // Filter records by parent (primary main query)
		if (quo2parParentQuotationId == null || quo2parParentQuotationId == 0) {
			return null;
		}

		// The probe carries only the id. Example, with parents ordered by id as 10, 20, 30: a row
		// for 20 gives bi 1, so parents.get(1) is used. A row for 25 gives a negative insertion
		// point and is logged as an orphan.
		SyncEntity seek = new SyncEntity();
		seek.setId(quo2parParentQuotationId);
		int bi = Collections.binarySearch(parents, seek, new GenericSyncEntityComparator());
		if (bi >= 0) {
		    // No header record
		    Long id = SqlUtils.getLong(rs, "part_id");
		    // A matched row without a part id produces no record and falls through to return null
		    // without logging.
		    if (id != null) {
	            Part part = new Part();
	            part.setPartId(SqlUtils.getLong(rs, "part_id"));
	            part.setTranslationKeyId(SqlUtils.getLong(rs, "part_translation_key_id"));
	            // The name lookup is skipped when the part has no translation key.
	            if (part.getTranslationKeyId() != null) {
	               part.setName(translationMap.get(part.getTranslationKeyId()));
	            }

	            // Grouping
	            Grouping group = GroupingMapper.fetchGrouping(translationMap, rs);

	            // Component
	            Component component = ComponentMapper.fetchComponent(translationMap, rs,
	                "component_id",
	                "component_subsystem_id",
	                "component_article_number",
	                "component_status",
	                "component_capacity",
	                "component_consumption",
	                "component_favorite",
	                "component_translation_key_id",
	                "component_installation_date_editable",
	                "component_count_editable",
	                "component_default_count_formula",
	                "component_suppl_count_editable",
	                "component_suppl_default_count_formula",
	                "component_default_cleaning_volume",
	                "component_default_disinfection_volume",
	                "component_support_contract_available",
	                "pulsator_included",
	                "acr_included",
	                "model_key"
	            );

    			Quotation parent = parents.get(bi);
    			int asssetOrdnum = rs.getInt("asset_ordnum");
    			// The parent builds and keeps the record, so the object filled below and returned
    			// is the one the quotation now holds. The ordnum is both passed to the parent and
    			// set on the record.
    			QuotationPart rec = parent.addQuotationPart(part, group, component, asssetOrdnum);

	            rec.setRequestedServiceInterval(rs.getInt("quo2par_requested_service_interval"));
	            rec.setRequestedFixedSchedule(rs.getString("quo2par_requested_fixed_schedule"));
                rec.setDiscountPrice(rs.getBigDecimal("quo2par_discount_price"));
                rec.setAssetOrdnum(asssetOrdnum);

                rec.setSubsystemId(rs.getInt("quo2par_subsystem_id"));
                rec.setServiceTaskId(rs.getInt("quo2par_service_task_id"));

                rec.setFrequencyUnitId(SqlUtils.getLong(rs, "frequency_unit_id"));
                rec.setRequestedOneTime(rs.getBoolean("requested_one_time"));
                rec.setRequestedMaxInterval(rs.getInt("requested_max_interval"));
                rec.setRequestedOptional(rs.getBoolean("requested_optional"));

	    		return rec;
            }
		} else {
			// A parent id missing from the list is logged, and the row maps to null.
			LOGGER.error("Join record without parent quotation: {}", quo2parParentQuotationId);
		}
		return null;
	}
}
