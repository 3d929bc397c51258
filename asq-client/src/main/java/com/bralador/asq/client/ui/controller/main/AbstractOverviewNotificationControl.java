/*
 * Base class for notification tiles that load their own FXML layout, picked by the subclass
 * through getSceneFile, with the tile itself as both root and controller. A tile keeps the
 * notification it shows and the group pane that holds it. Setting the notification makes the
 * subclass fill in the details, and a click on close asks the parent pane to remove that
 * notification.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.ui.AsqFxmlLoader;
import com.bralador.asq.client.ui.AsqUiException;
import com.bralador.asq.database.entities.Notification;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractOverviewNotificationControl extends StackPane implements Initializable, OverviewNotificationControl {
	protected ResourceBundle resourceBundle;
	protected Notification notification;
	protected OverviewNotificationGroupPane parentPane;

	public AbstractOverviewNotificationControl() {
		// getSceneFile is called from this constructor, before subclass field initializers run, so
		// implementations must not rely on instance fields.
		FXMLLoader fxmlLoader = new AsqFxmlLoader( getSceneFile(),
				ResourceBundleHelper.getInstance().obtainSystemBundle());
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);

		try {
			fxmlLoader.load();
		} catch (IOException exception) {
			throw new AsqUiException(exception);
		}
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		log.debug("initialize " + getClass().getSimpleName());
		this.resourceBundle = rb;
	}

	@FXML
	protected void handleCloseClick(MouseEvent event) {
		log.debug("handleCloseClick clicked");
		// setParentPane must have been called before the tile can be closed.
		parentPane.removeNotification(notification);
	}

	@Override
	public Notification getNotification() {
		return notification;
	}

	@Override
	public void setNotification(Notification notification) {
		this.notification = notification;
		fillDetails();
	}

	protected abstract String getSceneFile();
	protected abstract void fillDetails();

	@Override
	public OverviewNotificationGroupPane getParentPane() {
		return parentPane;
	}
	@Override
	public void setParentPane(OverviewNotificationGroupPane parentPane) {
		this.parentPane = parentPane;
	}

}
