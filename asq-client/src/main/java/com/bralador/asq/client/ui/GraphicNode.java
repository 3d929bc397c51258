/*
 * Functional contract that exposes one JavaFX Node, which a lambda can supply.
 */
package com.bralador.asq.client.ui;

import javafx.scene.Node;

@FunctionalInterface
public interface GraphicNode
{
    Node getNode();
}
