/*
 * Translatable element identified by elementId; its two-argument constructor also sets the
 * inherited translationKeyId.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Element extends AbstractTranslatableEntity implements Serializable {
    private static final long serialVersionUID = 511423834120051284L;

    private Long elementId;

    public Element() {
    }

    public Element(Long elementId, Long translationKeyId) {
        this.elementId = elementId;
        this.translationKeyId = translationKeyId;
    }

    /**
     * @return the elementId
     */
    public Long getElementId() {
        return elementId;
    }

    /**
     * @param elementId the elementId to set
     */
    public void setElementId(Long elementId) {
        this.elementId = elementId;
    }

    @Override
    public String toString() {
        // Shows the name in upper case, for example "chlorine" becomes "CHLORINE". When getName
        // returns null, it falls back to the id text, for example "Element ID=7".
        if (getName() != null) {
            return getName().toUpperCase();
        }

        return "Element ID=" + getElementId();
    }
}
