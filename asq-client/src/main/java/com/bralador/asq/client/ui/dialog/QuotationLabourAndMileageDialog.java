/*
 * Resizable, transparent-style dialog for the labour and mileage of a quotation, with its layout
 * from quotationLabourAndMileageDialog.fxml. It keeps both the QuotationModel and the
 * SystemEditControl that opened it. Code behind the scene can reach both of them through the
 * getters.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.client.ui.controller.SystemEditControl;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class QuotationLabourAndMileageDialog extends AbstractDialog {

    private final QuotationModel quotation;

    /**
     * The calling control, kept so the scene's code can get back to it through getParentPane.
     */
    private final SystemEditControl parentPane;

    public QuotationLabourAndMileageDialog(Stage owner, QuotationModel quotation, SystemEditControl parentPane) {
        super(owner);
        this.quotation = quotation;
        this.parentPane = parentPane;
        setResizable(true);
    }

    @Override
    protected String getSceneFile() {
        return "fxml/quotation/quotationLabourAndMileageDialog.fxml";
    }

    @Override
    protected final StageStyle getDialogStyle() {
        return StageStyle.TRANSPARENT;
    }

    public QuotationModel getQuotation() {
        return quotation;
    }

    public SystemEditControl getParentPane() {
        return parentPane;
    }
}
