/*
 * Holds a per-snapshot copy of one additional article's values. It is filled either from a live
 * AdditionalArticle together with the id of the snapshot it belongs to, or from a REST model
 * through init. Both paths set the same eighteen fields, but only init also sets the inherited id.
 * Init converts ids and counts through NumericUtils.getLong and the delivery date through
 * TemporalUtils.asDate. Equality and hashing rest on the inherited id alone, so two instances with
 * the same id match whatever their other values hold.
 */
package com.bralador.asq.database.entities.snapshot;

import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.rest.model.user.SnapshotAdditionalArticleRestModel;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

public class SnapshotAdditionalArticle extends SyncEntity implements Serializable{
    /**
     * A fixed serialVersionUID keeps Java serialization of stored instances compatible while the
     * class changes; altering this number makes previously serialized forms unreadable.
     */
    private static final long serialVersionUID = 4560696653024877619L;

    /**
     * Comes from the caller in the copy constructor, or from the REST model in init; nothing here
     * checks that it is non-null.
     */
    private Long snapshotId;

    private Date deliveryDate;

    private Long articleQuantity;

    private Long originalEntityId;

    private Long groupId;

    private Long entityId;

    private Long frequencyUnitId;

    /**
     * The three flags are primitives, so they start as false, while every boxed field starts as
     * null.
     */
    private boolean systemDealerPrice;

    private boolean applyInterest;

    private boolean applyDiscount;

    private String shortName;

    private Long deliveryInterval;

    private String deliveryVisits;

    private String articleName;

    private BigDecimal articlePrice;

    private String articleNumber;

    private Long entityTypeId;

    private Integer countVisits;


    /**
     * Leaves every field at its Java default (null, or false for the three flags) until setters or
     * init fill it.
     */
    public SnapshotAdditionalArticle() {
    }

    /**
     * Each line dereferences the source, so a null additionalArticle throws NullPointerException
     * at the first getter. Values are taken exactly as the getters return them, with no
     * conversion, and the inherited id is not assigned here.
     */
    public SnapshotAdditionalArticle(AdditionalArticle additionalArticle,Long snapshotId) {
        this.snapshotId = snapshotId;
        this.deliveryDate = additionalArticle.getDeliveryDate();
        this.articleQuantity = additionalArticle.getArticleQuantity();
        this.originalEntityId = additionalArticle.getOriginalEntityId();
        this.groupId = additionalArticle.getGroupId();
        this.entityId = additionalArticle.getEntityId();
        this.frequencyUnitId = additionalArticle.getFrequencyUnitId();
        this.systemDealerPrice = additionalArticle.isSystemDealerPrice();
        this.applyInterest = additionalArticle.isApplyInterest();
        this.applyDiscount = additionalArticle.isApplyDiscount();
        this.shortName = additionalArticle.getShortName();
        this.deliveryInterval = additionalArticle.getDeliveryInterval();
        this.deliveryVisits = additionalArticle.getDeliveryVisits();
        this.articleName = additionalArticle.getArticleName();
        this.articlePrice = additionalArticle.getArticlePrice();
        this.articleNumber = additionalArticle.getArticleNumber();
        this.entityTypeId = additionalArticle.getEntityTypeId();
        this.countVisits = additionalArticle.getCountVisits();
    }

    /**
     * A null argument is ignored and the object keeps its current state. Otherwise every field,
     * including the inherited id, is overwritten. Ids, quantity and interval go through
     * NumericUtils.getLong and the date through TemporalUtils.asDate, while the flags, strings,
     * articlePrice and countVisits are assigned as the model returns them.
     */
    public void init(final SnapshotAdditionalArticleRestModel snapshotAdditionalArticleRestModel) {
        if (snapshotAdditionalArticleRestModel != null) {
            // The id is the one field that init sets but the copy constructor leaves alone.
            this.id = NumericUtils.getLong(snapshotAdditionalArticleRestModel.getId());
            this.snapshotId = NumericUtils.getLong(snapshotAdditionalArticleRestModel.getSnapshotId());
            this.deliveryDate = TemporalUtils.asDate(snapshotAdditionalArticleRestModel.getDeliveryDate());
            this.articleQuantity = NumericUtils.getLong(snapshotAdditionalArticleRestModel.getArticleQuantity());
            this.originalEntityId = NumericUtils.getLong(snapshotAdditionalArticleRestModel.getOriginalEntityId());
            this.groupId = NumericUtils.getLong(snapshotAdditionalArticleRestModel.getGroupId());
            this.entityId = NumericUtils.getLong(snapshotAdditionalArticleRestModel.getEntityId());
            this.frequencyUnitId = NumericUtils.getLong(snapshotAdditionalArticleRestModel.getFrequencyUnitId());
            this.systemDealerPrice = snapshotAdditionalArticleRestModel.isSystemDealerPrice();
            this.applyInterest = snapshotAdditionalArticleRestModel.isApplyInterest();
            this.applyDiscount = snapshotAdditionalArticleRestModel.isApplyDiscount();
            this.shortName = snapshotAdditionalArticleRestModel.getShortName();
            this.deliveryInterval = NumericUtils.getLong(snapshotAdditionalArticleRestModel.getDeliveryInterval());
            this.deliveryVisits = snapshotAdditionalArticleRestModel.getDeliveryVisits();
            this.articleName = snapshotAdditionalArticleRestModel.getArticleName();
            this.articlePrice = snapshotAdditionalArticleRestModel.getArticlePrice();
            this.articleNumber = snapshotAdditionalArticleRestModel.getArticleNumber();
            this.entityTypeId = NumericUtils.getLong(snapshotAdditionalArticleRestModel.getEntityTypeId());
            // countVisits is stored as given, unlike the other numeric values above, which pass
            // through NumericUtils.getLong.
            this.countVisits = snapshotAdditionalArticleRestModel.getCountVisits();
        }
    }

    public Long getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(Long snapshotId) {
        this.snapshotId = snapshotId;
    }

    public Long getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(Long entityTypeId) {
        this.entityTypeId = entityTypeId;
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

    public Long getArticleQuantity() {
        return articleQuantity;
    }

    public void setArticleQuantity(Long articleQuantity) {
        this.articleQuantity = articleQuantity;
    }

    public BigDecimal getArticlePrice() {
        return articlePrice;
    }

    public void setArticlePrice(BigDecimal articlePrice) {
        this.articlePrice = articlePrice;
    }

    public Long getDeliveryInterval() {
        return deliveryInterval;
    }

    public void setDeliveryInterval(Long deliveryInterval) {
        this.deliveryInterval = deliveryInterval;
    }

    public String getDeliveryVisits() {
        return deliveryVisits;
    }

    public void setDeliveryVisits(String deliveryVisits) {
        this.deliveryVisits = deliveryVisits;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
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

    @Override
    public int hashCode() {
        // Only id feeds the hash, matching equals, which also compares only id. With prime 13 and
        // seed 8, the result is 13 * 8 + id.hashCode(), which is 104 + id.hashCode(). For example,
        // id 5L hashes to 5, giving 109, and a null id gives 104.
        final int prime = 13;
        int result = 8;
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SnapshotAdditionalArticle other = (SnapshotAdditionalArticle) obj;
        // Objects.equals treats two null ids as equal, so two instances that have not yet received
        // an id compare equal and share hash 104.
        return Objects.equals(this.id, other.id);
    }

    @Override
    public String toString() {
        // Prints id followed by every field. String fields are wrapped in single quotes, and null
        // values print as the text null.
        return "SnapshotAdditionalArticle{" +
                "id="+id+
                ", snapshotId=" + snapshotId +
                ", deliveryDate=" + deliveryDate +
                ", articleQuantity=" + articleQuantity +
                ", originalEntityId=" + originalEntityId +
                ", groupId=" + groupId +
                ", entityId=" + entityId +
                ", frequencyUnitId=" + frequencyUnitId +
                ", systemDealerPrice=" + systemDealerPrice +
                ", applyInterest=" + applyInterest +
                ", applyDiscount=" + applyDiscount +
                ", shortName='" + shortName + '\'' +
                ", deliveryInterval=" + deliveryInterval +
                ", deliveryVisits='" + deliveryVisits + '\'' +
                ", articleName='" + articleName + '\'' +
                ", articlePrice=" + articlePrice +
                ", articleNumber='" + articleNumber + '\'' +
                ", entityTypeId=" + entityTypeId +
                ", countVisits=" + countVisits +
                '}';
    }



}
