/*
 * Adds a refreshCells method that asks the table's skin to refresh its cells.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.component.skin.AsqTableViewSkin;

import javafx.scene.control.TableView;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AsqTableView<T> extends TableView<T> {

    /**
     * Refreshes the cells through the table's skin.
     */
    public void refreshCells() {
        try {
            // Without a skin there is nothing to refresh; a skin of another type throws at the
            // cast, and the exception is only logged at debug level.
            if (getSkin() != null) {
                ((AsqTableViewSkin) getSkin()).refresh();
            }
        } catch (Exception exception) {
            log.debug("Exception in refreshCells() {}", exception.getMessage());
        }
    }
}
