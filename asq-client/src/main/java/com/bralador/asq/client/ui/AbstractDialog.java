/*
 * Base for modal dialog windows: a Stage owned by the given Stage whose scene is loaded from a
 * subclass's scene file by setContents. Subclasses can change modality, style and size by
 * overriding the getters that setContents reads. setContents must run before the dialog is first
 * shown, since JavaFX rejects initModality and initStyle on a stage that has been shown. Dragging
 * anywhere in the content moves the window.
 */
package com.bralador.asq.client.ui;

import java.io.IOException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractDialog extends Stage implements AsqDialog
{
    protected final Stage owner;
    /**
     * Each change installs the new value as the handler for ON_CLOSE_ACTION on this window, so
     * only the latest handler set through the property is used.
     */
    private final ObjectProperty<EventHandler<javafx.event.Event>> onCloseAction = new ObjectPropertyBase<EventHandler<javafx.event.Event>>() {
        @Override protected void invalidated()
        {
            setEventHandler(ON_CLOSE_ACTION, get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onCloseAction";
        }
    };

    protected AsqController controller;

    /**
     * Pointer position inside the scene at mouse press. Subtracting it on drag keeps the same
     * point under the cursor: a press at (20, 10) then a drag to screen (500, 300) puts the window
     * at (480, 290).
     */
    private double xOffset;
    private double yOffset;

    protected abstract String getSceneFile();

    /**
     * By default the scene takes the stage's current width; subclasses override this to give a
     * fixed size.
     */
    protected Double getDialogWidth()
    {
        return getWidth();
    }

    protected Double getDialogHeight()
    {
        return getHeight();
    }

    protected Modality getDialogModality()
    {
        return Modality.APPLICATION_MODAL;
    }

    protected StageStyle getDialogStyle() { return StageStyle.UTILITY; }

    @Override
    public AsqController getController() { return controller; }

    /**
     * beforeShow runs at once, and afterShow is hooked to the shown event, so this must be called
     * before showing. The hook replaces any earlier onShown handler.
     */
    @Override
    public final void setController(AsqController controller)
    {
        this.controller = controller;

        controller.beforeShow();
        this.setOnShown(event -> controller.afterShow());
    }

    public AbstractDialog(Stage owner) {
        this.owner = owner;
        initOwner(owner);
    }

    @Override
    public void setContents()
    {
        initModality(getDialogModality());
        initStyle(getDialogStyle());
        try
        {
            // If loading fails, the IOException is only logged and no scene is set.
            Parent root = UiInitializer.initializeDialog(getSceneFile(), this);
            // Allow the dialog to be moved by dragging its contents
            root.setOnMousePressed(event -> {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            });
            root.setOnMouseDragged(event -> {
                setX(event.getScreenX() - xOffset);
                setY(event.getScreenY() - yOffset);
            });
            Scene scene = new Scene(root, getDialogWidth(), getDialogHeight());
            // A transparent fill lets any transparent areas of the root show through the scene
            // background.
            scene.setFill(Color.TRANSPARENT);
            setScene(scene);
        }
        catch (IOException ex)
        {
            log.error("Unable to load fxml", ex);
        }
    }

    public final ObjectProperty<EventHandler<javafx.event.Event>> onCloseActionProperty()
    {
        return onCloseAction;
    }
}
