/*
 * Lists templates as alternately striped TemplateRow children and lets outside code listen for
 * template edits and read the selected template. setTemplates or refreshTemplates builds one row
 * per template, deciding per template whether its edit button may appear, and the rows call back
 * into the section to clear the previous selection. The onEditTemplate property installs its
 * handler for ON_EDIT_TEMPLATE events, which rows fire on the section after an edit dialog. The
 * editable property is created in initialize, so that must run before templates are set or the
 * editable flag is read or written.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.TemplateModel;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.database.entities.Template;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

/**
 * Represents the template section in the MainWindow.
 */
public class TemplateSection extends AbstractComponent {

    /** Defines the event type fired on edit template. */
    public static final EventType<Event> ON_EDIT_TEMPLATE = new EventType<>(Event.ANY, "ON_EDIT_TEMPLATE");

    /**
     * Fixed width applied to the status pane as preferred, minimum and maximum size, so it neither
     * grows nor shrinks.
     */
    private static final double LARGE_WIDTH = 840;

    protected final ObjectProperty<EventHandler<Event>> onEditTemplate = new ObjectPropertyBase<EventHandler<Event>>() {
        @Override
        protected void invalidated() {
            // Runs whenever the handler changes, registering it on this node for ON_EDIT_TEMPLATE;
            // setting null removes the registration.
            setEventHandler(ON_EDIT_TEMPLATE, get());
        }

        @Override
        public Object getBean() {
            return TemplateSection.this;
        }

        @Override
        public String getName() {
            return "onEditTemplate";
        }
    };

    /**
     * Style for the next row to be added; updateRowStyle flips it after each row, and the value
     * carries over between fills, so a refresh continues the alternation where the last fill
     * stopped.
     */
    private transient String currentRowStyle = "-fx-background-color: #F6F7F8;";
    private SimpleBooleanProperty editable;

    @FXML
    private VBox vbTemplates;
    @FXML
    private VBox vbox;
    @FXML
    private GridPane gridPane;
    @FXML
    private MainStatusPane statusPane;

    private List<Template> templates;

    private boolean disabledTemplate;

    @Override
    public void initialize(final URL url, final ResourceBundle rb) {
        super.initialize(url, rb);
        editable = new SimpleBooleanProperty(this, "editable", false);

        // The progress bar is shown from the start; fillDetails later removes the status pane
        // unless templates are disabled.
        statusPane.showGlobalProgressBar("SynchronizeBackgroundProgressWindow.syncLocalCountryTemplate.title");
        statusPane.setPrefWidth(LARGE_WIDTH);
        statusPane.setMinWidth(LARGE_WIDTH);
        statusPane.setMaxWidth(LARGE_WIDTH);
    }

    @Override
    public String getSceneFile() {
        return "fxml/main/templateSection.fxml";
    }

    /**
     * Sets the templates.
     * @param templates the templates
     */
    public final void setTemplates(final List<Template> templates) {
        this.templates = templates;
        fillDetails();
    }

    public VBox getVbox() {
        return this.vbox;
    }

    public GridPane getGridPane() {
        return this.gridPane;
    }

    public boolean isDisabledTemplate() {
        return disabledTemplate;
    }

    public void setDisabledTemplate(final boolean disabledTemplate) {
        this.disabledTemplate = disabledTemplate;
    }

    /**
     * Adjust the height.
     * @param height the section height
     */
    public void setSectionHeight(final double height) {
        this.setPrefHeight(height);
        this.setMinHeight(height);
        this.setMaxHeight(height);

        if (vbox != null) {
            vbox.setPrefHeight(height);
        }

        // Grid row 1 gets the section height minus 59, so a height of 400 gives 341; grids with
        // fewer than two row constraints are left unchanged.
        if (gridPane != null && gridPane.getRowConstraints().size() > 1) {
            gridPane.getRowConstraints().get(1).setPrefHeight(height - 59);
            gridPane.getRowConstraints().get(1).setMaxHeight(height - 59);
        }
    }

    /**
     * Fills in the template rows; the status pane stays only while the templates are disabled.
     */
    private void fillDetails() {
        // Disabled templates keep the grid disabled and the status pane in place; otherwise the
        // pane is removed, and later fills do not add it back.
        gridPane.setDisable(disabledTemplate);
        if (!disabledTemplate) {
            vbox.getChildren().remove(statusPane);
        }

        for (Template template : templates) {
            // only country admins can edit country templates
            final boolean isEditable =
                UserSession.getInstance().getActiveUser().isCountryAdministrator() || !template.isCountryTemplate();

            final TemplateRow row = new TemplateRow(this, currentRowStyle);
            row.setTemplate(new TemplateModel(template));
            row.setEditable(isEditable && getEditable());

            // The height is computed from the count before adding, so after n rows it equals n
            // times 38; three rows give 114.
            vbTemplates.setPrefHeight((Double.valueOf(vbTemplates.getChildren().size()) + 1.0) * 38);
            vbTemplates.getChildren().add(row);

            updateRowStyle();
        }
    }

    private void updateRowStyle() {
        currentRowStyle = currentRowStyle.equals("-fx-background-color: #ffffff;") ?
            "-fx-background-color: #F6F7F8;" : "-fx-background-color: #ffffff;";
    }

    /**
     * Resets the style of all template rows.
     */
    public final void resetSelectedTemplateRow() {
        for (final Node node : vbTemplates.getChildren()) {
            if (node instanceof TemplateRow) {
                ((TemplateRow)node).resetStyle();
            }
        }
    }

    /**
     * Refreshes the associated section templates.
     * @param updatedTemplates the updated list of templates
     */
    public final void refreshTemplates(final List<Template> updatedTemplates) {
        this.templates = updatedTemplates;
        // Old rows are removed before refilling so they are not duplicated.
        vbTemplates.getChildren().clear();
        fillDetails();
    }

    /**
     * @return the selected template
     */
    public final Template getSelectedTemplate() {
        // Returns the entity of the first highlighted row, or null when no row is selected or the
        // section is empty.
        for (final Node node : vbTemplates.getChildren()) {
            if (node instanceof TemplateRow && ((TemplateRow)node).isSelected()) {
                return ((TemplateRow)node).getTemplate().getEntity();
            }
        }
        return null;
    }

    /**
     * @return the edit template event handler property
     */
    public final ObjectProperty<EventHandler<Event>> onEditTemplateProperty() {
        return onEditTemplate;
    }

    public final EventHandler<Event> getOnEditTemplate() {
        return onEditTemplateProperty().get();
    }

    public final void setOnEditTemplate(final EventHandler<Event> value) {
        onEditTemplateProperty().set(value);
    }

    /**
     * Selects the first template row.
     */
    public final void selectFirstRow() {
        // Stops at the first TemplateRow; with no rows nothing is selected.
        for (final Node node : vbTemplates.getChildren()) {
            if (node instanceof TemplateRow) {
                ((TemplateRow)node).select();
                break;
            }
        }
    }

    /**
     * @return true, if the template section can be edited
     */
    public final boolean getEditable() {
        return editableProperty().get();
    }

    public final void setEditable(final boolean value) {
        editableProperty().set(value);
    }

    public BooleanProperty editableProperty() {
        return editable;
    }
}
