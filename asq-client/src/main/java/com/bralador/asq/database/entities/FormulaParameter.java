package com.bralador.asq.database.entities;

import java.io.Serializable;

@SuppressWarnings("unused")
public class FormulaParameter implements Serializable {

    private static final long serialVersionUID = -3086869150682438446L;

    /**
     * No equals or hashCode is defined, so instances compare by identity.
     */
    private Long id;

    private String name;

    private String parameterKey;

    /**
     * This ID and the instanceKey object are stored independently. Setting one does not update the
     * other, and no getter falls back between them.
     */
    private Long instanceKeyId;

    private InstanceKey instanceKey;

    public FormulaParameter() {
    }

    public FormulaParameter(Long id, String name, String parameterKey, Long instanceKeyId) {
        this.id = id;
        this.name = name;
        this.parameterKey = parameterKey;
        this.instanceKeyId = instanceKeyId;
    }

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the parameterKey
     */
    public String getParameterKey() {
        return parameterKey;
    }

    /**
     * @param parameterKey the parameterKey to set
     */
    public void setParameterKey(String parameterKey) {
        this.parameterKey = parameterKey;
    }

    /**
     * @return the instanceKeyId
     */
    public Long getInstanceKeyId() {
        return instanceKeyId;
    }

    /**
     * @param instanceKeyId the instanceKeyId to set
     */
    public void setInstanceKeyId(Long instanceKeyId) {
        this.instanceKeyId = instanceKeyId;
    }

    /**
     * This is null until set explicitly; the constructor only fills in instanceKeyId.
     */
    public InstanceKey getInstanceKey() {
        return instanceKey;
    }

    public void setInstanceKey(InstanceKey instanceKey) {
        this.instanceKey = instanceKey;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Shows the stored instanceKeyId, not the attached instanceKey.
        return "FormulaParameter [id=" + id + ", name=" + name + ", parameterKey=" + parameterKey + ", instanceKeyId=" + instanceKeyId + "]";
    }
}
