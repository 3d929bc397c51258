/*
 * Resizable, transparent-style dialog that holds one Price, with its layout from
 * priceActionDialog.fxml, and exposes that price through getPrice.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.database.entities.Price;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class PriceActionDialog extends AbstractDialog {

    private final Price price;

    public PriceActionDialog(Stage owner, Price price) {
        super(owner);
        this.price = price;
        setResizable(true);
    }

    @Override
    protected String getSceneFile() {
        return "fxml/main/priceActionDialog.fxml";
    }

    @Override
    protected final StageStyle getDialogStyle() {
        return StageStyle.TRANSPARENT;
    }

    public Price getPrice() {
        return price;
    }
}
