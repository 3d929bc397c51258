/*
 * Shows a delayed, self-hiding popup message over any node it is installed on. install attaches
 * three mouse handlers to the node and stores this control in the node's properties, where the
 * static helpers look it up. Mouse movement starts activationTimer, whose finish shows the popup
 * at the last mouse position and starts hideTimer. Leaving cancels a pending show or swaps
 * hideTimer for leftTimer, so re-entering within CLOSE_DELAY reshows the popup at once. A mouse
 * press stops all timers and hides the popup.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.util.PlatformHelper;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.property.StringProperty;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.util.Duration;

public class AsqTooltipControl extends StackPane {

    /**
     * Key under which install puts this control into a node's properties map; uninstall,
     * getTooltipByNode and setTooltip read it back from there.
     */
    private static final String ASQ_TOOLTIP_CONTROL_PROP_KEY = "com.bralador.asq.client.ui.component.AsqTooltipControl";

    /**
     * Delay between the last mouse movement and showing the popup; each movement restarts it.
     */
    private static final Duration OPEN_DELAY = new Duration(300);
    /**
     * How long a shown popup stays up before hideTimer hides it.
     */
    private static final Duration VISIBLE_DURATION = new Duration(5000);
    /**
     * Grace period after the mouse exits, during which moving back reshows the popup instead of
     * waiting OPEN_DELAY again.
     */
    private static final Duration CLOSE_DELAY = new Duration(200);

    private static final boolean HIDE_ON_EXIT = false;

    private final Timeline activationTimer = new Timeline();
    /**
     * Its RUNNING status is what both handlers use to tell that the popup is currently shown.
     */
    private final Timeline hideTimer = new Timeline();
    private final Timeline leftTimer = new Timeline();

    /**
     * Chooses the info layout over the warning layout in loadFxml.
     */
    private final boolean info;

    /**
     * Created inside the PlatformHelper.run callback in the constructor; the timer finish handlers
     * call it without a null check.
     */
    private Popup popup;

    /**
     * Stops every timer, so no pending show or reshow fires after the press, then hides the popup.
     */
    private final EventHandler<MouseEvent> killHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            activationTimer.stop();
            hideTimer.stop();
            leftTimer.stop();
            if (popup!=null) {
                popup.hide();
            }
        }
    };

    /**
     * Node the popup belongs to: set by install and replaced by the source of each handled move;
     * uninstall removes handlers from this node.
     */
    private Node parent;

    /**
     * Screen position of the last handled move; used both to drop repeated events and as the point
     * where activationTimer shows the popup.
     */
    private double lastMouseX;
    private double lastMouseY;

    private final EventHandler<MouseEvent> moveHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            final double newMouseX = event.getScreenX();
            final double newMouseY = event.getScreenY();
            // Coordinates have not changed -> ignore event
            if (Double.doubleToRawLongBits(newMouseX) == Double.doubleToRawLongBits(lastMouseX) &&
                    Double.doubleToRawLongBits(newMouseY) == Double.doubleToRawLongBits(lastMouseY)) {
                // Raw bit comparison means exact equality, so a repeated MOUSE_MOVED at the same
                // screen point changes nothing.
                return;
            }

            // Memorize new coordinates
            lastMouseX = newMouseX;
            lastMouseY = newMouseY;

            // Tooltip is already displayed -> finish
            if (hideTimer.getStatus() == Animation.Status.RUNNING) {
                // A popup already up is not moved and its VISIBLE_DURATION is not extended by
                // further movement.
                return;
            }

            // Get parent java control
            parent = (Node)event.getSource();

            // Get tooltip and verify it is set for the given parent
            final AsqTooltipControl tooltip = (AsqTooltipControl) parent.getProperties().get(ASQ_TOOLTIP_CONTROL_PROP_KEY);

            // No control under the key means the node was uninstalled; the event is ignored.
            if (tooltip != null) {
                // Node is not visible -> tooltip should not be displayed
                final Window owner = getWindow(parent);
                boolean treeVisible = isWindowHierarchyVisible(parent);
                if (owner != null && treeVisible) {
                    // Movement over the given control again is within "CLOSE_DELAY"
                    if (leftTimer.getStatus() == Animation.Status.RUNNING) {
                        // Re-entry within CLOSE_DELAY: the popup is shown again at the current
                        // point, leftTimer is stopped so its finish cannot hide it, and hideTimer
                        // restarts the full visible duration.
                        if (popup != null) {
                            popup.hide();
                            // Show tooltip again for current coordinates
                            popup.show(owner, event.getScreenX(), event.getScreenY());
                        }
                        leftTimer.stop();
                        // Set to the time the tooltip should remain visible
                        hideTimer.playFromStart();
                    } else {
                        // Restart the delay before the tooltip is shown
                        activationTimer.stop();
                        // Restarting on every move makes the popup appear 300 ms after the mouse
                        // comes to rest, not 300 ms after it entered.
                        activationTimer.playFromStart();
                    }
                }
            }
        }
    };

    /**
     * Reads but never updates lastMouseX/Y, so an exit at the exact point of the last handled move
     * is ignored.
     */
    private final EventHandler<MouseEvent> leavingHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            final double newMouseX = event.getScreenX();
            final double newMouseY = event.getScreenY();
            // Coordinates have not changed -> ignore event
            if (Double.doubleToRawLongBits(newMouseX) == Double.doubleToRawLongBits(lastMouseX) &&
                    Double.doubleToRawLongBits(newMouseY) == Double.doubleToRawLongBits(lastMouseY)) {
                return;
            }

            // Tooltip is waiting to be displayed -> stop timer
            if (activationTimer.getStatus() == Animation.Status.RUNNING) {
                activationTimer.stop();
            }
            // Tooltip is already displayed
            else if (hideTimer.getStatus() == Animation.Status.RUNNING) {
                assert popup != null;
                // Start "CLOSE_DELAY" timer if mouse moves over the same control quickly, tooltip is not hidden nervously
                hideTimer.stop();
                // Keeps the popup up 200 ms more; if no move arrives, leftTimer's finish hides it.
                leftTimer.playFromStart();
            }
        }
    };

    @FXML
    private StackPane content;
    @FXML
    private Text txtMessage;

    public AsqTooltipControl() {
        this("", false);
    }

    public AsqTooltipControl(final String message) {
        this(message, false);
    }

    /**
     * loadFxml runs first because content and txtMessage, used below, are FXML-injected fields.
     */
    public AsqTooltipControl(final String message, final boolean info) {
        this.info = info;
        loadFxml();

        activationTimer.getKeyFrames().add(new KeyFrame(OPEN_DELAY));
        // Window and visibility are checked again because the node may have left its scene or been
        // hidden during the 300 ms delay.
        activationTimer.setOnFinished(event -> {
            Window owner = getWindow(parent);
            boolean treeVisible = isWindowHierarchyVisible(parent);
            if (owner != null && owner.isShowing() && treeVisible) {
                popup.show(owner, lastMouseX, lastMouseY);
                hideTimer.playFromStart();
            }
        });

        hideTimer.getKeyFrames().add(new KeyFrame(VISIBLE_DURATION));
        hideTimer.setOnFinished(event -> popup.hide());

        leftTimer.getKeyFrames().add(new KeyFrame(CLOSE_DELAY));
        leftTimer.setOnFinished(event -> popup.hide());

        txtMessage.setText(message);

        // The popup takes content as its only child, so the loaded layout is shown through the
        // popup, not in this StackPane.
        PlatformHelper.run(() -> {
            this.popup = new Popup();
            popup.setAutoHide(true);
            popup.setAutoFix(false);
            popup.setConsumeAutoHidingEvents(true); // the event that auto-hides the popup is consumed
            popup.setHideOnEscape(true);
            popup.setOpacity(0.8);
            popup.getContent().add(content);
        });
    }

    /**
     * A null node is ignored; recording the node in parent lets uninstall find where the handlers
     * were added.
     */
    public static void install(final Node node, final AsqTooltipControl control) {
        if (node == null) {
            return;
        }
        control.parent = node;
        node.addEventHandler(MouseEvent.MOUSE_MOVED, control.moveHandler);
        node.addEventHandler(MouseEvent.MOUSE_EXITED, control.leavingHandler);
        node.addEventHandler(MouseEvent.MOUSE_PRESSED, control.killHandler);
        node.getProperties().put(ASQ_TOOLTIP_CONTROL_PROP_KEY, control);
    }

    /**
     * Handlers are removed from control.parent, the last node recorded, not necessarily the node
     * passed in; nothing happens without a stored control or with a null parent.
     */
    public static void uninstall(final Node node) {
        if (node == null) {
            return;
        }

        Object object = node.getProperties().get(ASQ_TOOLTIP_CONTROL_PROP_KEY);
        if (object instanceof AsqTooltipControl) {
            AsqTooltipControl control = (AsqTooltipControl) object;
            if (control.parent == null) {
                return;
            }
            control.parent.removeEventHandler(MouseEvent.MOUSE_MOVED, control.moveHandler);
            control.parent.removeEventHandler(MouseEvent.MOUSE_EXITED, control.leavingHandler);
            control.parent.removeEventHandler(MouseEvent.MOUSE_PRESSED, control.killHandler);
            control.parent.getProperties().remove(ASQ_TOOLTIP_CONTROL_PROP_KEY);
        }
    }

    /**
     * Returns null for a null node or when the stored value is missing or of another type.
     */
    public static AsqTooltipControl getTooltipByNode(final Node node) {
        if (node == null) {
            return null;
        }

        AsqTooltipControl control = null;
        Object object = node.getProperties().get(ASQ_TOOLTIP_CONTROL_PROP_KEY);
        if (object instanceof AsqTooltipControl) {
            control = (AsqTooltipControl) object;
        }
        return control;
    }

    public static void setTooltip(final Node node, final String message) {
        if (node == null) {
            return;
        }

        Object object = node.getProperties().get(ASQ_TOOLTIP_CONTROL_PROP_KEY);
        if (object instanceof AsqTooltipControl) {
            AsqTooltipControl control = (AsqTooltipControl) object;
            control.setTooltip(message);
        }
    }

    private void loadFxml() {
        UiInitializer.loadFxmlResource(this, info ? "fxml/component/tooltipInfoControl.fxml" :"fxml/component/tooltipWarningControl.fxml");
    }

    public final String getTooltip() {
        return tooltipProperty().get();
    }

    public final void setTooltip(String value) {
        tooltipProperty().set(value);
    }

    /**
     * Backed directly by the message Text, so a new value shows at once, even in a popup already
     * up.
     */
    public StringProperty tooltipProperty() {
        return txtMessage.textProperty();
    }

    /**
     * Null when the node is null, not in a scene, or its scene has no window.
     */
    private Window getWindow(final Node node) {
        Scene scene = node == null ? null : node.getScene();
        return scene == null ? null : scene.getWindow();
    }

    /**
     * Walks the ancestors only, not the node itself: a null node gives false, a parentless node
     * true, any hidden ancestor false.
     */
    private boolean isWindowHierarchyVisible(final Node node) {
        Parent parent = node == null ? null : node.getParent();
        boolean treeVisible = node != null;
        while (parent != null && treeVisible) {
            treeVisible = parent.isVisible();
            parent = parent.getParent();
        }
        return treeVisible;
    }
}
