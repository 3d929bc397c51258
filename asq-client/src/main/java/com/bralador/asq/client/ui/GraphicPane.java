/*
 * Functional contract that exposes one JavaFX Pane, which a lambda can supply.
 */
package com.bralador.asq.client.ui;

import javafx.scene.layout.Pane;

@FunctionalInterface
public interface GraphicPane
{
    Pane getPane();
}
