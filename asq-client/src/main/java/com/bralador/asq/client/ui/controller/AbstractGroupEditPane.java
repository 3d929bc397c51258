/*
 * Base for a group-editing form. It keeps the edited GroupModel and the owning GroupsControl.
 * close fires an ON_CLOSE_ACTION event to whichever handler is installed through onCloseAction.
 * Height changes resize the editor pane and then ask the parent to readjust the workspace height.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.ui.Form;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractGroupEditPane extends Form implements GroupEditControl {

	protected final GroupsControl parentControl;

	protected GroupModel group;

	@FXML
	protected Text txtGroupName;
	@FXML
	protected StackPane groupEditPane;
	@FXML
	protected StackPane contentsPane;
	@FXML
	protected ImageView imgGroupWarn;
	@FXML
	protected Text txtTotal;

	/**
	 * invalidated installs the current value as this node's ON_CLOSE_ACTION handler, so close()
	 * reaches the handler that was set last.
	 */
	protected ObjectProperty<EventHandler<javafx.event.Event>> onCloseAction = new ObjectPropertyBase<EventHandler<javafx.event.Event>>() {
		@Override
		protected void invalidated() {
			setEventHandler(ON_CLOSE_ACTION, get());
		}

		@Override
		public Object getBean() {
			return AbstractGroupEditPane.this;
		}

		@Override
		public String getName() {
			return "onCloseAction";
		}
	};

	public AbstractGroupEditPane(GroupsControl parentControl, final String sceneFile) {
		// The scene file goes to the Form constructor before the parent control is stored.
		super(sceneFile);
		this.parentControl = parentControl;
	}

	@Override
	public final GroupModel getGroup() {
		return group;
	}

	@Override
	public void setGroup(GroupModel group) {
		this.group = group;
	}

	@Override
	public final void close() {
		Event.fireEvent(this, new javafx.event.Event(ON_CLOSE_ACTION));
	}

	/**
	 * Only logs the click; subclasses may override it.
	 */
	@FXML
	protected void handleMinimizeClick(MouseEvent event) {
		log.debug("handleMinimizeClick...");
	}

	@Override
	public final ObjectProperty<EventHandler<javafx.event.Event>> onCloseActionProperty() {
		return this.onCloseAction;
	}

	@Override
	public double getWorkspaceHeight() {
		log.debug("groupEditPane.getPrefHeight()={}", groupEditPane.getPrefHeight());
		return groupEditPane.getPrefHeight();
	}

	/**
	 * The parent is notified after the new preferred height is applied, so its adjustment sees the
	 * updated value.
	 */
	@Override
	public void setWorkspaceHeight(Double newHeight) {
		log.debug("groupEditPane.prefHeight {}->{}", groupEditPane.getPrefHeight(), newHeight);
		groupEditPane.setPrefHeight(newHeight);
		parentControl.adjustWorkspaceHeight();
	}
}
