/*
 * Shows one custom notification group as a pane that loads its own FXML: a row for each non-null
 * notification, plus the time the group was created. Removing a notification marks it inactive,
 * drops its row, and once the last row is gone asks `ApplicationService` to remove the whole
 * group.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.NotificationHelper;
import com.bralador.asq.database.entities.CustomNotification;
import com.bralador.asq.database.entities.CustomNotificationGroup;

import java.net.URL;
import java.util.Iterator;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A notification group pane used by OverviewController.
 */
public class OverviewCustomNotificationGroupPane extends StackPane implements Initializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(OverviewCustomNotificationGroupPane.class);

    private CustomNotificationGroup customNotificationGroup;

    @FXML
    private Label lblTime;
    @FXML
    private VBox boxNotifications;

    /**
     * The FXML is loaded in the constructor, so `lblTime` and `boxNotifications` are injected
     * before `setCustomNotificationGroup` fills them.
     */
    public OverviewCustomNotificationGroupPane() {
        loadFxml();
    }

    private void loadFxml() {
        UiInitializer.loadFxmlResource(this, "fxml/main/overviewCustomNotificationGroup.fxml");
    }

    @Override
    public void initialize(final URL url, final ResourceBundle rb) {
        LOGGER.debug("initialize overviewCustomNotificationGroup");
        // No time is shown until a group is set
        this.lblTime.setText("");
    }

    /**
     * Stores the group and fills the rows at once. `fillDetails` appends rows and does not clear
     * existing ones.
     */
    public void setCustomNotificationGroup(CustomNotificationGroup customNotificationGroup) {
        this.customNotificationGroup = customNotificationGroup;
        fillDetails();
    }

    public CustomNotificationGroup getCustomNotificationGroup() {
        return customNotificationGroup;
    }

    public VBox getBoxNotifications() {
        return boxNotifications;
    }

    /**
     * A null group gives an empty time label and no rows.
     */
    private void fillDetails() {
        if (customNotificationGroup != null) {
            for (CustomNotification notification : customNotificationGroup.getCustomNotifications()) {
                if (notification != null) {
                    // Each row receives this pane as well as its notification.
                    var control = new OverviewCustomNotificationPane(this, notification);
                    this.boxNotifications.getChildren().add(control);
                }
            }

            // Show the date/time when group notification was created
            this.lblTime.setText(ExtendedStringUtils.convertDateTime(customNotificationGroup.getCreated()));
        } else {
            this.lblTime.setText("");
        }
    }

    /**
     * The notification is marked inactive before the search, even if no matching row is found.
     * Every child is cast to `OverviewCustomNotificationPane`, because `fillDetails` adds only
     * that type. Only the first match is removed.
     */
    public void removeNotification(CustomNotification customNotification) {
        NotificationHelper.setCustomNotificationInactive(customNotification);
        Iterator iterator = this.boxNotifications.getChildren().iterator();
        while (iterator.hasNext()) {
            Node node = (Node) iterator.next();
            var child = (OverviewCustomNotificationPane) node;
            if (child.getNotification().equals(customNotification)) {
                iterator.remove();
                break;
            }
        }
        // When the last row is gone, the group is removed through `ApplicationService`, which
        // takes no argument.
        if (this.boxNotifications.getChildren().isEmpty()) {
            // If the last notification in the group is removed then remove the whole group
            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            applicationService.removeCustomNotificationGroup();
        }
    }
}
