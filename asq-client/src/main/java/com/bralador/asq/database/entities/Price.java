/*
 * Describes one price of an entity, identified by entity id and entity type id. It holds the
 * value, the validity start and end timestamps, the price type, article data, a status, a hidden
 * flag and a currency. The currency is kept both as an id and as an optional Currency object, and
 * getCurrencyId prefers the object. The start and end dates pass through
 * TemporalUtils.safeCopyOfTimestamp on every read and write.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * A country or dealer price of one entity (part, consumable, article), valid from its start date.
 * PriceType tells which of the two it is.
 */
public class Price implements Serializable {

	private static final long serialVersionUID = -2565295116492441747L;

	private Long id;
	private Long entityId;
	private Long entityTypeId;
	/**
	 * version and priceType are bare Integers; this class places no limits on them, and null is
	 * allowed.
	 */
	private Integer version;
	/**
	 * BigDecimal keeps the exact amount; nothing here checks that it is non-negative or non-null.
	 */
	private BigDecimal priceValue;
	private Timestamp startDate;
	private Timestamp endDate;
	private Integer priceType;
	private String integrationId;
	private String articleNumber;
	private String articleNameTranslation;
	private Long statusId;
	/**
	 * A primitive boolean, so a price that was never given a value is not hidden.
	 */
	private boolean hidden;
	private Long currencyId;
	private Currency currency;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public Long getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(Long entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public BigDecimal getPriceValue() {
		return priceValue;
	}

	public void setPriceValue(BigDecimal priceValue) {
		this.priceValue = priceValue;
	}

	public Integer getPriceType() {
		return priceType;
	}

	public void setPriceType(Integer priceType) {
		this.priceType = priceType;
	}

	public String getIntegrationId() {
		return integrationId;
	}

	public void setIntegrationId(String integrationId) {
		this.integrationId = integrationId;
	}

	public String getArticleNumber() {
		return articleNumber;
	}

	public void setArticleNumber(String articleNumber) {
		this.articleNumber = articleNumber;
	}

	public String getArticleNameTranslation() {
		return articleNameTranslation;
	}

	public void setArticleNameTranslation(String articleNameTranslation) {
		this.articleNameTranslation = articleNameTranslation;
	}

	public Long getStatusId() {
		return statusId;
	}

	public void setStatusId(Long statusId) {
		this.statusId = statusId;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Stores only the fallback id; while a Currency is linked, getCurrencyId ignores this value.
	 */
	public void setCurrencyId(Long currencyId) {
		this.currencyId = currencyId;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Timestamp getStartDate() {
		// Reads pass the stored field through TemporalUtils.safeCopyOfTimestamp, just as the
		// setter does on write; the end date follows the same path.
		return TemporalUtils.safeCopyOfTimestamp(startDate);
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = TemporalUtils.safeCopyOfTimestamp(startDate);
	}

	public Timestamp getEndDate() {
		return TemporalUtils.safeCopyOfTimestamp(endDate);
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = TemporalUtils.safeCopyOfTimestamp(endDate);
	}

	/**
	 * The linked currency's id wins; the stored currencyId is used only when no currency is linked.
	 */
	public Long getCurrencyId() {
		// Example: with currencyId 3 stored and a linked Currency whose getCurrencyId returns 7,
		// this returns 7; after setCurrency(null) it returns 3.
		return currency == null ? currencyId : currency.getCurrencyId();
	}

	/**
	 * The alphabetic ISO code of the linked currency, or null when no currency is linked.
	 */
	public String getCurrencyIsoCodeAlpha() {
		return currency == null ? null : currency.getIsoCodeAlpha();
	}

	@Override
	public String toString() {
		// Prints the stored currencyId field, not getCurrencyId, so when a Currency is linked the
		// printed id can differ from what the getter returns.
		return "Price{" + "id=" + id + ", entityId=" + entityId + ", entityTypeId=" + entityTypeId
				+ ", version=" + version + ", priceValue=" + priceValue + ", startDate=" + startDate
				+ ", endDate=" + endDate + ", priceType=" + priceType
				+ ", integrationId=" + integrationId + ", articleNumber=" + articleNumber
				+ ", articleNameTranslation=" + articleNameTranslation + ", statusId=" + statusId
				+ ", hidden=" + hidden + ", currencyId=" + currencyId + ", currency=" + currency + '}';
	}

}
