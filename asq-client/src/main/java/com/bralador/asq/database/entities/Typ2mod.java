/*
 * Links a parent quotation type to a model, carrying an ordering number for the pair and optional
 * references to the full QuotationType and Model objects. The two ids form the identity: equals
 * and hashCode use only them and ignore the ordering number and the object references, and
 * toString leaves the references out.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

public class Typ2mod implements Serializable {

    private static final long serialVersionUID = -980381690785404429L;

    // Identity
    private Long parentTypeId;

    private Long modelId;

    // Attributes
    private Integer typ2modOrdnum;

    // Relationships
    private QuotationType parentType;

    /**
     * Neither constructor sets parentType or model, so both stay null until their setters are
     * called.
     */
    private Model model;

    public Typ2mod() {
        super();
    }


    public Typ2mod(Long parentTypeId, Long modelId, Integer typ2modOrdnum) {
        super();
        this.parentTypeId = parentTypeId;
        this.modelId = modelId;
        this.typ2modOrdnum = typ2modOrdnum;
    }

    public Long getParentTypeId() {
        return parentTypeId;
    }

    public void setParentTypeId(Long parentTypeId) {
        this.parentTypeId = parentTypeId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Integer getTyp2modOrdnum() {
        return typ2modOrdnum;
    }

    public void setTyp2modOrdnum(Integer typ2modOrdnum) {
        this.typ2modOrdnum = typ2modOrdnum;
    }

    public QuotationType getParentType() {
        return parentType;
    }

    public void setParentType(QuotationType parentType) {
        this.parentType = parentType;
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    /**
     * Starts at 37 and multiplies by 16 before adding each id hash, counting nulls as 0; modelId 1
     * and parentTypeId 2 give 16 * (16 * 37 + 1) + 2 = 9490.
     */
    @Override
    public int hashCode() {
        int hash = 37;
        hash = 16 * hash +  Objects.hashCode(this.modelId);
        hash = 16 * hash + Objects.hashCode(this.parentTypeId);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // Requires exactly the same class, so an instance of a subclass never equals a Typ2mod.
        if (getClass() != obj.getClass())
            return false;
        final Typ2mod other = (Typ2mod) obj;
        if (!Objects.equals(this.modelId, other.modelId))
            return false;
        return Objects.equals(this.parentTypeId, other.parentTypeId);
    }

    @Override
    public String toString() {
        return "Typ2mod{" + "parentTypeId=" + parentTypeId + ", modelId=" +
                Objects.toString(modelId)+ ", typ2modOrdnum=" + typ2modOrdnum + "}";
    }
}
