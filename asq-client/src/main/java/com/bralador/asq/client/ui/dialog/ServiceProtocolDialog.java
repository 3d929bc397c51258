/*
 * Base dialog for visit service protocols that stores a visit and a read-only flag. It sizes
 * itself to the primary screen's visual bounds in a decorated, resizable window. Subclasses such
 * as MilkingServiceProtocolDialog supply their own layout by overriding getSceneFile.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.ui.AbstractDialog;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ServiceProtocolDialog extends AbstractDialog {

    private final VisitModel visit;

    /**
     * A boxed Boolean, so isReadOnly returns null if the caller passed null.
     */
    private final Boolean readOnly;

    public ServiceProtocolDialog(Stage owner, VisitModel visit, Boolean readOnly) {
        super(owner);
        this.visit = visit;
        this.readOnly = readOnly;
        // Takes position and size from the visual bounds, which leave out taskbars and docks, so
        // the window fills the usable desktop.
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        log.debug("Primary screen bounds: {}", primaryScreenBounds);
        setX(primaryScreenBounds.getMinX());
        setY(primaryScreenBounds.getMinY());
        setWidth(primaryScreenBounds.getWidth());
        setHeight(primaryScreenBounds.getHeight());
        setResizable(true);
    }

    /**
     * Final, so subclasses cannot change what the visit and the flag read back.
     */
    public final VisitModel getVisit() {
        return visit;
    }

    @Override
    protected String getSceneFile() {
        return "";
    }

    public final Boolean isReadOnly() {
        return readOnly;
    }

    @Override
    protected StageStyle getDialogStyle() {
        return StageStyle.DECORATED;
    }
}
