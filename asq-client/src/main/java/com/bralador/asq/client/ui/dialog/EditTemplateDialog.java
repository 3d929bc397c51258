/*
 * Opens a resizable, transparent-style dialog for editing a Template, with its layout from
 * editTemplate.fxml and its size from UiConst. The first constructor builds a new template from a
 * quotation, using two localized labels from the resource bundle, and takes the technician flag
 * from the caller. The second edits an existing template, leaves the quotation null and reads the
 * flag from the template. In both cases the given handler runs when the window is hidden.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.TemplateBuilder;
import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.client.ui.UiConst;
import com.bralador.asq.database.entities.Template;

import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import lombok.Getter;

public class EditTemplateDialog extends AbstractDialog {

    @Getter
    private final QuotationModel quotation;

    @Getter
    private final boolean technician;

    @Getter
    private final Template template;

    public EditTemplateDialog(Stage owner, QuotationModel quotation, boolean technician, ResourceBundle resourceBundle, EventHandler<WindowEvent> handler) {
        super(owner);
        this.quotation = quotation;
        this.technician = technician;
        // Both bundle keys must exist, or ResourceBundle.getString throws MissingResourceException
        // before the dialog is set up.
        this.template = TemplateBuilder.newTemplate(resourceBundle.getString("quotation.label.system"), resourceBundle.getString("quotation.label.milkingPoints")).withQuotation(quotation).build();
        setOnHidden(handler);
        setResizable(true);
    }

    public EditTemplateDialog(Stage owner, Template template, EventHandler<WindowEvent> handler) {
        super(owner);
        this.quotation = null;
        // Taken from the template, so the flag always agrees with the template being edited.
        this.technician = template.isTechnicianTemplate();
        this.template = template;
        setOnHidden(handler);
        setResizable(true);
    }

    @Override
    protected String getSceneFile() {
        return "fxml/main/editTemplate.fxml";
    }

    @Override
    protected final Double getDialogWidth() {
        return UiConst.EDIT_TEMPLATE_DIALOG_WIDTH;
    }

    @Override
    protected final Double getDialogHeight() {
        return UiConst.EDIT_TEMPLATE_DIALOG_HEIGHT;
    }

    @Override
    protected final StageStyle getDialogStyle() {
        return StageStyle.TRANSPARENT;
    }

}
