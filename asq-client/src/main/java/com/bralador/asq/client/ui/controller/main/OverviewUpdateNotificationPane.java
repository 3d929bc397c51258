/*
 * Renders an update-available notification inside a group pane. initialize blanks the labels and
 * disables the link; fillDetails sets a fixed caption and a localized message per notification
 * type, and enables the link only for types 2 to 7. Clicking the link first removes the
 * notification from its group and then asks the OverviewController to sync the data kind matching
 * the type.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class OverviewUpdateNotificationPane extends AbstractOverviewNotificationControl {

	// Form fields:

	@FXML
	private Label lblText;

	@FXML
	private Label lblCaption;

	@FXML
	private Hyperlink link;

	@FXML
	private ImageView imgView;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);

		lblText.setText("");
		lblCaption.setText("");
		// The link starts disabled and only fillDetails enables it, for types 2 to 7.
		link.setDisable(true);
	}

	@Override
	protected void fillDetails() {
		if (notification != null) {
			lblCaption.setText(resourceBundle.getString("OverviewUpdateNotificationPane.caption.text"));
			lblText.setText(notification.getNotificationText()); // default
			switch (notification.getNotificationType()) {
			case 2:
				lblText.setText(resourceBundle.getString("OverviewUpdateNotificationPane.updatesUserInterfaceFound.text"));
				link.setDisable(false);
				break;
			case 3:
				lblText.setText(resourceBundle.getString("OverviewUpdateNotificationPane.updatesBusinessDataFound.text"));
				link.setDisable(false);
				break;
			case 4:
				lblText.setText(resourceBundle.getString("OverviewUpdateNotificationPane.updatesPriceListFound.text"));
				link.setDisable(false);
				break;
			case 5:
				lblText.setText(resourceBundle.getString("OverviewUpdateNotificationPane.updatesBinaryDataFound.text"));
				link.setDisable(false);
				break;
			case 6:
				lblText.setText(resourceBundle.getString("OverviewUpdateNotificationPane.updatesDealerPriceListFound.text"));
				link.setDisable(false);
				break;
			case 7:
				lblText.setText(resourceBundle.getString("OverviewUpdateNotificationPane.updatesCustomNotificationListFound.text"));
				link.setDisable(false);
				break;
			// Unknown types, including type 1, get an empty message and do not enable the link.
			default:
				lblText.setText("");
				break;
			}
		} else {
			lblText.setText("");
			lblCaption.setText("");
			link.setDisable(true);
		}
	}

	@FXML
	protected void handleHyperLinkClick(MouseEvent event) {
		log.debug("handleHyperLinkClick clicked");
		// remove this notification from its group
		parentPane.removeNotification(notification);
		// map the notification type to the publish type to sync
		String publishType;
		// Removal happens before the mapping, so a notification with an unmapped type is still
		// removed and marked inactive but triggers no sync. For example, type 4 maps to PRICE_LIST
		// and type 7 to CUSTOM_NOTIFICATIONS.
		switch (notification.getNotificationType()) {
		case 2:
			publishType = "USER_INTERFACE";
			break;
		case 3:
			publishType = "BUSINESS_DATA";
			break;
		case 4:
			publishType = "PRICE_LIST";
			break;
		case 5:
			publishType = "BINARY_DATA";
			break;
		case 6:
			publishType = "DEALER_PRICE_LIST";
			break;
		case 7:
			publishType = "CUSTOM_NOTIFICATIONS";
			break;
		default:
			return;
		}
		log.debug("publishType = {}", publishType);
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		// The sync is routed through the overview controller held by ApplicationService rather
		// than through the parent group pane.
		OverviewController parentController = applicationService.getOverviewController();
		parentController.sync(publishType);
	}

	@Override
	protected String getSceneFile() {
		return "fxml/main/overviewUpdateNotification.fxml";
	}

}
