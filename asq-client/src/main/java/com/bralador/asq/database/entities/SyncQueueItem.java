/*
 * Queue entry that records which entity changed, as an id plus a numeric type code, and when it
 * changed. Each entity constructor copies the entity's id and sets the matching type. The int
 * constructor covers types that have no entity instance and gives them negative ids derived from
 * the type. The change timestamp is set separately and passes through TemporalUtils on both get
 * and set.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.database.entities.snapshot.Snapshot;
import com.bralador.asq.utils.TemporalUtils;

import java.sql.Timestamp;

public class SyncQueueItem {
    
    /**
     * Type codes stored in entityType by the constructors. Each of the nine codes is distinct.
     */
    public static final int CUSTOMER_ENTITY         = 1;
    public static final int FARM_ENTITY             = 2;
    public static final int BARN_ENTITY             = 3;
    public static final int QUOTATION_ENTITY        = 4;
    public static final int DELIVERY_ENTITY         = 5;
    public static final int COUNTRY_TEMPLATE_ENTITY = 6;
    public static final int USER_SUPPLIER_ENTITY    = 7;
    public static final int SNAPSHOT_ENTITY         = 8;
    public static final int DEALER_PRICE_ENTITY     = 9;
    
    private Long entityId;
    private Integer entityType;
    
    /**
     * No constructor sets this, so it stays null until setChangeTimestamp is called.
     */
    private Timestamp changeTimestamp;

    public SyncQueueItem() {
    }
    
    /**
     * Each entity constructor reads getId() from its argument, so passing null throws
     * NullPointerException.
     */
    public SyncQueueItem(Customer customer) {
        this.entityId = customer.getId();
        this.entityType = CUSTOMER_ENTITY;
    }
    
    public SyncQueueItem(Farm farm) {
        this.entityId = farm.getId();
        this.entityType = FARM_ENTITY;
    }
    
    public SyncQueueItem(Barn barn) {
        this.entityId = barn.getId();
        this.entityType = BARN_ENTITY;
    }

    public SyncQueueItem(Quotation quotation) {
        this.entityId = quotation.getId();
        this.entityType = QUOTATION_ENTITY;
    }

    /**
     * COUNTRY_TEMPLATE_ENTITY (6) gets id -1 and DEALER_PRICE_ENTITY (9) gets id -9. Any other
     * value leaves both entityId and entityType null.
     */
    public SyncQueueItem(int type){
        if(type==COUNTRY_TEMPLATE_ENTITY){
            this.entityId = -1L;
            this.entityType = type;
        }else if(type==DEALER_PRICE_ENTITY){
            this.entityId = getDealerPriceEntityId( type );
            this.entityType = type;
        }
    }

    public SyncQueueItem(User activeUser) {
        this.entityId = activeUser.getId();
        this.entityType = USER_SUPPLIER_ENTITY;
    }

    public SyncQueueItem(Snapshot snapshot) {
        this.entityId = snapshot.getId();
        this.entityType = SNAPSHOT_ENTITY;
    }

    public SyncQueueItem(Price price) {
        this.entityId = price.getId();
        this.entityType = DEALER_PRICE_ENTITY;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Integer getEntityType() {
        return entityType;
    }

    public void setEntityType(Integer entityType) {
        this.entityType = entityType;
    }

    public final Timestamp getChangeTimestamp() {
        // The getter and the setter both pass the value through TemporalUtils.safeCopyOfTimestamp
        // instead of exposing the field reference directly.
        return TemporalUtils.safeCopyOfTimestamp( changeTimestamp );
    }

    public final void setChangeTimestamp(Timestamp changeTimestamp) {
        this.changeTimestamp = TemporalUtils.safeCopyOfTimestamp( changeTimestamp );
    }
    
    private long getDealerPriceEntityId( int type ){
        // Because of the long literal the product is a long: type 9 gives -9L.
        return -1L*type;
    }

    @Override
    public String toString() {
        // Prints the timestamp field itself, not the result of the getter.
        return "SyncQueueItem{" + "entityId=" + entityId + ", entityType=" + entityType + ", changeTimestamp=" + changeTimestamp + '}';
    }
    
}
