package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ui.AsqForm;
import com.bralador.asq.client.ui.GraphicNode;
import com.bralador.asq.client.ui.component.AsqCheckEditControl;

import java.util.Map;

/**
 * Contains the Dosage check pane GUI components and provides for manipulation
 * with the controls.
 *
 */
public interface CleaningCheckControl extends AsqForm, GraphicNode {

    /**
     * Resets dataChanged so user wouldn't receive messages for unwanted
     * changes.
     */
    void resetDataChanged();

    /**
     * Select just current item of the row.
     *
     * @param rowCount selected row
     * @param field that user want to see checked
     */
    void checkRow(int rowCount, boolean field);

    /**
     * Select all fields in the table.
     *
     * @param field that user want to see checked
     */
    void checkAll(boolean field);

    /**
     * Add empty row with unique name.
     *
     */
    default void addRow() {
        // The default always throws UnsupportedOperationException. Call it only on implementations
        // that override it to support adding rows.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Remove row and renumber other rows.
     *
     * @param index that shows index of removed row
     */
    default void removeRow(int index) {
        // The default throws as well. An overriding implementation must renumber the rows after
        // the removed index, keeping their names unique.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Map of controls assigned to rows.
     *
     * @return controls
     */
    Map<String, AsqCheckEditControl> getControls();
}
