/*
 * Cell factory that gives each call a new VmsInstanceCheckboxSelectionCell, so every cell owns its
 * own listeners and state.
 */
package com.bralador.asq.client.ui.component.table.cell;

import com.bralador.asq.client.model.VmsInstanceModel;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class VmsInstanceCheckboxSelectionCellFactory implements Callback<TableColumn<VmsInstanceModel, Boolean>, TableCell<VmsInstanceModel, Boolean>> {

	@Override
	public TableCell<VmsInstanceModel, Boolean> call(TableColumn<VmsInstanceModel, Boolean> param) {
		return new VmsInstanceCheckboxSelectionCell();
	}

}
