package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.AbstractForm;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

/**
 * A base class from which panels with collapsible detail areas may be derived. This should be used in conjunction
 * with an override of the method  <code>onEditPaneExpand</code>, that
 * can be used to respond to expansion and contraction of the detail pane.
 *
 * In general, the caption pane contains all the control areas that represent multiple values in the detail pane. the
 * totals pane contains  the controls that represent a total value for the detailed values, and then the detail pane
 * for a single instance of the data element represented by the multiple elements in the detail pane. If there are
 * no multiple elements, but simple a total value and its details, then the control areas are combined into the
 * caption pane.
 *
 * The expanded state of the detail pane is controlled via the <code>expandedProperty</code> exposed to contract
 * and expand the detail pane.
 *
 */
@Slf4j
public class AsqCollapsiblePane extends AbstractForm {

    /**
     * Extra pixels added to the summed preferred heights every time the pane height is set.
     */
    private static final double ADJUST_NUMBER = 5.0;

    @FXML
    protected StackPane collapsiblePane;

    @FXML
    protected TitledPane titledPane;

    @FXML
    protected StackPane captionPane;

    @FXML
    protected StackPane contentsPane;

    @FXML
    protected StackPane totalsPane;

    protected double controlHeight;

   @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

       // The starting height follows the expanded state at load time. Example: caption 30, totals
       // 20 and contents 100 give 150 when expanded, so the pane is 155 high.
       if(getExpanded()) {
           controlHeight = captionPane.getPrefHeight() + totalsPane.getPrefHeight() + contentsPane.getPrefHeight();
       } else {
           controlHeight = captionPane.getPrefHeight() + totalsPane.getPrefHeight();
       }

        // Min, pref and max are set to the same value, which pins the height so the parent layout
        // cannot stretch or shrink the pane.
        collapsiblePane.setMinHeight(controlHeight + ADJUST_NUMBER);
        collapsiblePane.setPrefHeight(controlHeight + ADJUST_NUMBER);
        collapsiblePane.setMaxHeight(controlHeight + ADJUST_NUMBER);

        weak.addChangeListener(titledPane.expandedProperty(), (ObservableValue<? extends Boolean> ov, final Boolean oldValue, final Boolean newValue) -> {

            log.debug("in titledPane.expandedProperty() changeListener new value = {}", newValue);

            // Rebuilt from the children's preferred heights, not their current heights, so only
            // changes to those preferred heights move this value.
            controlHeight = captionPane.getPrefHeight() + totalsPane.getPrefHeight();

            if(newValue) {
                controlHeight += contentsPane.getPrefHeight();
            }

            log.debug("new controlHeight = {}", controlHeight);

            collapsiblePane.setMinHeight(controlHeight + ADJUST_NUMBER);
            collapsiblePane.setPrefHeight(controlHeight + ADJUST_NUMBER);
            collapsiblePane.setMaxHeight(controlHeight + ADJUST_NUMBER);

            // Called after the new height is applied, so overrides already see the updated
            // controlHeight.
            onEditPaneExpand(newValue);
        });
    }

    @Override
    public String getSceneFile() {
        return "fxml/component/accordionPane.fxml";
    }

    /**
     * A method template that can be used to make adjustments after the edit pane has been expanded or compressed.
     * Does nothing by default.
     */
    protected void onEditPaneExpand(final boolean expanded) {
    }

    public double getControlHeight() {
        return  controlHeight;
    }

    final public BooleanProperty expandedProperty() {
        return titledPane.expandedProperty();
    }

    final public Boolean getExpanded() {
        return expandedProperty().get();
    }

    final public void setExpanded(final Boolean expanded) {
         expandedProperty().set(expanded);
    }

    /**
     * Used to program changes in the pane content height
     */
    protected void adjustCollapsiblePaneHeight () {

        // Acts only while expanded. The collapsed height does not include the contents pane, so a
        // change in contents height needs no update then.
        if(getExpanded()) {
            controlHeight = captionPane.getPrefHeight() + totalsPane.getPrefHeight() + contentsPane.getPrefHeight();
            collapsiblePane.setMinHeight(controlHeight + ADJUST_NUMBER);
            collapsiblePane.setPrefHeight(controlHeight + ADJUST_NUMBER);
            collapsiblePane.setMaxHeight(controlHeight + ADJUST_NUMBER);

        }
    }
}
