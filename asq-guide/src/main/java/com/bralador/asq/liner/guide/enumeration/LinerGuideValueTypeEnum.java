/*
 * Maps each liner-guide value kind to a fixed integer code, comparable to raw codes through a
 * null-tolerant check.
 */
package com.bralador.asq.liner.guide.enumeration;

public enum LinerGuideValueTypeEnum {
    INTEGER(1),
    TIMESTAMP(2),
    BOOLEAN(3),
    DECIMAL(4);

    private final Integer type;

    LinerGuideValueTypeEnum(final Integer type) {
        this.type = type;
    }

    /**
     * Null yields false; e.g. 4 matches DECIMAL.
     */
    public boolean equalsType(Integer other) {
        return other == null ? false : this.type.equals(other);
    }

    public Integer getType(){
        return this.type;
    }
}
