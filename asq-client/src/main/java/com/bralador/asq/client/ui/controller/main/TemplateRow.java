/*
 * Displays one template as a clickable row inside a TemplateSection, showing its name,
 * description, comments and a country-template marker. Whether a row is selected is stored only in
 * its inline background style: select asks the parent section to reset every row and then applies
 * the highlighted style, while a second click on a selected row restores its stripe style. The
 * edit button appears only on a selected row whose editable flag is set, and opens an edit dialog
 * that reports back by firing ON_EDIT_TEMPLATE on the parent section.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.TemplateModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.util.WeakAdapter;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * A single UI element representing a complete row in the TemplateSection.
 */
@Slf4j
public class TemplateRow extends AbstractComponent implements WeakContainer {

    private final transient TemplateSection parent;
    /**
     * Background style given by the section for the unselected state, kept so resetStyle can
     * restore the row's stripe colour.
     */
    private final transient String rowStyle;
    private boolean editable;
    private TemplateModel template;
    private transient WeakAdapter weak;

    @FXML
    private Text txtTemplateName;
    @FXML
    private Text txtTemplateDescription;
    @FXML
    private Text txtTemplateComments;
    @FXML
    private Button btnEdit;
    @FXML
    private CheckBox chkCountryTemplate;

    /**
     * Creates a template row.
     * @param style the row style, when not selected
     */
    public TemplateRow(final TemplateSection parent, final String style) {
        super();
        this.parent = parent;
        this.rowStyle = style;
        // The row starts with its unselected stripe style.
        setStyle(style);
    }

    @Override
    public void initialize(final URL url, final ResourceBundle rb) {
        super.initialize(url, rb);
        this.txtTemplateName.setText("");
        this.txtTemplateDescription.setText("");
        this.txtTemplateComments.setText("");
        // The checkbox only mirrors the template flag, so it is disabled to stop toggling; the
        // edit button stays hidden until the row is selected.
        this.chkCountryTemplate.setDisable(true);
        this.btnEdit.setVisible(false);
    }

    @Override
    public String getSceneFile() {
        return "fxml/main/templateRow.fxml";
    }

    @Override
    public void disposeReferences() {
        if (weak != null) {
            weak.dispose();
        }
    }

    public TemplateModel getTemplate() {
        return template;
    }

    public void setTemplate(final TemplateModel template) {
        this.template = template;
        fillDetails();
    }

    /**
     * Fill in the details.
     */
    public void fillDetails() {
        // A null template leaves the texts cleared by initialize in place.
        if (template != null) {
            txtTemplateName.setText(template.getTemplateName());
            txtTemplateDescription.setText(template.getTemplateDescription());
            txtTemplateComments.setText(template.getTemplateComments());
            chkCountryTemplate.setSelected(template.isCountryTemplate());
            // The marker is shown only for country templates, so other rows display no unchecked
            // box.
            chkCountryTemplate.setVisible(template.isCountryTemplate());
        }
    }

    /**
     * Restores the unselected style of the row.
     */
    protected void resetStyle() {
        setStyle(rowStyle);
        // label style
        txtTemplateName.setStyle("-fx-fill: #545A63;");
        txtTemplateDescription.setStyle("-fx-fill: #545A63;");
        txtTemplateComments.setStyle("-fx-fill: #545A63;");
        btnEdit.setVisible(false);
    }

    @FXML
    protected void handleBtnEditClick(final MouseEvent event) {
        // This handler is passed to the dialog builder; when it runs it fires ON_EDIT_TEMPLATE on
        // the parent section, reaching the handler set through setOnEditTemplate.
        final EventHandler<Event> handler = (evt) -> Event.fireEvent(parent,
            new Event(TemplateSection.ON_EDIT_TEMPLATE));

        final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

        // opens the edit template dialog; the handler fires ON_EDIT_TEMPLATE on the parent section
        AsqDialogBuilder
            .createEditTemplateDialog(applicationService.getMainSceneController().getStage(), template.getEntity(),
                                      handler)
            .show();
    }

    /**
     * Handles the selection of a row.
     * @param mouseEvent the mouse click on the row
     */
    @FXML
    protected void handleMouseClick(final MouseEvent mouseEvent) {
        log.debug("handleMouseClick({})", mouseEvent);

        // A click on a highlighted row deselects it; a click on any other row selects it.
        if ("-fx-background-color: linear-gradient(to bottom, #00a6ff, #0091FF);".equals(getStyle())) {
            resetStyle();
        } else {
            select();
        }
    }

    public final boolean isSelected() {
        return "-fx-background-color: linear-gradient(to bottom, #00a6ff, #0091FF);".equals(this.getStyle());
    }

    public final void select() {
        // Resetting every row first, this one included, keeps at most one row in the section
        // carrying the highlighted style.
        parent.resetSelectedTemplateRow();

        // select row style
        this.setStyle("-fx-background-color: linear-gradient(to bottom, #00a6ff, #0091FF);");

        // label style
        txtTemplateName.setStyle("-fx-fill: #fff;");
        txtTemplateDescription.setStyle("-fx-fill: #fff;");
        txtTemplateComments.setStyle("-fx-fill: #fff;");
        // The edit button shows only when the section granted editing to this row.
        btnEdit.setVisible(editable);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(final boolean editable) {
        this.editable = editable;
    }
}
