/*
 * Links a liner to a liner guide parameter and stores the assigned value, either as a BigDecimal
 * or as a reference to another parameter through valueParameter and valueParameterId. Each
 * relation can be held as a loaded object, an id, or both. Some getters prefer the loaded object,
 * while equality and hashing read only the stored id fields.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * Entity class to represent the value of Liner Guide Parameter assigned to the corresponding
 * Liner.
 *
 * @see Liner
 * @see LinerGuideParameter
 */
public class LinerParameterValue implements Serializable {

    private static final long serialVersionUID = 4690375385418063910L;

    private Long id;

    private Long consumableId;

    private Long linerGuideParameterId;

    private Liner liner;

    private LinerGuideParameter linerGuideParameter;

    private LinerGuideParameter valueParameter;

    private Long valueParameterId;

    private BigDecimal value;

    public LinerParameterValue() {
    }

    /**
     * Sets only ids and the value; liner, linerGuideParameter and valueParameter stay null, so the
     * getters fall back to these ids.
     */
    public LinerParameterValue(Long id, Long consumableId, Long linerGuideParameterId, Long valueParameterId, BigDecimal value) {
        this.id = id;
        this.consumableId = consumableId;
        this.linerGuideParameterId = linerGuideParameterId;
        this.valueParameterId = valueParameterId;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getConsumableId() {
        return consumableId;
    }

    public void setConsumableId(Long consumableId) {
        this.consumableId = consumableId;
    }

    /**
     * With no Liner attached this returns consumableId instead, so the result switches source once
     * setLiner is called.
     */
    public Long getLinerId() {
        return liner == null ? consumableId : liner.getLinerId();
    }

    public Liner getLiner() {
        return liner;
    }

    public void setLiner(Liner liner) {
        this.liner = liner;
    }

    public Long getLinerGuideParameterId() {
        // The attached parameter's id wins over the stored field; with neither set the result is
        // null.
        return linerGuideParameter == null ? linerGuideParameterId : linerGuideParameter.getId();
    }

    public void setLinerGuideParameterId(Long linerGuideParameterId) {
        this.linerGuideParameterId = linerGuideParameterId;
    }

    public LinerGuideParameter getLinerGuideParameter() {
        return linerGuideParameter;
    }

    public void setLinerGuideParameter(LinerGuideParameter linerGuideParameter) {
        this.linerGuideParameter = linerGuideParameter;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public LinerGuideParameter getValueParameter() {
        return valueParameter;
    }

    public void setValueParameter(LinerGuideParameter valueParameter) {
        this.valueParameter = valueParameter;
    }

    /**
     * No fallback to valueParameter here: the id is returned as stored, even when only the object
     * was set.
     */
    public Long getValueParameterId() {
        return valueParameterId;
    }

    public void setValueParameterId(Long valueParameterId) {
        this.valueParameterId = valueParameterId;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Uses the same three fields as equals, so equal instances share a hash; value and
        // valueParameterId play no part.
        hash = 23 * hash + Objects.hashCode(this.id);
        hash = 23 * hash + Objects.hashCode(this.consumableId);
        hash = 23 * hash + Objects.hashCode(this.linerGuideParameterId);
        return hash;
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
        final LinerParameterValue other = (LinerParameterValue) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        if (!Objects.equals(this.consumableId, other.consumableId)) {
            return false;
        }
        // Compares the raw linerGuideParameterId field, not the getter, so an instance whose
        // parameter was given only through setLinerGuideParameter counts as having a null id here.
        return Objects.equals(this.linerGuideParameterId, other.linerGuideParameterId);
    }

    @Override
    public String toString() {
        return "LinerParameterValue{" + "id=" + id + ", consumableId=" + consumableId + ", linerGuideParameterId=" + linerGuideParameterId + ", valueParameterId=" + valueParameterId + ", value=" + value + '}';
    }

}
