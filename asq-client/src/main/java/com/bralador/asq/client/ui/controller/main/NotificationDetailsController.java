/*
 * Shows one notification supplied by the owning NotificationDetailsDialog. initialize clears both
 * text fields and hides all three level icons. beforeShow then reads the notification from the
 * stage and fills the fields, turning on at most one icon. A null notification, or a level outside
 * 1 to 3, therefore leaves empty fields and no icon.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.dialog.NotificationDetailsDialog;
import com.bralador.asq.database.entities.Notification;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;

/**
 * Controller class for the notification details dialog.
 *
 */
public class NotificationDetailsController extends AbstractController {

    @FXML
    private Button btnClose;
    @FXML
    private TextArea txtDetails;
    @FXML
    private TextField txtMessage;
    @FXML
    private ImageView imgWarn;
    @FXML
    private ImageView imgInfo;
    @FXML
    private ImageView imgError;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        txtMessage.setText("");
        txtDetails.setText("");

        imgWarn.setVisible(false);
        imgInfo.setVisible(false);
        imgError.setVisible(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeShow() {
        // The stage must be a NotificationDetailsDialog; any other stage type makes this cast
        // throw ClassCastException.
        Notification notification = ((NotificationDetailsDialog) getStage()).getNotification();
        setNotification(notification);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterShow() {
        // Focus goes to the Close button, so pressing Space closes the dialog at once.
        btnClose.requestFocus();
    }

    /**
     * Handles event "Close" button pressed.
     */
    @FXML
    protected void btnCloseAction(ActionEvent event) {
        getStage().close();
    }

    private void setNotification(Notification notification) {
        if (notification != null) {
            txtMessage.setText(notification.getNotificationText());
            txtDetails.setText(notification.getNotificationDetails());

            // 1 = info, 2 = warning, 3 = error
            switch (notification.getNotificationLevel()) {
                case 1 -> imgInfo.setVisible(true);
                case 2 -> imgWarn.setVisible(true);
                case 3 -> imgError.setVisible(true);
                // Unknown levels leave all icons hidden, as set in initialize.
                default -> {
                }
            }
        }
    }
}
