/*
 * Form contract for editing one object of type T: implementers hold the object, the owning
 * ContainerControl and the Stage, each with a getter and setter, and receive a button pane.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ui.AsqForm;
import com.bralador.asq.client.ui.Refreshable;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AsqButtonPane;

import javafx.stage.Stage;

public interface ContainerEditControl<T> extends Refreshable, AsqForm, WeakContainer {

    T getObject();

    void setObject(T obj);

    ContainerControl<T> getContainerControl();
    
    void setContainerControl(ContainerControl<T> containerControl);

    void setStage(Stage stage);

    Stage getStage();

    void setButtonPane(AsqButtonPane buttonPane);
    
}
