/*
 * Holds one labour-time value keyed by quotation, visit type, installation, user and team, in a
 * mutable object filled by the constructor or the setters. Equality and hashing use the five key
 * fields and leave labourTime out, so two entities that differ only in labour time are equal and
 * fall in the same hash bucket. Changing a key field while the object sits in a hash set or map
 * leaves it stored under its old hash.
 */
package com.bralador.asq.database.liquibase.entity;

import java.math.BigDecimal;
import java.util.Objects;

public class VisitTypeLabourTimeEntity {

    private long quotationId;
    private long visitTypeId;
    private String installationId;
    private BigDecimal labourTime;
    private long userId;
    private long teamId;

    /**
     * Takes visitTypeId before quotationId, the reverse of the field order, so callers passing the
     * two long ids must keep this order; swapping them still compiles.
     */
    public VisitTypeLabourTimeEntity(long visitTypeId, long quotationId, String installationId, BigDecimal labourTime, long userId, long teamId) {
        this.visitTypeId = visitTypeId;
        this.quotationId = quotationId;
        this.installationId = installationId;
        this.labourTime = labourTime;
        this.userId = userId;
        this.teamId = teamId;
    }

    public long getQuotationId() {
        return quotationId;
    }

    public void setQuotationId(long quotationId) {
        this.quotationId = quotationId;
    }

    public long getVisitTypeId() {
        return visitTypeId;
    }

    public void setVisitTypeId(long visitTypeId) {
        this.visitTypeId = visitTypeId;
    }

    public String getInstallationId() {
        return installationId;
    }

    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }

    public BigDecimal getLabourTime() {
        return labourTime;
    }

    public void setLabourTime(BigDecimal labourTime) {
        this.labourTime = labourTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    /**
     * Compares the ids with == as primitives and installationId with Objects.equals, so two null
     * installation ids count as equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }

        final VisitTypeLabourTimeEntity otherEntity = (VisitTypeLabourTimeEntity) object;

        if (quotationId != otherEntity.quotationId) {
            return false;
        }

        if (!Objects.equals(installationId, otherEntity.installationId)) {
            return false;
        }

        if (visitTypeId != otherEntity.visitTypeId) {
            return false;
        }

        if (userId != otherEntity.userId) {
            return false;
        }

        return teamId == otherEntity.teamId;
    }

    /**
     * Folds each key field as hash = 41 * hash + fieldHash starting from 7; for quotationId 3 the
     * first step gives 41 * 7 + 3 = 290. The long fields are boxed, so their part is
     * Long.hashCode. labourTime is skipped to match equals.
     */
    @Override
    public int hashCode() {
        int hash = 7;

        hash = 41 * hash + Objects.hashCode(quotationId);
        hash = 41 * hash + Objects.hashCode(visitTypeId);
        hash = 41 * hash + Objects.hashCode(installationId);
        hash = 41 * hash + Objects.hashCode(userId);
        hash = 41 * hash + Objects.hashCode(teamId);
        return hash;
    }

    @Override
    public String toString() {

        return "VisitTypeLabourTimeEntity{quotationId=" + quotationId + ", visitTypeId=" + visitTypeId + ", installationId='"
                + installationId + ", labourTime=" + labourTime + ", userId=" + userId + ", teamId=" + teamId + '}';
    }
}
