/*
 * Table cell for a price action column that shows one edit button on each non-empty row; clicking
 * it opens the price action dialog over the main stage for that row's Price.
 */
package com.bralador.asq.client.ui.controller.price;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.database.entities.Price;

import javafx.scene.control.Button;
import javafx.scene.control.TableCell;

public class PriceActionCell extends TableCell<Price, Void> {

	private Button btnEdit;

	public PriceActionCell(Button btnEdit) {
		this.btnEdit = btnEdit;
		this.btnEdit.setOnAction(event -> {
			ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
			// The row is looked up by getIndex() at click time, because JavaFX reuses cells for
			// different rows, so an index taken earlier could open the wrong price.
			Price price = getTableView().getItems().get(getIndex());

			AsqDialogBuilder.createPriceActionDialog(applicationService.getMainSceneController().getStage(), price)
					.show();
		});
	}

	@Override
	public void updateItem(Void item, boolean empty) {
		super.updateItem(item, empty);
		if (empty) {
			setGraphic(null);
		} else {
			setGraphic(btnEdit);
		}
	}
}
