/*
 * Holds the id and the default-contract-type flag for support contract types, on top of the
 * translation key and name fallback inherited from AbstractTranslatableEntity.
 */
package com.bralador.asq.database.entities;

public abstract class AbstractSupportContractType extends AbstractTranslatableEntity {

    private static final long serialVersionUID = -4714594482966033016L;

    protected Long id;
    protected Boolean defaultContractType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getDefaultContractType() {
        return defaultContractType;
    }

    public void setDefaultContractType(Boolean defaultContractType) {
        this.defaultContractType = defaultContractType;
    }

}
