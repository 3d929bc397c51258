/*
 * Shows or hides a node by adding it to or removing it from its parent's child list. A shown node
 * is reinserted right after a given sibling so its position is kept.
 */
package com.bralador.asq.client.util;

import java.util.List;

import javafx.scene.Node;

public class NodeElementHelper {

    private NodeElementHelper(){}

    public static void initCurrentNodeVisible(List<Node> parentPaneElements, Node previousElement,
            Node currentElement, boolean visible) {
        // Nothing changes when the node is already in the requested state, so repeated calls with
        // the same flag have no effect.
        if (!visible && parentPaneElements.contains(currentElement)) {
            parentPaneElements.remove(currentElement);
        } else if (visible && !parentPaneElements.contains(currentElement)) {
            if (previousElement != null) {
                // count index for current element according: previous element
                int currentElementIndex = parentPaneElements.indexOf(previousElement) + 1;
                parentPaneElements.add(currentElementIndex, currentElement);
            } else {
                parentPaneElements.add(currentElement);
            }
        }
    }
}
