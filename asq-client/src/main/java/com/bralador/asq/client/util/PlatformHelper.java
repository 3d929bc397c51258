/*
 * Runs work on the JavaFX application thread and tears down pane hierarchies. run executes a task
 * at once when already on that thread and otherwise queues it with Platform.runLater.
 * deepClearChildren walks panes recursively, releasing the resources of nodes that support it
 * before clearing each child list.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.ui.DisposableContainer;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.utils.CollectionUtils;

import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

public final class PlatformHelper {

    private PlatformHelper() {
    }

    /**
     * Run given treatment in JavaFX Platform thread
     * @param treatment the treatment to perform
     */
    public static void run(final Runnable treatment) {
        run(treatment, false);
    }

    public static void run(final Runnable treatment, final boolean forceNewThread) {
        if (treatment == null) {
            // Rejected here, so a null task fails on the caller's thread instead of later inside
            // the FX event queue.
            throw new IllegalArgumentException("The treatment to perform can not be null");
        }
        // forceNewThread defers the task with runLater even on the FX thread, so it runs after the
        // current event finishes; otherwise a call from the FX thread runs synchronously before
        // run returns.
        if (forceNewThread || !Platform.isFxApplicationThread()) {
            Platform.runLater(treatment);
        } else {
            treatment.run();
        }
    }

    /**
     * Clears Pane children deeply. Disposes DisposableContainers.
     */
    public static void deepClearChildren(Pane container, final Object... exclusions) {

        // Exclusions are matched by equals, and the recursive call passes none, so they apply only
        // to the direct children of the top pane.
        List<Object> notClearObjects = Arrays.asList(exclusions);

        if (CollectionUtils.isEmpty(container.getChildren())) {
            return;
        }

        for (Node node : container.getChildren()) {
            if (!notClearObjects.contains(node)) {
                // A node that is both a WeakContainer and a DisposableContainer gets
                // disposeReferences and then dispose, and a Pane is afterwards cleared
                // recursively.
                if (node instanceof WeakContainer) {
                    ((WeakContainer)node).disposeReferences();
                }
                if (node instanceof DisposableContainer) {
                    ((DisposableContainer)node).dispose();
                }
                if (node instanceof Pane) {
                    deepClearChildren((Pane)node);
                }

                node = null;
            }
        }
        // Removes all children, including excluded ones; an exclusion only skips disposal and
        // recursion.
        container.getChildren().clear();

    }
}
