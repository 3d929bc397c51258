/*
 * Maps each liner-guide parameter kind to a fixed integer code that can be compared against raw
 * codes.
 */
package com.bralador.asq.liner.guide.enumeration;

public enum LinerGuideParameterTypeEnum {
    HERD_PARAMETER(1),
    HERD_PARAMETER_INPUT(2),
    LINER_OPTION(3),
    LINER_OPTION_SCORE(4),
    HERD_PARAMETER_SCORE(5),
    PROMOTION_FACTOR_SCORE(6);

    private final Integer type;

    LinerGuideParameterTypeEnum(final Integer type) {
        this.type = type;
    }

    /**
     * Null yields false rather than an exception; otherwise it compares by value, e.g. 3 matches
     * LINER_OPTION.
     */
    public boolean equalsType(Integer other) {
        return other == null ? false : this.type.equals(other);
    }

    public Integer getType() { return this.type; }
}
