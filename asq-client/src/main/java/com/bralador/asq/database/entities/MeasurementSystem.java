/*
 * Represents a measurement system by its id plus the translation key and name inherited from
 * AbstractTranslatableEntity.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * Entity class represents a measurement system.
 */
public class MeasurementSystem extends AbstractTranslatableEntity implements Serializable {

    private static final long serialVersionUID = -1094875100759647415L;

    private Long measurementSystemId;

    public MeasurementSystem() {
    }

    public MeasurementSystem(Long measurementSystemId, Long translationKeyId) {
        this.measurementSystemId = measurementSystemId;
        // Writes the inherited translationKeyId field directly rather than through a setter.
        this.translationKeyId = translationKeyId;
    }

    public Long getMeasurementSystemId() {
        return measurementSystemId;
    }

    public void setMeasurementSystemId(Long measurementSystemId) {
        this.measurementSystemId = measurementSystemId;
    }

    @Override
    public int hashCode() {
        // Constant, so it agrees with equals for any id and stays valid if measurementSystemId
        // changes, though every instance then shares one hash bucket.
        return 3;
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
        final MeasurementSystem other = (MeasurementSystem) obj;
        // Two instances with null ids are equal; the getClass check keeps a subclass instance from
        // equalling this class.
        return Objects.equals(this.measurementSystemId, other.measurementSystemId);
    }

    @Override
    public String toString() {
        // Upper-cases the name using the default locale; without a name the inherited toString is
        // used.
        if(getName() != null) {
            return getName().toUpperCase();
        }
        return super.toString();

    }

}
