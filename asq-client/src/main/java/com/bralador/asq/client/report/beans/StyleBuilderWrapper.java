/*
 * Extends the DynamicReports `StyleBuilder` with a bold flag and renders the wrapped style as an
 * opening `<style>` markup tag for styled text. For example, a foreground colour of (255, 128, 0)
 * with bold set yields `<style forecolor='#FF8000' isBold='true'>`.
 */
package com.bralador.asq.client.report.beans;

import java.awt.Color;

import net.sf.dynamicreports.report.base.style.DRStyle;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;

public class StyleBuilderWrapper extends StyleBuilder {

    private static final long serialVersionUID = -4588543800577437372L;
    /**
     * Fixed at construction; the one-argument constructor leaves it false.
     */
    private final boolean bold;

    public StyleBuilderWrapper(DRStyle style) {
        super(style);
        this.bold = false;
    }

    public StyleBuilderWrapper(DRStyle style, boolean bold) {
        //Use the parent's constructor
        super(style);
        this.bold = bold;
    }

    public String toStyleTag() {
        // Only the opening tag is built, so the caller supplies the text and the closing tag.
        StringBuilder sb = new StringBuilder();
        sb.append("<style");

        DRStyle style = getStyle();

        Color foregroundColor = style.getForegroundColor();
        if (foregroundColor != null) {
            // Each channel is written as two uppercase hex digits; the alpha channel is ignored.
            String colorCode = String.format("#%02X%02X%02X",
                foregroundColor.getRed(),
                foregroundColor.getGreen(),
                foregroundColor.getBlue());

            sb.append(" forecolor='" + colorCode + "'");
        }

        if (bold) {
            sb.append(" isBold='true'");
        }

        sb.append(">");
        return sb.toString();
    }
}
