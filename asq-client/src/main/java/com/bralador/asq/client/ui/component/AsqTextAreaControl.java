/*
 * Combines a caption Text and a TextArea from an FXML scene, and exposes their text, the area's
 * focus state and three extra properties. initialize creates editWidth, editMargin and editable
 * and registers a change listener for each through a WeakAdapter. Those listeners push the width,
 * the right margin and the editability into the text area. Because the properties are created in
 * initialize, their accessors and disposeReferences need it to have run.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.util.WeakAdapter;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.control.TextArea;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

/**
 * A text area control which features a label.
 */
public class AsqTextAreaControl extends AbstractComponent implements Initializable, WeakContainer {

    /** The preferred width of the text area (-1 means, no value supplied). */
    private DoubleProperty editWidth;

    /** The gap on the right hand side of the text area (-1 means, no value supplied). */
    private DoubleProperty editMargin;

    /** Is the text area editable? */
    private BooleanProperty editable;

    /** The text area. */
    @FXML
    private TextArea textArea;

    /** The caption text field. */
    @FXML
    private Text caption;
    /**
     * Holds the three listeners so that disposeReferences can release them together.
     */
    private WeakAdapter weak;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // The -1 defaults mean no value was supplied; like the true default of editable, they are
        // never pushed to the text area, because a change listener fires only on an actual change.
        editWidth = new SimpleDoubleProperty(this, "editWidth", -1);
        editMargin = new SimpleDoubleProperty(this, "editMargin", -1);
        editable = new SimpleBooleanProperty(this, "editable", true);

        weak = new WeakAdapter();
        weak.addChangeListener(editWidthProperty(),
                new ChangeListener() {
                    @Override
                    public void changed(ObservableValue ov, Object oldValue, Object newValue) {
                        // The raw listener gets Object values, so the new width is unboxed from
                        // Double.
                        double value = (Double) newValue;
                        // Values of -1 or below are skipped, which leaves the previous preferred
                        // width in place.
                        if (value > -1) {
                            textArea.setPrefWidth(value);
                        }
                    }
                });
        weak.addChangeListener(editMarginProperty(),
                new ChangeListener() {

                    @Override
                    public void changed(ObservableValue ov, Object oldValue, Object newValue) {
                        double value = (Double) newValue;
                        if (value > -1) {
                            // Sets only a right-hand gap, and it takes effect only while the text
                            // area sits in a StackPane; for example, setEditMargin(12) gives
                            // insets of 0, 12, 0, 0.
                            StackPane.setMargin(textArea, new Insets(0, value, 0, 0));
                        }
                    }
                });
        weak.addChangeListener(editableProperty(),
                new ChangeListener() {

                    @Override
                    public void changed(ObservableValue ov, Object oldValue, Object newValue) {
                        // Passes the new flag straight through, so setEditable(false) followed by
                        // true makes the area read-only and then editable again.
                        textArea.setEditable((Boolean) newValue);
                    }
                });
    }

    /** {@inheritDoc} */
    @Override
    public String getSceneFile() {
        return "fxml/component/textAreaControl.fxml";
    }

    //
    // Properties
    //

    public String getText() {
        return textProperty().get();
    }

    public void setText(String value) {
        textProperty().set(value);
    }

    public StringProperty textProperty() {
        return textArea.textProperty();
    }

    public String getCaption() {
        return captionProperty().get();
    }

    public void setCaption(String value) {
        captionProperty().set(value);
    }

    public StringProperty captionProperty() {
        return caption.textProperty();
    }

    public final double getEditWidth() {
        return editWidthProperty().get();
    }

    public final void setEditWidth(double value) {
        editWidthProperty().set(value);
    }

    public DoubleProperty editWidthProperty() {
        return editWidth;
    }

    public final double getEditMargin() {
        return editMarginProperty().get();
    }

    public final void setEditMargin(double value) {
        editMarginProperty().set(value);
    }

    public final DoubleProperty editMarginProperty() {
        return editMargin;
    }

    /**
     * Exposed read-only so that callers can react to focus changes without being able to change
     * focus.
     */
    public final ReadOnlyBooleanProperty textAreaFocusedProperty() {
        return textArea.focusedProperty();
    }

    /**
     * Returns this control's property value, which matches the text area's own flag only once a
     * change has been pushed to it.
     */
    public final boolean getEditable() {
        return editableProperty().get();
    }

    public final void setEditable(boolean value) {
        editableProperty().set(value);
    }

    public BooleanProperty editableProperty() {
        return editable;
    }

    //
    // WeakContainer

    @Override
    public void disposeReferences() {
        weak.dispose();
    }
}
