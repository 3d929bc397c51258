/*
 * Controller for the dialog that shows a custom notification's text. beforeShow reads the
 * notification and its owning group pane from the CustomNotificationDetailsDialog stage and fills
 * the text area and info icon. Closing removes the notification from that pane when its one-log-in
 * flag is set.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.dialog.CustomNotificationDetailsDialog;
import com.bralador.asq.database.entities.CustomNotification;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;

public class CustomNotificationDetailsController extends AbstractController {

    @FXML
    private Button btnClose;
    @FXML
    private TextArea txtDetails;
    @FXML
    private ImageView imgInfo;
    
    private CustomNotification notification;
    private OverviewCustomNotificationGroupPane parentPane;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
		
	// Starts with empty text and the icon hidden, which is what remains if no notification is
	// supplied.
	txtDetails.setText("");
        imgInfo.setVisible(false);
    }
    
    @Override
    public void beforeShow() {
        // The stage is cast to CustomNotificationDetailsDialog; both fields read here are used by
        // the close handler.
        CustomNotificationDetailsDialog stage=(CustomNotificationDetailsDialog) getStage();
        notification = stage.getCustomNotification();
        parentPane= stage.getParentPane();
        setNotification();
    }

    @Override
    public void afterShow() {
        btnClose.requestFocus();
    }

    @FXML
    protected void btnCloseAction(ActionEvent event)
    {
        // With no notification, or with the flag false, the dialog only closes and the pane keeps
        // the notification.
        if(notification!=null && notification.getOneLogInFlag())
            parentPane.removeNotification(notification);
        
        getStage().close();
    }
    
    private void setNotification() {
        // A null notification leaves the empty text and hidden icon set in initialize.
        if(notification!=null)
        {
            txtDetails.setText(notification.getText());
            imgInfo.setVisible(true);
        }
    }
}
