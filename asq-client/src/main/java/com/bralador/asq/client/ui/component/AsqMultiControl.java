/*
 * Lays out a caption beside an HBox of value nodes taken from an FXML scene; children declared in
 * FXML go into that HBox through the default property. After the inherited initialization,
 * initialize creates the two extra properties and registers a change listener for each through a
 * WeakAdapter. One listener restyles the caption when bold is switched on, and the other pushes
 * spacing into the HBox. disposeReferences releases those listeners through the same adapter. The
 * caption text and the value children are the injected nodes' own properties, so they need FXML
 * injection to be in place.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.util.WeakAdapter;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

/**
 * A control which shows a caption next to a horizontal row of value nodes.
 */
@DefaultProperty(value = "valueContainerChildren")
public class AsqMultiControl extends AbstractComponent implements WeakContainer {

    /** The caption text field. */
    @FXML
    private Text caption;

    /** The container which holds the value nodes. */
    @FXML
    private HBox valueContainer;

    /** If true, the caption displays bold. */
    private BooleanProperty showBoldCaption;

    /** The spacing of the HBox. */
    private DoubleProperty hBoxSpacing;

    /**
     * Holds the change listeners registered in initialize; it is created there, so
     * disposeReferences needs initialize to have run first.
     */
    private WeakAdapter weak;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        
        // Created here rather than at declaration, so showBoldCaptionProperty returns null, and
        // its getter and setter fail, until initialize has run.
        showBoldCaption = new SimpleBooleanProperty(this, "showBoldCaption", false);
        weak = new WeakAdapter();
        weak.addChangeListener(showBoldCaptionProperty(),
                new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                        // Only a change to true acts: every existing style class of the caption is
                        // removed and replaced by the single bold class, while a change to false
                        // leaves the styling as it is.
                        if (newValue) {
                            caption.getStyleClass().clear();
                            caption.getStyleClass().add("asq-text-pane-label-bold");
                        }
                    }
                });

        // The default of -1 is never pushed to the HBox, because a change listener fires only when
        // the value actually changes; any later value, negative ones included, goes straight to
        // setSpacing.
        hBoxSpacing = new SimpleDoubleProperty(this, "hBoxSpacing", -1);
        weak.addChangeListener(hBoxSpacingProperty(),
                new ChangeListener<Double>() {
                    @Override
                    public void changed(ObservableValue<? extends Double> ov, Double oldValue, Double newValue) {
                        valueContainer.setSpacing(newValue);
                    }
                });
    }

    /** {@inheritDoc} */
    @Override
    public String getSceneFile() {
        return "fxml/component/multiControl.fxml";
    }

    //
    // Properties
    //

    public String getCaption() {
        return captionProperty().get();
    }

    public void setCaption(String value) {
        captionProperty().set(value);
    }

    public StringProperty captionProperty() {
        return caption.textProperty();
    }

    /**
     * The children of the value container.
     * 
     * @return the children.
     */
    public ObservableList<Node> getValueContainerChildren() {
        return valueContainer.getChildren();
    }

    /**
     * If true, the caption displays bold.
     */
    public final boolean isShowBoldCaption() {
        return showBoldCaptionProperty().get();
    }

    public final void setShowBoldCaption(boolean value) {
        showBoldCaptionProperty().set(value);
    }

    public BooleanProperty showBoldCaptionProperty() {
        return showBoldCaption;
    }

    /**
     * The spacing of the HBox.
     */
    public double getHBoxSpacing() {
        return hBoxSpacingProperty().get();
    }

    public void setHBoxSpacing(double value) {
        hBoxSpacingProperty().set(value);
    }

    public DoubleProperty hBoxSpacingProperty() {
        return hBoxSpacing;
    }
    
    //
    // WeakContainer
    //

    @Override
    public void disposeReferences() {
        weak.dispose();
    }
}
