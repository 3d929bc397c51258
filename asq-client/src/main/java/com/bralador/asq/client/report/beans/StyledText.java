/*
 * Immutable pair of a text and its style, both fixed in the constructor. Neither is checked, so
 * either may be null.
 */
package com.bralador.asq.client.report.beans;

/**
 * A piece of report text with the style it is printed in. A null style prints the text plain.
 */
public class StyledText {

    private final String text;
    private final StyleBuilderWrapper style;

    public StyledText(String text, StyleBuilderWrapper style) {
        this.text = text;
        this.style = style;
    }

    public String getText() {
        return text;
    }

    public StyleBuilderWrapper getStyle() {
        return style;
    }
}
