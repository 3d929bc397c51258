/*
 * Value pair linking a detergent id to a component id. Equality and hashing cover both ids, so
 * duplicate pairs collapse in sets and maps.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

public class DetergentComponentCompatibility implements Serializable {

    private static final long serialVersionUID = -6378671952651083256L;

    private Long              detergentId;
    private Long              componentId;

    public DetergentComponentCompatibility() {
    }

    public DetergentComponentCompatibility(Long detergentId, Long componentId) {
        this.detergentId = detergentId;
        this.componentId = componentId;
    }

    public Long getDetergentId() {
        return detergentId;
    }

    public void setDetergentId(Long detergentId) {
        this.detergentId = detergentId;
    }

    public Long getComponentId() {
        return componentId;
    }

    public void setComponentId(Long componentId) {
        this.componentId = componentId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof, unlike the getClass checks in the other entities, so a subclass instance can
        // equal a plain pair with the same ids; null fails this test.
        if (!(o instanceof DetergentComponentCompatibility)) {
            return false;
        }
        DetergentComponentCompatibility that = (DetergentComponentCompatibility) o;
        return Objects.equals(detergentId, that.detergentId) && Objects.equals(componentId, that.componentId);
    }

    @Override
    public int hashCode() {
        // Objects.hash gives 31 * (31 + detergentId hash) + componentId hash. For ids 2 and 3 that
        // is 31 * 33 + 3 = 1026, and for two nulls it is 961.
        return Objects.hash(detergentId, componentId);
    }

    @Override
    public String toString() {
        return "DetergentComponentCompatibility{" + "detergentId=" + detergentId + ", componentId=" + componentId + '}';
    }
}
