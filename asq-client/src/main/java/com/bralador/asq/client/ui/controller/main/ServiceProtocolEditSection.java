/*
 * Holds the notes text area shown after a visit's task rows. It loads its layout from FXML in the
 * constructor, shows the visit's notes when a visit is set, and writes the edited text back to
 * that visit when asked.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.ui.UiInitializer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.layout.StackPane;

/**
 * The Service Protocol's edit section.
 * 
 */
public class ServiceProtocolEditSection extends StackPane {
    private final BooleanProperty readOnly = new SimpleBooleanProperty(this, "readOnly", false);

    private VisitModel visit;

    @FXML
    private TextArea txtNotes;

    public ServiceProtocolEditSection(boolean readOnly) {
        this.readOnly.setValue(readOnly);
        // txtNotes is injected by this load, so it must come before any setVisit call.
        loadFxml();
    }

    private void loadFxml() {
        UiInitializer.loadFxmlResource(this, "fxml/main/serviceProtocolEditSection.fxml");
    }

    public VisitModel getVisit() {
        return visit;
    }

    public void setVisit(VisitModel visit) {
        this.visit = visit;
        fillDetails();
    }

    private void fillDetails() {
        // The binding keeps the notes area disabled while readOnly is true and follows later
        // setReadOnly calls.
        txtNotes.disableProperty().bind(readOnly);
        if (visit != null) {
            txtNotes.setText(visit.getNotes());
        } else {
            txtNotes.setText("");
        }
    }

    public Node getNode() {
        return this;
    }

    public BooleanProperty readOnlyProperty() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly.setValue(readOnly);
    }

    public Boolean isReadOnly() {
        return readOnly.getValue();
    }

    public void updateVisitWithData() {
        // Needs a visit from setVisit; the current text overwrites the visit's notes.
        visit.setNotes(txtNotes.getText());
    }
}
