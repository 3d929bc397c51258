/*
 * Holds a user-defined additional article with its number, name, price, active flag and last
 * update time. An entity type is tied to it in two ways: as a raw id and as a linked EntityType
 * object. getEntityTypeId picks between the two, so both can be set independently. The update date
 * passes through TemporalUtils on the way in and the way out.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * An additional article the user defined, with its own number, name and price.
 */
public class CustomAdditionalArticle implements Serializable {

	private static final long serialVersionUID = -10210710808296949L;

	private Long id;
	/**
	 * Kept alongside entityType so an article can carry a type id without a loaded EntityType.
	 */
	private Long entityTypeId;
	/**
	 * When set, this object's id overrides entityTypeId in getEntityTypeId.
	 */
	private EntityType entityType;
	private String articleNumber;
	private String articleName;
	private BigDecimal articlePrice;
	/**
	 * A primitive flag, so a new article starts inactive until setActive(true) is called.
	 */
	private boolean active;
	private Date updated;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Setting the raw id has no effect on getEntityTypeId while an entityType is linked.
	 */
	public void setEntityTypeId(Long entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	public EntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	public String getArticleNumber() {
		return articleNumber;
	}

	public void setArticleNumber(String articleNumber) {
		this.articleNumber = articleNumber;
	}

	public String getArticleName() {
		return articleName;
	}

	public void setArticleName(String articleName) {
		this.articleName = articleName;
	}

	public BigDecimal getArticlePrice() {
		return articlePrice;
	}

	public void setArticlePrice(BigDecimal articlePrice) {
		this.articlePrice = articlePrice;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * The linked entity type's id wins; the stored entityTypeId is used only when no type is linked.
	 */
	public Long getEntityTypeId() {
		// E.g. entityTypeId 5 with a linked type of id 7 returns 7; with no linked type it returns
		// 5.
		return entityType == null ? entityTypeId : entityType.getId();
	}

	public Date getUpdated() {
		// Both getter and setter pass the date through TemporalUtils.safeCopyOfDate instead of
		// handing the field over directly.
		return TemporalUtils.safeCopyOfDate(updated);
	}

	public void setUpdated(Date updated) {
		this.updated = TemporalUtils.safeCopyOfDate(updated);
	}

	@Override
	public String toString() {
		// The raw entityTypeId field is printed, not the getter, so with a linked type of id 7 and
		// a stored 5 the text shows entityTypeId=5.
		return "CustomAdditionalArticle{" + "id=" + id + ", entityTypeId=" + entityTypeId
				+ ", entityType=" + entityType + ", articleNumber=" + articleNumber
				+ ", articleName=" + articleName + ", articlePrice=" + articlePrice
				+ ", active=" + active + ", updated=" + updated + '}';
	}

}
