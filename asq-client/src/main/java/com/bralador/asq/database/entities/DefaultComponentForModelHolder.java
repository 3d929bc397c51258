package com.bralador.asq.database.entities;

/**
 * Used as holder to connect the model ID to the default component for compatibility with the
 * maintenance on the machine model.
 */

public class DefaultComponentForModelHolder {

    private Long                     modelId;
    /**
     * Both fields start null and are filled through the setters.
     */
    private ComponentCompatibilityKey componentCompatibilityKey;

    public DefaultComponentForModelHolder() {
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public ComponentCompatibilityKey getComponentCompatibilityKey() {
        return componentCompatibilityKey;
    }

    public void setComponentCompatibilityKey(ComponentCompatibilityKey componentCompatibilityKey) {
        this.componentCompatibilityKey = componentCompatibilityKey;
    }

}
