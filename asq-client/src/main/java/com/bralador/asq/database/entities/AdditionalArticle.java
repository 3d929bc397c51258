/*
 * Carries one additional article line of a quotation: article identity, quantity, price, delivery
 * schedule, pricing flags, and created and updated timestamps. It extends SyncEntity, whose id
 * field it exposes through final accessors. Every Date field passes through
 * TemporalUtils.safeCopyOfDate on both read and write. Equality and hashing rest on id,
 * quotationId and entityTypeId alone, so the other fields can change without affecting membership
 * in a set or map.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

public class AdditionalArticle extends SyncEntity implements Serializable {
	
	private static final long serialVersionUID = -6242152269120539763L;
	
	/**
	 * Holds the linked EntityType object, which is independent of entityTypeId. Nothing here keeps
	 * the two in step, and only entityTypeId counts for equality.
	 */
	private EntityType entityType;
	
	private Long quotationId;
	
	private Long entityTypeId;
	
	private String articleNumber;
	
	private String articleName;
	
	private Long articleQuantity;
	
	private BigDecimal articlePrice;
	
	private Long deliveryInterval;

	private String deliveryVisits;
	
	private Date deliveryDate;
	
	private Date created;
	
	private Date updated;
	
	private Long entityId;
	
	private String shortName;
	
	private Long frequencyUnitId;
	
	private Long groupId;
	
	private Long originalEntityId;
	
	/**
	 * Plain booleans default to false, so a new article applies neither discount nor interest and
	 * is not a system dealer price until a setter says otherwise.
	 */
	private boolean applyDiscount;
	
	private boolean applyInterest;
	
	private boolean systemDealerPrice;
	
	/**
	 * Boxed, so null stands for an unset count, unlike the boolean flags that default to false.
	 */
	private Integer countVisits;

	/**
	 * Overridden as final so that no subclass can alter the id that equals and hashCode depend on.
	 */
	@Override
	public final Long getId() {
		return this.id;
	}

	@Override
	public final void setId(Long id) {
		this.id = id;
	}

	public final Long getQuotationId() {
		return quotationId;
	}

	public final void setQuotationId(Long quotationId) {
		this.quotationId = quotationId;
	}

	public final Long getEntityTypeId() {
		return entityTypeId;
	}

	public final void setEntityTypeId(Long entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	public final String getArticleNumber() {
		return articleNumber;
	}

	public final void setArticleNumber(String articleNumber) {
		this.articleNumber = articleNumber;
	}

	public final String getArticleName() {
		return articleName;
	}

	public final void setArticleName(String articleName) {
		this.articleName = articleName;
	}

	public final Long getArticleQuantity() {
		return articleQuantity;
	}

	public final void setArticleQuantity(Long articleQuantity) {
		this.articleQuantity = articleQuantity;
	}

	public final BigDecimal getArticlePrice() {
		return articlePrice;
	}

	public final void setArticlePrice(BigDecimal articlePrice) {
		this.articlePrice = articlePrice;
	}
	
	public final Long getDeliveryInterval() {
		return deliveryInterval;
	}

	public void setDeliveryInterval(Long deliveryInterval) {
		this.deliveryInterval = deliveryInterval;
	}
	
	public final String getDeliveryVisits() {
		return deliveryVisits;
	}

	public void setDeliveryVisits(String deliveryVisits) {
		this.deliveryVisits = deliveryVisits;
	}

	/**
	 * The getter and the setter both route the value through TemporalUtils.safeCopyOfDate, the
	 * same pattern used for created and updated.
	 */
	public final Date getDeliveryDate() {
		return TemporalUtils.safeCopyOfDate(deliveryDate);
	}

	public final void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = TemporalUtils.safeCopyOfDate(deliveryDate);
	}

	public final Date getCreated() {
		return TemporalUtils.safeCopyOfDate(created);
	}
	
	public final void setCreated(Date created) {
		this.created = TemporalUtils.safeCopyOfDate(created);
	}
	
	public final Date getUpdated() {
		return TemporalUtils.safeCopyOfDate(updated);
	}
	
	public final void setUpdated(Date updated) {
		this.updated = TemporalUtils.safeCopyOfDate(updated);
	}
	
	public final Long getEntityId() {
		return entityId;
	}

	public final void setEntityId(Long entityId) {
		this.entityId = entityId;
	}
	
	public final EntityType getEntityType() {
		return entityType;
	}

	public final void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}
	
	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	
	public Long getFrequencyUnitId() {
		return frequencyUnitId;
	}

	public void setFrequencyUnitId(Long frequencyUnitId) {
		this.frequencyUnitId = frequencyUnitId;
	}
	
	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}
	
	public Long getOriginalEntityId() {
		return originalEntityId;
	}

	public void setOriginalEntityId(Long originalEntityId) {
		this.originalEntityId = originalEntityId;
	}
	
	public boolean isApplyDiscount() {
		return applyDiscount;
	}

	public void setApplyDiscount(boolean applyDiscount) {
		this.applyDiscount = applyDiscount;
	}
	
	public boolean isApplyInterest() {
		return applyInterest;
	}

	public void setApplyInterest(boolean applyInterest) {
		this.applyInterest = applyInterest;
	}
	
	public boolean isSystemDealerPrice() {
		return systemDealerPrice;
	}

	public void setSystemDealerPrice(boolean systemDealerPrice) {
		this.systemDealerPrice = systemDealerPrice;
	}
	
	public Integer getCountVisits() {
		return countVisits;
	}

	public void setCountVisits(Integer countVisits) {
		this.countVisits = countVisits;
	}
	
	/**
	 * Uses the same three fields as equals, as the hashCode contract requires. With all three null
	 * the steps give 31, then 961, then 29791. Changing any of them while the article sits in a
	 * HashSet or HashMap leaves it in the wrong bucket.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field contributes 0, which matches Objects.equals treating two nulls as equal.
		result = prime * result + ((entityTypeId == null) ? 0 : entityTypeId.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((quotationId == null) ? 0 : quotationId.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		// The identity short-cut comes first, and the null and class checks run before the cast so
		// that it cannot throw ClassCastException.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Because of the getClass comparison, an instance of any subclass never equals a plain
		// AdditionalArticle, even when the keys match.
		if (getClass() != obj.getClass()) {
			return false;
		}
		AdditionalArticle other = (AdditionalArticle) obj;
		// id, quotationId and entityTypeId are compared, so two articles with all three null compare equal.
		return Objects.equals(id, other.id)
			&& Objects.equals(quotationId, other.quotationId)
			&& Objects.equals(entityTypeId, other.entityTypeId);
	}

	/**
	 * Prints the date fields directly rather than through the getters, and leaves out entityType.
	 */
	@Override
	public final String toString() {
		return "AdditionalArticle{" +
			"id=" + id +
			", quotationId=" + quotationId +
			", entityTypeId=" + entityTypeId +
			", entityId=" + entityId +
			", articleNumber=" + articleNumber +
			", articleName=" + articleName +
			", articleQuantity=" + articleQuantity +
			", articlePrice=" + articlePrice +
			", deliveryInterval=" + deliveryInterval +
			", deliveryVisits=" + deliveryVisits +
			", frequencyUnitId=" + frequencyUnitId +
			", groupId=" + groupId +
			", deliveryDate=" + deliveryDate +
			", shortName=" + shortName +
			", originalEntityId=" + originalEntityId +
			", applyDiscount=" + applyDiscount +
			", applyInterest=" + applyInterest +
			", systemDealerPrice=" + systemDealerPrice +
			", countVisits=" + countVisits +
			", created=" + created +
			", updated=" + updated +
			'}';
	}

}
