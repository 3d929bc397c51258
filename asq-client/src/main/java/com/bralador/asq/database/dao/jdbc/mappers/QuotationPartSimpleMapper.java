/*
 * Copies one quotation-part row into a flat QuotationPart that holds only ids and request fields.
 * There is no parent lookup, no translation, and no linked Part, Grouping or Component object.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.QuotationPart;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class QuotationPartSimpleMapper implements RowMapper<QuotationPart> {

	@Override
	public QuotationPart mapRow(ResultSet rs, int rowNum) throws SQLException {
		QuotationPart quotationPart = new QuotationPart();
		quotationPart.setQuotationId(SqlUtils.getLong(rs, "quo2par_parent_quotation_id"));
		quotationPart.setPartId(SqlUtils.getLong(rs,"quo2par_part_id"));
		// getInt and getBoolean return 0 and false for SQL NULL, so an empty interval or flag
		// looks the same as a real 0 or false here.
		quotationPart.setRequestedServiceInterval(rs.getInt("quo2par_requested_service_interval"));
		quotationPart.setRequestedFixedSchedule(rs.getString("quo2par_requested_fixed_schedule"));
		quotationPart.setDiscountPrice(rs.getBigDecimal("quo2par_discount_price"));
		quotationPart.setGroupId(SqlUtils.getLong(rs,"quo2par_grouping_id"));
		quotationPart.setComponentId(SqlUtils.getLong(rs,"quo2par_component_id"));
		quotationPart.setAssetOrdnum(rs.getInt("asset_ordnum"));
        // Unlike QuotationPartMapper, which reads the quo2par_ prefixed labels, this mapper reads
        // subsystem_id and service_task_id without a prefix, so the query must supply those
        // labels.
        quotationPart.setSubsystemId(rs.getInt("subsystem_id"));
        quotationPart.setServiceTaskId(rs.getInt("service_task_id"));
        quotationPart.setFrequencyUnitId(SqlUtils.getLong(rs, "frequency_unit_id"));
        quotationPart.setRequestedOneTime(rs.getBoolean("requested_one_time"));
        quotationPart.setRequestedMaxInterval(rs.getInt("requested_max_interval"));
        quotationPart.setRequestedOptional(rs.getBoolean("requested_optional"));
		return quotationPart;
	}
}
