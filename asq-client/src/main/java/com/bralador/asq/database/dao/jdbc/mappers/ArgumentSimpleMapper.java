/*
 * Copies one argument row into a flat Argument holding only the datum and the raw ids of its
 * quotation, param and measurement unit. It does no parent or translation lookup and skips no
 * rows.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Argument;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ArgumentSimpleMapper implements RowMapper<Argument> {


    @Override
    public Argument mapRow(ResultSet rs, int rowNum) throws SQLException {

        Argument argument = new Argument();
        argument.setArgumentDatum(rs.getBigDecimal("argument_datum"));
        argument.setArgumentParentQuotationId(SqlUtils.getLong(rs, "argument_parent_quotation_id"));
        argument.setArgumentParamId(SqlUtils.getLong(rs, "argument_param_id"));
        argument.setArgumentMeasurementUnitId(SqlUtils.getLong(rs, "argument_measurement_unit_id"));
        return argument;
    }

}
