/*
 * StackPane whose setTooltip installs a standard JavaFX Tooltip on the pane itself.
 */
package com.bralador.asq.client.ui.component;

import javafx.scene.control.Tooltip;
import javafx.scene.layout.StackPane;

public class AsqTooltipPane extends StackPane {
    public void setTooltip(final Tooltip tooltip) {
        Tooltip.install(this, tooltip);
    }
}
