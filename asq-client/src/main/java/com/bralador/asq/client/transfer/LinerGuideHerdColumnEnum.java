/*
 * Fixed column layout of the herd measurement sheet. Each constant after the first takes the index
 * of the one before it plus one, giving zero-based indexes 0 to 4, and each carries a resource
 * bundle key for its header title or null.
 */
package com.bralador.asq.client.transfer;

/**
 * Enumeration for columns of excel layout in herd measurements export.
 *
 */
public enum LinerGuideHerdColumnEnum {

    NUMBER_OF_MEASUREMENT(0, "LinerGuideHerdColumnEnum.excel.column.numberOfMeasurement"),
    LENGTH(NUMBER_OF_MEASUREMENT, "LinerGuideHerdColumnEnum.excel.column.length"),
    WITDH(LENGTH, "LinerGuideHerdColumnEnum.excel.column.width"),
    /**
     * The null keys belong to columns that callers address only by index, never by localized
     * title.
     */
    SPACER(WITDH, null),
    INSTRUCTION(SPACER, null);

    private final int index;

    private final String name;

    private LinerGuideHerdColumnEnum(final int index, final String name) {
        this.index = index;
        this.name = name;
    }

    private LinerGuideHerdColumnEnum(final LinerGuideHerdColumnEnum preceding, final String name) {
        this.index = preceding.getIndex() + 1;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

}
