/*
 * Renders one row of the multi-choice popup: a label, a checkbox and an info icon, tied to one
 * entity through setObject. A checkbox action writes the new state into the owning list control's
 * selection model at the entity's index, then asks that control to fire a click event.
 * setItemDisabled greys out the row. For entities with compatibility data it also shows an icon
 * whose hover tooltip explains the incompatibility. The list cell reuses one instance per cell,
 * calling setObject, setName and setChecked on each update.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.database.entities.EntityWithCompatibility;
import com.bralador.asq.database.entities.TranslatableEntity;
import com.bralador.asq.utils.StringUtils;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsqMultiChoiceListItemControl<T extends TranslatableEntity> extends StackPane {

    private final static Logger LOGGER = LoggerFactory.getLogger(AsqMultiChoiceListItemControl.class);
    private static final double TOOLTIP_POSITION_OFFSET = 10d;
    /**
     * Mirrors the checkbox; setChecked writes both this property and the checkbox, treating null
     * as false.
     */
    private final BooleanProperty checked = new SimpleBooleanProperty(this, "checked", false);
    private final AsqMultiChoiceListViewControl<T> parent;
    private T t;

    @FXML
    private Label lblName;

    @FXML
    private CheckBox cbChecked;

    @FXML
    private ImageView imgInfo;

    /**
     * Holds the hover tooltip that is currently shown, so the mouse-exit handler can hide it; null
     * while none is open.
     */
    private Tooltip incompatibilityTooltip = null;

    public AsqMultiChoiceListItemControl(AsqMultiChoiceListViewControl<T> parent) {
        this.parent = parent;

        loadFxml();
    }

    private void loadFxml() {
        UiInitializer.loadFxmlResource(this, "fxml/component/multiChoiceListItemControl.fxml");
    }

    /**
     * Must be called before the row is used, since checkBoxAction and setItemDisabled read the
     * entity.
     */
    public void setObject(T t) {
        this.t = t;
    }

    public String getName() {
        return nameProperty().get();
    }

    public void setName(String value) {
        nameProperty().set(value);
    }

    public StringProperty nameProperty() {
        return this.lblName.textProperty();
    }

    public void setTooltip(String tooltip) {
        this.lblName.setTooltip(new Tooltip(tooltip));
    }

    public Boolean getChecked() {
        return checkedProperty().get();
    }

    public void setChecked(Boolean value) {
        checkedProperty().set(value != null ? value : false);
        this.cbChecked.setSelected(value != null ? value : false);
    }

    public BooleanProperty checkedProperty() {
        return this.checked;
    }

    @FXML
    protected void checkBoxAction(ActionEvent event) {
        LOGGER.debug("checkBox click");

        LOGGER.debug("item = {}", this.t);
        LOGGER.debug("cbChecked.isSelected() = {}", this.cbChecked.isSelected());

        // The index comes from an equals-based lookup in the parent's items; the selection is
        // updated before the event is fired, so handlers see the new selection.
        int index = this.parent.getItems().indexOf(this.t);
        if (this.cbChecked.isSelected()) {
            this.parent.getSelectionModel().select(index);
        } else {
            this.parent.getSelectionModel().clearSelection(index);
        }

        this.parent.propagateEvent(this.t, this.cbChecked.isSelected());
    }

    /**
     * Disables checkbox and label together; for entities with compatibility data the info icon is
     * visible only while the row is disabled.
     */
    void setItemDisabled(boolean value) {
        this.cbChecked.setDisable(value);
        this.lblName.setDisable(value);

        if (this.t instanceof EntityWithCompatibility) {
            this.imgInfo.setVisible(value);
            this.imgInfo.setCursor(Cursor.HAND);

            final EntityWithCompatibility entityWithCompatibility = (EntityWithCompatibility) this.t;

            // The message is read on each hover, so it reflects the entity's current state; the
            // tooltip opens 10 px right of and below the icon's top-right corner in screen
            // coordinates.
            this.imgInfo.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    String tooltipText = entityWithCompatibility.getIncompatibilityTooltipMessage();

                    // An empty message shows no tooltip.
                    if (!StringUtils.isEmpty(tooltipText)) {
                        incompatibilityTooltip = new Tooltip(tooltipText);

                        Point2D p = imgInfo.localToScreen(imgInfo.getLayoutBounds().getMaxX() + TOOLTIP_POSITION_OFFSET, imgInfo.getLayoutBounds().getMinY() + TOOLTIP_POSITION_OFFSET);

                        if (!incompatibilityTooltip.isShowing() && !incompatibilityTooltip.isActivated()) {
                            incompatibilityTooltip.show(imgInfo, p.getX(), p.getY());
                        }
                    }
                }
            });

            // Hides and drops the tooltip so the next hover builds a new one.
            this.imgInfo.setOnMouseExited(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    if (incompatibilityTooltip != null) {
                        incompatibilityTooltip.hide();
                        incompatibilityTooltip = null;
                    }
                }
            });
        }
    }
}
