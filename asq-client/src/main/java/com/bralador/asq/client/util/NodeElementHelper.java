package com.bralador.asq.client.util;

import java.util.List;

import javafx.scene.Node;

public class NodeElementHelper {

    private NodeElementHelper(){}

    public static void initCurrentNodeVisible(List<Node> parentPaneElements, Node previewElement,
            Node currentElement, boolean visible) {
        // Adds only when absent and removes only when present, so repeated calls with the same
        // arguments change nothing.
        if (!visible && parentPaneElements.contains(currentElement)) {
            parentPaneElements.remove(currentElement);
        } else if (visible && !parentPaneElements.contains(currentElement)) {
            if (previewElement != null) {
                // count index for current element according: preview element
                int indexAmendmentDate = parentPaneElements.indexOf(previewElement) + 1;
                parentPaneElements.add(indexAmendmentDate, currentElement);
            } else {
                parentPaneElements.add(currentElement);
            }
        }
    }
}
