/*
 * Describes a borderless, transparent progress dialog for background synchronization. It gives the
 * base dialog a scene file and a fixed 510 by 310 size, and holds a message that the scene can
 * read back through getProgressMessageText.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SynchronizeBackgroundProgressWindow extends AbstractDialog {

    /**
     * Set once at construction and never changed afterwards; it is null if the caller passes null.
     */
    private final String progressMessageText;

    public SynchronizeBackgroundProgressWindow(Stage owner, String progressMessageText) {
        super(owner);
        this.progressMessageText = progressMessageText;
    }

    @Override
    protected String getSceneFile() {
        return "fxml/main/syncBackgroundProgress.fxml";
    }

    @Override
    protected StageStyle getDialogStyle() {
        return StageStyle.TRANSPARENT;
    }

    @Override
    protected final Double getDialogWidth() {
        return 510.0;
    }

    @Override
    protected final Double getDialogHeight() {
        return 310.0;
    }

    public String getProgressMessageText() {
        return progressMessageText;
    }
}
