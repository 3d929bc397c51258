/*
 * Resizable, transparent-style dialog that carries no data of its own. All of its content comes
 * from the priceCustomArticlesDialog.fxml scene.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class PriceCustomArticlesDialog extends AbstractDialog {

	public PriceCustomArticlesDialog(Stage owner) {
		super(owner);
		setResizable(true);
	}

	@Override
	protected String getSceneFile() {
		return "fxml/main/priceCustomArticlesDialog.fxml";
	}

	@Override
	protected final StageStyle getDialogStyle() {
		return StageStyle.TRANSPARENT;
	}
}
