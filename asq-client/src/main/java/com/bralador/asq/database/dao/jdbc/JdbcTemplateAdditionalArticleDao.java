/*
 * Stores template additional articles in asq_template_additional_articles through an injected
 * JdbcTemplate. When a record has no id, insert draws a new one from a database sequence through
 * DatabaseDao. findNextValidId instead computes an id from the table's current maximum. Reads map
 * rows with TemplateAdditionalArticleMapper. Deletes can target the whole table, one template, or
 * every template flagged as a country template in asq_templates.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateAdditionalArticleDao;
import com.bralador.asq.database.dao.jdbc.mappers.TemplateAdditionalArticleMapper;
import com.bralador.asq.database.entities.TemplateAdditionalArticle;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Data access object for the 'asq_template_additional_articles' table.
 *
 */
@Repository("templateAdditionalArticleDao")
public class JdbcTemplateAdditionalArticleDao implements TemplateAdditionalArticleDao {

    private static final String INSERT_SQL = "INSERT INTO asq_template_additional_articles "
            + "(id, template_id, entity_type_id, entity_id, article_number, article_name, "
            + "article_quantity, article_price, delivery_interval, delivery_visits, "
            + "frequency_unit_id, group_id, short_name, "
            + "original_entity_id, apply_discount, apply_interest, system_dealer_price, count_visits) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE asq_template_additional_articles SET "
            + "template_id = ?, entity_type_id = ?, entity_id = ?, article_number = ?, "
            + "article_name = ?, article_quantity = ?, article_price = ?, "
            + "delivery_interval = ?, delivery_visits = ?, frequency_unit_id = ?, group_id = ?, short_name = ?, "
            + "original_entity_id = ?, apply_discount = ?, apply_interest = ?, system_dealer_price = ?, count_visits = ? "
            + "WHERE id = ?";
    private static final String DELETE_ALL_SQL = "DELETE FROM asq_template_additional_articles";
    /**
     * Removes articles whose template_id points at an asq_templates row with country_template
     * TRUE; articles of other templates are kept.
     */
    private static final String DELETE_ALL_COUNTRY_SQL = "DELETE FROM asq_template_additional_articles WHERE template_id IN "
            + "(SELECT id FROM asq_templates WHERE country_template = TRUE)";
    private static final String DELETE_ALL_BY_TEMPLATE_SQL = "DELETE FROM asq_template_additional_articles WHERE template_id = ?";
    /**
     * Sorted by template, then by id, so each template's articles come out together in id order.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_template_additional_articles ORDER BY template_id, id";
    private static final String SELECT_ALL_BY_TEMPLATE_SQL = "SELECT * FROM asq_template_additional_articles "
            + "WHERE template_id = ? ORDER BY id";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_template_additional_articles WHERE id = ?";
    /**
     * Yields one past the highest stored id, or 1 on an empty table; with ids 3 and 41 present it
     * returns 42. It reads the table, not the sequence that insert uses.
     */
    private static final String SELECT_NEXT_VALID_ID_FOR_INSTALLATION = "SELECT coalesce(max(id), 0) + 1 FROM asq_template_additional_articles";

    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public Long insert(TemplateAdditionalArticle record) {
        // Only a null id triggers a sequence draw, so a caller may insert with a preset id; the
        // generated id is written back into the record as well as returned.
        if (record.getId() == null) {
            record.setId(databaseDao.nextSequenceId(SequenceEnum.TEMPLATE_ADDITIONAL_ARTICLES.getSequenceName()));
        }
        // Eighteen values in the column order of INSERT_SQL; the three booleans bind
        // apply_discount, apply_interest and system_dealer_price in that order.
        Object[] objects = new Object[]{record.getId(),
            record.getTemplateId(), record.getEntityTypeId(), record.getEntityId(), record.getArticleNumber(),
            record.getArticleName(), record.getArticleQuantity(), record.getArticlePrice(),
            record.getDeliveryInterval(), record.getDeliveryVisits(), record.getFrequencyUnitId(),
            record.getGroupId(), record.getShortName(), record.getOriginalEntityId(),
            record.isApplyDiscount(), record.isApplyInterest(), record.isSystemDealerPrice(), record.getCountVisits()};
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(TemplateAdditionalArticle record) {
        // id is bound last for the WHERE clause; the returned count is 0 when no row has that id.
        return jdbcTemplate.update(UPDATE_SQL,
                new Object[]{record.getTemplateId(), record.getEntityTypeId(), record.getEntityId(), record.getArticleNumber(),
                    record.getArticleName(), record.getArticleQuantity(), record.getArticlePrice(),
                    record.getDeliveryInterval(), record.getDeliveryVisits(), record.getFrequencyUnitId(),
                    record.getGroupId(), record.getShortName(), record.getOriginalEntityId(),
                    record.isApplyDiscount(), record.isApplyInterest(), record.isSystemDealerPrice(),
                    record.getCountVisits(), record.getId()});
    }

    @Override
    public List<TemplateAdditionalArticle> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TemplateAdditionalArticleMapper());
    }

    @Override
    public List<TemplateAdditionalArticle> getAllRecords(Long templateId) {
        // Ordered by id within the one template; an unknown template gives an empty list.
        return jdbcTemplate.query(SELECT_ALL_BY_TEMPLATE_SQL, new Object[]{templateId}, new TemplateAdditionalArticleMapper());
    }

    @Override
    public TemplateAdditionalArticle findById(Long id) {
        TemplateAdditionalArticle record;
        try {
            // Any DataAccessException, including the one thrown for zero or several matching rows,
            // becomes a null result.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[]{id}, new TemplateAdditionalArticleMapper());
        } catch (DataAccessException ex) {
            record = null;
        }
        return record;
    }

    @Override
    public void deleteAllRecords() {
        jdbcTemplate.update(DELETE_ALL_SQL);
    }

    @Override
    public void deleteAllRecords(Long templateId) {
        // Binding a null templateId deletes nothing, since template_id = NULL is never true.
        jdbcTemplate.update(DELETE_ALL_BY_TEMPLATE_SQL, new Object[]{templateId});
    }

    @Override
    public void deleteCountryTemplates() {
        jdbcTemplate.update(DELETE_ALL_COUNTRY_SQL);
    }

    @Override
    public long findNextValidId() {
        // coalesce makes the query return one non-null value, so unboxing the Long into long
        // cannot meet null.
        return jdbcTemplate.queryForObject(SELECT_NEXT_VALID_ID_FOR_INSTALLATION, Long.class);
    }
}
