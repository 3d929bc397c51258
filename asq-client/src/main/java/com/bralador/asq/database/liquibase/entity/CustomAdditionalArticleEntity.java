/*
 * Immutable snapshot of one custom additional article row. Every field is final and set once by
 * the constructor, and there are only getters, so a read row cannot change while the duplicate
 * check compares it with others.
 */
package com.bralador.asq.database.liquibase.entity;

import java.math.BigDecimal;

/**
 * One custom additional article row as read by the duplicate removal change. Equality is object
 * identity because equals and hashCode are not overridden.
 */
public class CustomAdditionalArticleEntity {

	private final long id;
	private final long entityTypeId;
	private final String articleNumber;
	private final String articleName;
	private final BigDecimal articlePrice;
	/**
	 * active is a Boolean object and may be null, unlike the primitive ids. Callers must check it
	 * before unboxing it to a boolean.
	 */
	private final Boolean active;

	public CustomAdditionalArticleEntity(long id, long entityTypeId, String articleNumber, String articleName,
			BigDecimal articlePrice, Boolean active) {
		this.id = id;
		this.entityTypeId = entityTypeId;
		this.articleNumber = articleNumber;
		this.articleName = articleName;
		this.articlePrice = articlePrice;
		this.active = active;
	}

	public long getId() {
		return id;
	}

	public long getEntityTypeId() {
		return entityTypeId;
	}

	public String getArticleNumber() {
		return articleNumber;
	}

	public String getArticleName() {
		return articleName;
	}

	public BigDecimal getArticlePrice() {
		return articlePrice;
	}

	public Boolean getActive() {
		return active;
	}

	@Override
	public String toString() {
		return "CustomAdditionalArticleEntity{" + "id=" + id + ", entityTypeId=" + entityTypeId + ", articleNumber="
				+ articleNumber + ", articleName=" + articleName + ", articlePrice=" + articlePrice + ", active=" + active
				+ '}';
	}
}
