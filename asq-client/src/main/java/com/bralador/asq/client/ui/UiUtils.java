package com.bralador.asq.client.ui;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;

/**
 * Useful functions for ui.
 *
 */
public final class UiUtils {

    private UiUtils() {
        // Utility class
    }

    /**
     * Assigns only one change listener to an observable value.
     *
     * @param listenedValue
     *            change listener will be assigned to this value
     * @param listener
     *            change listener to assign
     */
    public static void assignChangeListener(final ObservableValue listenedValue, final ChangeListener<?> listener) {
        // Removing first keeps repeated calls from stacking duplicates, so the listener stays
        // registered once. Removing a listener that was never added has no effect.
        listenedValue.removeListener(listener);
        listenedValue.addListener(listener);
    }

    /**
     * Replace placeholder when there are no records available for table.
     *
     * @param tableView
     *            table view containing records
     * @param text
     *            text to display when no rows are available for table
     * @param <T>
     *            any type
     */
    public static <T> void setNoContentText(final TableView<T> tableView, final String text) {
        // Pane does not lay out its children, so the label stays at the pane's top-left corner
        // rather than being centered.
        final Pane placeholderPane = new Pane();
        placeholderPane.getChildren().add(new Label(text));
        tableView.setPlaceholder(placeholderPane);
    }
}
