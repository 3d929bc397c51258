/*
 * Renders a plain (type 1) notification inside a group pane, using the FXML view whose path
 * getSceneFile supplies to the inherited base class. initialize blanks the labels and hides the
 * three level icons, the link and the details label, and fillDetails then reveals the pieces
 * matching the inherited notification. The link opens a details dialog on the main stage titled
 * with the level caption.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class OverviewNotificationPane extends AbstractOverviewNotificationControl {

	// Form fields:

	@FXML
	private Label lblText;

	@FXML
	private Label lblDetailsText;

	@FXML
	private Label lblCaption;

	@FXML
	private ImageView imgWarn;

	@FXML
	private ImageView imgInfo;

	@FXML
	private ImageView imgError;

	@FXML
	private Hyperlink link;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);

		lblText.setText("");
		lblCaption.setText("");
		imgWarn.setVisible(false);
		imgInfo.setVisible(false);
		imgError.setVisible(false);
		link.setVisible(false);
		lblDetailsText.setVisible(false);
	}

	@Override
	protected void fillDetails() {
		if (notification != null) {
			lblText.setText(notification.getNotificationText());
			lblText.setTooltip(new Tooltip(notification.getNotificationText()));
			// Link and details label share one rule: both appear only when the details text is
			// non-empty.
			link.setVisible(!StringUtils.isEmpty(notification.getNotificationDetails()));
			lblDetailsText.setVisible(!StringUtils.isEmpty(notification.getNotificationDetails()));
			// level: 1 = info, 2 = warning, 3 = error
			switch (notification.getNotificationLevel()) {
			case 1:
				lblCaption.setText(resourceBundle.getString("OverviewNotificationPane.info.caption"));
				imgInfo.setVisible(true);
				break;
			case 2:
				lblCaption.setText(resourceBundle.getString("OverviewNotificationPane.warn.caption"));
				imgWarn.setVisible(true);
				break;
			case 3:
				lblCaption.setText(resourceBundle.getString("OverviewNotificationPane.error.caption"));
				imgError.setVisible(true);
				break;
			// Levels other than 1 to 3 set no caption and show no icon, so level 0, for example,
			// leaves the caption label as it was.
			default:
				break;	
			}
		} else {
			lblText.setText("");
			lblCaption.setText("");
			imgWarn.setVisible(false);
			imgInfo.setVisible(false);
			imgError.setVisible(false);
		}
	}

	/**
	 * The dialog title is read from the caption label, so it reflects the level chosen in
	 * fillDetails, e.g. the warning caption for level 2.
	 */
	@FXML
	protected void handleHyperLinkClick(MouseEvent event) {
		log.debug("handleHyperLinkClick clicked");
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		AsqDialogBuilder.createNotificationDetailsDialog(applicationService.getMainSceneController().getStage(), notification).withTitle(lblCaption.getText()).show();
	}

	@Override
	protected String getSceneFile() {
		return "fxml/main/overviewNotification.fxml";
	}

}
