/*
 * Identifies one asset instance of a component within a quotation, scoped by installation, user
 * and team, as a mutable holder filled by the constructor or the setters. All six fields take part
 * in both equals and hashCode, so any setter call changes the identity. An instance changed while
 * stored in a hash set or used as a map key can no longer be found there.
 */
package com.bralador.asq.database.liquibase.entity;

import java.util.Objects;

public class VmsInstanceEntity {

    private long quotationId;
    private long componentId;
    private int assetOrdnum;
    private String installationId;
    private long userId;
    private long teamId;

    /**
     * Arguments follow field order with quotationId first, unlike VisitTypeLabourTimeEntity, whose
     * constructor starts with visitTypeId.
     */
    public VmsInstanceEntity(long quotationId, long componentId, int assetOrdnum, String installationId, long userId, long teamId) {
        this.quotationId = quotationId;
        this.componentId = componentId;
        this.assetOrdnum = assetOrdnum;
        this.installationId = installationId;
        this.userId = userId;
        this.teamId = teamId;
    }

    public long getQuotationId() {
        return quotationId;
    }

    public void setQuotationId(long quotationId) {
        this.quotationId = quotationId;
    }

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public int getAssetOrdnum() {
        return assetOrdnum;
    }

    public void setAssetOrdnum(int assetOrdnum) {
        this.assetOrdnum = assetOrdnum;
    }

    public String getInstallationId() {
        return installationId;
    }

    public void setInstallationId(String installationId) {
        this.installationId = installationId;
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
     * Folds the same six fields that equals compares. With every field zero and installationId
     * null, each step multiplies by 41 and adds 0, giving 7 * 41^6 = 33,250,729,687, which
     * overflows int and wraps; the wrap does no harm to hashing.
     */
    @Override
    public int hashCode() {

        int hash = 7;

        hash = 41 * hash + Objects.hashCode(quotationId);
        hash = 41 * hash + Objects.hashCode(componentId);
        hash = 41 * hash + Objects.hashCode(assetOrdnum);
        hash = 41 * hash + Objects.hashCode(installationId);
        hash = 41 * hash + Objects.hashCode(userId);
        hash = 41 * hash + Objects.hashCode(teamId);
        return hash;
    }

    /**
     * Compares the primitives with == and installationId with Objects.equals, so null matches
     * null; the getClass check means a subclass instance never equals a VmsInstanceEntity.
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

        final VmsInstanceEntity otherEntity = (VmsInstanceEntity) object;

        if (quotationId != otherEntity.quotationId) {
            return false;
        }

        if (componentId != otherEntity.componentId) {
            return false;
        }

        if (assetOrdnum != otherEntity.assetOrdnum) {
            return false;
        }

        if (!Objects.equals(installationId, otherEntity.installationId)) {
            return false;
        }

        if (userId != otherEntity.userId) {
            return false;
        }

        return teamId == otherEntity.teamId;
    }

    @Override
    public String toString() {
        return "VmsInstanceEntity{" + "quotationId=" + quotationId + ", componentId=" + componentId + ", assetOrdnum=" + assetOrdnum
                + ", installationId=" + installationId + ", userId=" + userId + ", teamId=" + teamId + '}';
    }
}
