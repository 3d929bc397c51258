package com.bralador.asq.client.ui.component;

import javafx.scene.control.ScrollPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class extends the javafx ScrollPane class and adds the ability to disable/enable auto-scrolling (auto-scrolling may e.g. be disabled to retain the current scroll position while adding/changing elements in the
 * associated view).
 */
public class AsqScrollPane extends ScrollPane {
    private static final Logger LOGGER = LoggerFactory.getLogger(AsqScrollPane.class);

    /**
     * Only stored and logged here. Nothing in this class reads it; code using the pane checks it.
     */
    private boolean autoScrollDisable;

    public boolean isAutoScrollDisable() {
        return autoScrollDisable;
    }

    public void setAutoScrollDisable(boolean autoScrollDisable) {
        // Logged at debug level so that changes to auto-scrolling can be traced.
        LOGGER.debug("setAutoScrollDisable({})", autoScrollDisable);
        this.autoScrollDisable = autoScrollDisable;
    }
}
