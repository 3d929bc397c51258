package com.bralador.asq.client.ui;

import java.util.function.Function;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Specific action handler to include selection model index value into event
 * handling.
 */
public class IndexActionEventHandler implements EventHandler<ActionEvent>
{
    /**
     * Fixed when the handler is created, so every event passes this same index, whatever fired it.
     */
    private final int index;
    private final Function<Integer, Void> indexAction;

    /**
     * Creates a new instance of this class.
     *
     * @param index the index of the selected element
     * @param indexAction The action to execute
     */
    public IndexActionEventHandler(int index, Function<Integer, Void> indexAction)
    {
        this.index = index;
        this.indexAction = indexAction;
    }

    @Override
    public void handle(ActionEvent t)
    {
        // The function's return value is ignored. It exists only for the Void result.
        indexAction.apply(index);
    }
}
