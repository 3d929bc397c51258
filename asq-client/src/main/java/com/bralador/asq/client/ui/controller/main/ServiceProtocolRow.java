/*
 * Contract for a service protocol row, which is bound to one visit task, takes a done flag through
 * checkDone and exposes its style classes.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.ui.GraphicNode;

import javafx.collections.ObservableList;

/**
 * Represents service task row.
 * 
 */
public interface ServiceProtocolRow extends GraphicNode {
    void checkDone(boolean checked);

    VisitTaskModel getVisitTask();

    void setVisitTask(VisitTaskModel visitTask);

    ObservableList<String> getStyleClass();
}
