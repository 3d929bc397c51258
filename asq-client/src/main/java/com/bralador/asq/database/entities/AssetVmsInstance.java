/*
 * Record that ties an asset, identified by its ordnum within a quotation and subsystem, to a VMS
 * instance ordnum. It also carries a flag that decides whether the instance is kept out of the
 * subsystem. It has only plain getters and setters, with no derived values or defaults; every
 * field starts as null until set.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

public class AssetVmsInstance extends SyncEntity implements Serializable
{
    private static final long serialVersionUID = 871718040560028290L;

    /**
     * asset ordnum.
     */
    private Integer assetOrdnum;
    
    /**
     * quotation id
     */
    private Long quotationId;

    /**
     * subsystem id
     */
    private Long subsystemId;

    /**
     * VMSInstance ordnum
     */
    private Integer vmsInstanceOrdnum;
    
    /**
     * flag to exclude or not the VMSInstance from the subSystem when adding VMSInstances to quotation
     */
    private Boolean excludeSubSystem;

    //----------------------------------------------------------------------------------------------------------------
    //Getters/Setters
    //----------------------------------------------------------------------------------------------------------------
    public Integer getAssetOrdnum() {
        return assetOrdnum;
    }

    public void setAssetOrdnum(Integer assetOrdnum) {
        this.assetOrdnum = assetOrdnum;
    }

    public Long getQuotationId() {
        return quotationId;
    }

    public void setQuotationId(Long quotationId) {
        this.quotationId = quotationId;
    }

    public Long getSubsystemId() {
        return subsystemId;
    }

    public void setSubsystemId(Long subsystemId) {
        this.subsystemId = subsystemId;
    }

    public Integer getVmsInstanceOrdnum() {
        return vmsInstanceOrdnum;
    }

    public void setVmsInstanceOrdnum(Integer vmsInstanceOrdnum) {
        this.vmsInstanceOrdnum = vmsInstanceOrdnum;
    }

    /**
     * Boxed Boolean with no default, so callers must handle null as well as true and false.
     */
    public Boolean getExcludeSubSystem() {
        return this.excludeSubSystem;
    }

    public void setExcludeSubSystem(Boolean excludeSubSystem) {
        this.excludeSubSystem = excludeSubSystem;
    }


    /**
     * Prints only the four identifying values; excludeSubSystem is left out, so two instances that
     * differ only in that flag print the same.
     */
    @Override
    public final String toString()
    {
        return "AssetVmsInstance{" +
                "quotationId=" + quotationId +
                ", subsystemId=" + subsystemId +
                ", assetOrdnum=" + assetOrdnum +
                ", vmsInstanceOrdnum=" + vmsInstanceOrdnum +
                '}';
    }
}
