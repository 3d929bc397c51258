package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * The detergent and dilution-rate links can be attached as objects or held as bare IDs. The ID
 * getters prefer the attached object when one is set.
 */
@SuppressWarnings("unused")
public class DetergentDilutionRate implements Serializable {

    private static final long serialVersionUID = -147487537787038745L;

    private Long consumableId;

    private Long dilutionRateId;

    private Detergent detergent;

    private DilutionRate dilutionRate;

    /**
     * No equals or hashCode is defined, so two instances with the same IDs are still distinct in
     * sets and maps.
     */
    public DetergentDilutionRate() {
    }

    /**
     * Only the bare IDs are set here. The getters return them until a Detergent or DilutionRate
     * object is attached.
     */
    public DetergentDilutionRate(Long consumableId, Long dilutionRateId) {
        this.consumableId = consumableId;
        this.dilutionRateId = dilutionRateId;
    }

    /**
     * @return the consumableId
     */
    public Long getConsumableId() {
        return consumableId;
    }

    /**
     * @param consumableId the consumableId to set
     */
    public void setConsumableId(Long consumableId) {
        this.consumableId = consumableId;
    }

    /**
     * Returns the ID of the attached detergent, or the stored consumableId when no detergent is attached.
     *
     * @return the detergentId
     */
    public Long getDetergentId() {
        return detergent == null ? consumableId : detergent.getDetergentId();
    }

    /**
     * @return the detergent
     */
    public Detergent getDetergent() {
        return detergent;
    }

    /**
     * @param detergent the detergent to set
     */
    public void setDetergent(Detergent detergent) {
        this.detergent = detergent;
    }

    /**
     * Returns the ID of the attached dilutionRate, or the stored dilutionRateId when no dilutionRate is attached.
     *
     * @return the dilutionRateId
     */
    public Long getDilutionRateId() {
        return dilutionRate == null ? dilutionRateId : dilutionRate.getId();
    }

    /**
     * @param dilutionRateId the dilutionRateId to set
     */
    public void setDilutionRateId(Long dilutionRateId) {
        this.dilutionRateId = dilutionRateId;
    }

    /**
     * @return the dilutionRate
     */
    public DilutionRate getDilutionRate() {
        return dilutionRate;
    }

    /**
     * @param dilutionRate the dilutionRate to set
     */
    public void setDilutionRate(DilutionRate dilutionRate) {
        this.dilutionRate = dilutionRate;
    }
}
