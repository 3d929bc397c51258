/*
 * Shows a row of nodes in an HBox inside a ScrollPane and scrolls it horizontally with decrement
 * and increment buttons wired in FXML. The horizontal scroll bar is found lazily on the first
 * button click and cached in hsb, and its step is tripled once at that point.
 */
package com.bralador.asq.client.ui.component;

import java.util.Set;

import javafx.beans.DefaultProperty;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

/**
 * A ribbon control.
 */
@DefaultProperty(value = "ribbonChildren")
public class AsqRibbonControl extends AbstractComponent {

    /**
     * Factor to be applied to the scroll speed.
     */
    private static final int SPEED_FACTOR = 3;

    /**
     * The hbox.
     */
    @FXML
    private HBox hbox;

    /**
     * The scroll pane.
     */
    @FXML
    private ScrollPane scrollPane;

    /**
     * The horizontal scroll bar.
     */
    private ScrollBar hsb;

    /**
     * Default constructor.
     */
    public AsqRibbonControl() {
    }

    /**
     * Alternative constructor taking a variable argument of nodes.
     * 
     * @param children
     *            the children.
     */
    public AsqRibbonControl(Node... children) {
        // Relies on hbox already being injected when this constructor body runs.
        getRibbonChildren().addAll(children);
    }

    /**
     * The ribbon's children.
     * 
     * @return the children.
     */
    public final ObservableList<Node> getRibbonChildren() {
        return hbox.getChildren();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSceneFile() {
        return "fxml/component/ribbonControl.fxml";
    }

    private void initHsb() {
        if (hsb == null) {
            // Scroll bars are looked up by style class at click time, once the pane's skin has
            // created them; if none is horizontal, hsb stays null and the search repeats on the
            // next click.
            Set<Node> nodes = scrollPane.lookupAll(".scroll-bar");
            for (final Node node : nodes) {
                ScrollBar sb = (ScrollBar) node;
                if (sb.getOrientation().equals(Orientation.HORIZONTAL)) {
                    hsb = sb;
                    break;
                }
            }
            if (hsb != null) {
                // Runs only on the first successful lookup, so an increment of 0.1 becomes 0.3 and
                // is not multiplied again.
                hsb.setUnitIncrement(hsb.getUnitIncrement() * SPEED_FACTOR);
            }
        }
    }

    @FXML
    protected void handleDecrementButtonMouseClicked(MouseEvent event) {
        initHsb();
        if (hsb != null) {
            hsb.decrement();
            // The click is consumed only when a scroll bar was found and moved.
            event.consume();
        }
    }

    @FXML
    protected void handleIncrementButtonMouseClicked(MouseEvent event) {
        initHsb();
        if (hsb != null) {
            hsb.increment();
            event.consume();
        }
    }
}
