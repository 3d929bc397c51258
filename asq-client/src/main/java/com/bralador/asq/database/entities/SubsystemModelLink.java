/*
 * Serializable row that pairs a subsystem group key id with a model id, and can carry a loaded
 * Model object. Equality, hash code and toString read only the two ids, so the attached model
 * never affects identity.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * Model related to a SubsystemGroupKey item
 */
public class SubsystemModelLink implements Serializable {

    private static final long serialVersionUID = 2629000457806199105L;

    private Long subsystemGroupKeyId;
    private Long modelId;

    /**
     * Kept apart from the ids. Setting a model does not update modelId, and the model is not used
     * by equals, hashCode or toString.
     */
    private Model model;

    /**
     * Leaves both ids null. SubsystemGroupHolder.addSubsystemModelLink uses this constructor and
     * expects the caller to fill the ids in later.
     */
    public SubsystemModelLink() {
    }

    public SubsystemModelLink(Long subsystemGroupKeyId, Long modelId) {
        this.subsystemGroupKeyId = subsystemGroupKeyId;
        this.modelId = modelId;
    }

    public final Long getSubsystemGroupKeyId() {
        return subsystemGroupKeyId;
    }

    public final void setSubsystemGroupKeyId(Long subsystemGroupKeyId) {
        this.subsystemGroupKeyId = subsystemGroupKeyId;
    }

    public final Long getModelId() {
        return modelId;
    }

    public final void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    @Override
    public int hashCode() {
        int hash = 52;
        // With both ids null this gives 7 * 52 = 364 and then 13 * 364 = 4732.
        hash = 7 * hash + Objects.hashCode(this.subsystemGroupKeyId);
        hash = 13 * hash + Objects.hashCode(this.modelId);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SubsystemModelLink other = (SubsystemModelLink) obj;
        if (!Objects.equals(this.subsystemGroupKeyId, other.subsystemGroupKeyId)) {
            return false;
        }
        // Objects.equals treats null as equal to null, so two links whose ids are both unset are
        // equal.
        return Objects.equals(this.modelId, other.modelId);
    }

    public final Model getModel() {
        return model;
    }

    public final void setModel(Model model) {
        this.model = model;
    }

    @Override
    public String toString() {
        return "SubsystemModelLink{" + "subsystemGroupKeyId=" + subsystemGroupKeyId + ", modelId=" + modelId + '}';
    }

}
