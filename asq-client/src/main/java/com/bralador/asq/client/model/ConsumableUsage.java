/*
 * One scheduled use of a consumable: when it happens, how many items it takes, and whether it can
 * be and has been delivered. Ordering, equality and hashing all depend on the usage date-time
 * alone.
 */
package com.bralador.asq.client.model;

import java.time.LocalDateTime;
import java.util.Objects;

public class ConsumableUsage implements Comparable<ConsumableUsage> {

    private LocalDateTime usageDateTime;
    private int itemCount;
    private boolean deliverable;
    private boolean delivered;

    /**
     * Leaves the date-time null; such an instance makes compareTo throw until a date-time is set.
     */
    public ConsumableUsage() {
    }

    /**
     * Two-argument form: deliverable defaults to true and delivered to false.
     */
    public ConsumableUsage(LocalDateTime usageDate, int packageCount) {
        this.usageDateTime = usageDate;
        this.itemCount = packageCount;
        this.delivered = false;
        this.deliverable = true;
    }

    public ConsumableUsage(LocalDateTime usageDate, int packageCount, boolean deliverable) {
        this.usageDateTime = usageDate;
        this.itemCount = packageCount;
        this.deliverable = deliverable;
        this.delivered = false;
    }

    public LocalDateTime getUsageDateTime() {
        return usageDateTime;
    }

    public void setUsageDateTime(LocalDateTime usageDateTime) {
        this.usageDateTime = usageDateTime;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public boolean isDeliverable() {
        return deliverable;
    }

    public void setDeliverable(boolean deliverable) {
        this.deliverable = deliverable;
    }

    @Override
    public String toString() {
        return "ConsumableUsage{" + "usageDateTime=" + usageDateTime + ", itemCount=" + itemCount + ", deliverable=" + deliverable + ", delivered=" + delivered + '}';
    }

    /**
     * Chronological order by usage date-time; item count and flags play no part.
     */
    @Override
    public int compareTo(ConsumableUsage o) {
        return usageDateTime.compareTo(o.usageDateTime);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + Objects.hashCode(this.usageDateTime);
        return hash;
    }

    /**
     * Two usages at the same date-time are equal even with different item counts or flags, so a
     * HashSet keeps only one of them.
     */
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
        final ConsumableUsage other = (ConsumableUsage) obj;
        return Objects.equals(this.usageDateTime, other.usageDateTime);
    }

}
