/*
 * Shows one Notification in a resizable dialog loaded from details.fxml and sized 600 by 380.
 * Unlike the transparent dialogs beside it, it uses DECORATED style and so gets the platform's
 * normal window frame and title bar.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.database.entities.Notification;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class NotificationDetailsDialog extends AbstractDialog {

    private final Notification notification;

    public NotificationDetailsDialog(Stage owner, Notification notification) {
        super(owner);
        this.notification = notification;
        setResizable(true);
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    protected String getSceneFile() {
        return "fxml/main/details.fxml";
    }

    @Override
    protected final Double getDialogWidth() {
        return 600.0;
    }

    @Override
    protected final Double getDialogHeight() {
        return 380.0;
    }

    @Override
    protected final StageStyle getDialogStyle() {
        return StageStyle.DECORATED;
    }
}
