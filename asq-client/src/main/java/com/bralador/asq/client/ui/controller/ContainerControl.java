/*
 * Bundles initialization, refresh, editing, workspace sizing and weak-reference disposal contracts
 * with removal and access to a button pane.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ui.Editable;
import com.bralador.asq.client.ui.Refreshable;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AsqButtonPane;

import javafx.fxml.Initializable;

public interface ContainerControl<T> extends Initializable, Refreshable, Editable, WorkspaceControl, WeakContainer {

    void remove();
    
    AsqButtonPane getButtonPane();
}
