/*
 * Maps a quotation–animal type join row to a bare QuotationAnimalType that holds only the
 * quotation id and the animal type id. It does not look up a parent quotation or build the animal
 * type object.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.QuotationAnimalType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class QuotationAnimalTypeSimpleMapper implements RowMapper<QuotationAnimalType> {

    @Override
    public QuotationAnimalType mapRow(ResultSet rs, int rowNum) throws SQLException {
        QuotationAnimalType quotationAnimalType = new QuotationAnimalType();

        quotationAnimalType.setQuotationId(SqlUtils.getLong(rs, "quotation_id"));
        quotationAnimalType.setAnimalTypeId(SqlUtils.getLong(rs, "animal_type_id"));

        return quotationAnimalType;
    }
}
