/*
 * Serves as a base control wrapping a TitledPane that starts collapsed, is styled from the
 * application stylesheet and may grow to any width. Subclasses implement setObject, store the
 * value in obj for getObject, and register listeners through weak, which disposeReferences
 * releases.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.util.WeakAdapter;

import javafx.scene.control.Control;
import javafx.scene.control.TitledPane;

public abstract class AbstractTitledPane<T> extends Control implements AsqTitledPane<T>, WeakContainer {

	protected final TitledPane titledPane;

	protected T obj;

	protected boolean created;

	protected final WeakAdapter weak = new WeakAdapter();

	public AbstractTitledPane() {
		titledPane = new TitledPane();
		titledPane.setExpanded(false);
		titledPane.getStylesheets().add("/styles/bralador-asq.css");
		titledPane.getStyleClass().add("asq-titled-pane");
		titledPane.setMaxWidth(Double.MAX_VALUE);
	}

	@Override
	public abstract void setObject(final T object);
	
	@Override
	public final T getObject() {
		return obj;
	}

	@Override
	public TitledPane getTitledPane() {
		return titledPane;
	}
	
	@Override
	public void disposeReferences() {
		weak.dispose();
	}

}
