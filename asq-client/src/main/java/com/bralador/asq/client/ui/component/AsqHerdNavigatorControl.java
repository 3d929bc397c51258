/*
 * Provides a combo box control with two extra check boxes, selection and separate, and an
 * installation-date text field with a calendar popup. The check boxes' selected and onAction
 * properties are exposed directly as this control's own properties. The date is held in an
 * ObjectProperty<LocalDate> created in initialize and kept in step with the field's text.
 * setHerdNavigatorInstallationDate writes both, losing focus parses the typed text, and the popup
 * calendar writes back through PopupListener. Validation state is shown by a warning image
 * inserted at the front of the date container together with an error style class on the field.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.ui.UiUtils;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.database.entities.TranslatableEntity;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import lansavo.scene.control.CalendarView;

import java.net.URL;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.stage.Popup;

import lombok.extern.slf4j.Slf4j;

/**
 * ComboBox with HerdNavigator options: a selection check box, a separate check box and an installation date.
 *
 * @param <T> type of the list items
 */
@Slf4j
public class AsqHerdNavigatorControl<T extends TranslatableEntity> extends AsqComboBoxControl<T> {

    /**
     * Position in getChildren() of the node that setDisableList disables, so it depends on the
     * child order in the FXML.
     */
    private static final int ITEM_LIST_NODE_INDEX = 3;
    /**
     * A single listener instance for the life of the control, handed to assignChangeListener each
     * time the popup is shown.
     */
    private final AsqHerdNavigatorControl<T>.PopupListener popupDateListener = new PopupListener();
    @FXML
    private CheckBox check;
    @FXML
    private CheckBox separate;
    @FXML
    private HBox containerHerdNavigatorInstallationDate;
    @FXML
    private ImageView imageCalendar;
    @FXML
    private AsqTextField herdNavigatorInstallationDateField;
    // HerdNavigator installation date
    private CalendarView calendarView;
    /**
     * Created by initializePopupDate on each calendar click and set to null when a date cell is
     * clicked.
     */
    private Popup popupDate;
    /**
     * Created in initialize, so the date property accessors return null before then.
     */
    private ObjectProperty<LocalDate> herdNavigatorInstallationDate;
    // flag to know if the text has been set via property or by binding
    private boolean textSetProgrammatically;

    /**
     * call a popup with a calendar
     */
    @FXML
    protected final void handleCalendarMouseClicked(MouseEvent event) {
        // Clicks on a disabled calendar icon are ignored; each accepted click builds a new
        // CalendarView and Popup before showing them.
        if (!imageCalendar.isDisabled()) {
            initializePopupDate();
            showPopupDate();
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // default values
        check.setSelected(false);
        separate.setSelected(false);
        // The date starts out null and the field starts out empty.
        herdNavigatorInstallationDate = new SimpleObjectProperty<>(this, "herdNavigatorInstallationDate", null);
        herdNavigatorInstallationDateField.setText("");
        // this var is used to tell the focus property listener if the text modification comes from code
        textSetProgrammatically = true;

        // On focus loss, empty text clears the date; unparseable text is overwritten with the text
        // of the current date; parseable text becomes the date, and its text is rewritten in the
        // standard format. Example: typing a bad string over a valid date and tabbing out restores
        // the old date's text.
        weak.addChangeListener(herdNavigatorInstallationDateField.focusedProperty(), (observableValue, oldValue, newValue) -> {
            // if newValue = false : the herdNavigatorInstallationDate lose focus
            if (!newValue && !textSetProgrammatically) {
                // only reformat if herdNavigatorInstallationDate is not empty
                if (!StringUtils.isEmpty(getHerdNavigatorInstallationDateText())) {
                    final LocalDate newDate = ExtendedStringUtils.parseLocalDate(getHerdNavigatorInstallationDateText());
                    if (newDate == null) {
                        setHerdNavigatorInstallationDateText(ExtendedStringUtils.convertDate(TemporalUtils.asDate( getHerdNavigatorInstallationDate())));
                    } else {
                        setHerdNavigatorInstallationDate(newDate);
                    }
                } else {
                    setHerdNavigatorInstallationDate(null);
                }
            }
        });
        // From here on the flag stays false, so every later focus loss on the field goes through
        // the checks above.
        textSetProgrammatically = false;
    }

    @Override
    public String getSceneFile() {
        return "fxml/component/herdNavigatorControl.fxml";
    }

    public Boolean isSelected() {
        return selectedProperty().get();
    }

    public void setSelected(Boolean value) {
        selectedProperty().set(value);
    }

    public BooleanProperty selectedProperty() {
        // Selected, onAction and their accessors all delegate to the selection check box, so
        // listeners see the box's own changes.
        return check.selectedProperty();
    }

    public Boolean isSeparate() {
        return separateProperty().get();
    }

    public void setSeparate(Boolean value) {
        separateProperty().set(value);
    }

    /**
     * Corresponding to Separate
     *
     * @return Separate
     */
    public BooleanProperty separateProperty() {
        return separate.selectedProperty();
    }

    public EventHandler<ActionEvent> getOnAction() {
        return onActionProperty().get();
    }

    public void setOnAction(EventHandler<ActionEvent> value) {
        onActionProperty().set(value);
    }

    public ObjectProperty<EventHandler<ActionEvent>> onActionProperty() {
        // This is the check box's action handler, not the combo box's.
        return check.onActionProperty();
    }

    public EventHandler<ActionEvent> getOnSeparate() {
        return onSeparateProperty().get();
    }

    public void setOnSeparate(EventHandler<ActionEvent> value) {
        onSeparateProperty().set(value);
    }

    /**
     * Corresponding to Separate
     *
     * @return Separate
     */
    public ObjectProperty<EventHandler<ActionEvent>> onSeparateProperty() {
        return separate.onActionProperty();
    }

    public void setDisableList(boolean value) {
        // Disables by position, so a change in the FXML child order changes which node is
        // affected.
        getChildren().get(ITEM_LIST_NODE_INDEX).setDisable(value);
    }

    public void setSeparateVisible(boolean value) {
        // Only hides the separate box; its selected value stays as it was.
        separate.setVisible(value);
    }

    /**
     * HerdNavigator installation date
     *
     * @return installation date
     */
    public final LocalDate getHerdNavigatorInstallationDate() {
        return herdNavigatorInstallationDateProperty().get();
    }

    public final void setHerdNavigatorInstallationDate(LocalDate value) {
        // Updates the property first, then rewrites the field text from the same value.
        herdNavigatorInstallationDateProperty().set(value);
        setHerdNavigatorInstallationDateText(ExtendedStringUtils.convertLocalDate(value));
    }

    /**
     * HerdNavigator installation date
     *
     * @return installation date property
     */
    public final ObjectProperty<LocalDate> herdNavigatorInstallationDateProperty() {
        return herdNavigatorInstallationDate;
    }

    /**
     * HerdNavigator installation date (user text)
     *
     * @return installation date text
     */
    public final String getHerdNavigatorInstallationDateText() {
        return herdNavigatorInstallationDateTextProperty().get();
    }

    public final void setHerdNavigatorInstallationDateText(String value) {
        // Writing only the text leaves the date property unchanged until the field loses focus or
        // setHerdNavigatorInstallationDate is called.
        herdNavigatorInstallationDateTextProperty().set(value);
    }

    /**
     * HerdNavigator installation date (user text)
     *
     * @return installation date text property
     */
    public final StringProperty herdNavigatorInstallationDateTextProperty() {
        return herdNavigatorInstallationDateField.textProperty();
    }

    /**
     * Initialize and configure the herdNavigatorInstallationDate calendar CalendarView used in the popup window
     */
    private void initializePopupDate() {
        // The calendar follows the user's active locale from the session.
        final Locale locale = UserSession.getInstance().getActiveLocale().toLocale();
        calendarView = new CalendarView(locale);
        calendarView.setMinSize(210, 210);
        calendarView.setPrefSize(210, 210);
        calendarView.setMaxSize(210, 210);
        calendarView.setEffect(new DropShadow());
        // initialization of the calendar in the ongoing date
        if (getHerdNavigatorInstallationDate() != null) {
            // CalendarView works with java.util.Date, so the LocalDate is converted before it is
            // preselected.
            calendarView.setSelectedDate(TemporalUtils.asDate(getHerdNavigatorInstallationDate()));
        }
        // close the popup on click on a date cell
        calendarView.setOnDateCellClickAction(event -> {
            // Only hides and drops the popup; the chosen date reaches the control through
            // PopupListener on the selected-date property.
            popupDate.hide();
            popupDate = null;
        });

        // showPopupDate reads popupDate right after this call, so the popup is expected to exist
        // once PlatformHelper.run returns.
        PlatformHelper.run(() -> {
            popupDate = new Popup();
            // The popup closes on an outside click or Escape, and the closing click is consumed so
            // it does not reach other nodes.
            popupDate.setAutoHide(true);
            popupDate.setAutoFix(false);
            popupDate.setConsumeAutoHidingEvents(true);
            popupDate.setHideOnEscape(true);
            popupDate.getContent().add(calendarView);
        });
    }

    /**
     * Display the herdNavigatorInstallationDate calendar popup at the good place
     */
    private void showPopupDate() {
        final double x = getScene().getWindow().getX();
        final double y = getScene().getWindow().getY();
        final Bounds localBounds = localToScene(getBoundsInLocal());
        // position the popup relative to the control
        popupDate.setX(x + localBounds.getMaxX() - 410D);
        // Example: window y 50, control maxY 300 and calendar height 210 give 50 + 300 - 210 + 20
        // = 160, so the popup ends 20 pixels below the control's bottom.
        popupDate.setY(y + localBounds.getMaxY() - calendarView.getPrefHeight() + 20D);
        // The popup is owned by the control's window and is shown before the date listener is
        // attached.
        popupDate.show(getScene().getWindow());
        // bind the herdNavigatorInstallationDate value to the calendar date
        UiUtils.assignChangeListener(calendarView.selectedDateProperty(), popupDateListener);
    }

    public void setInvalidHerdNavigatorInstallationDate() {
        log.debug("calling setInvalidHerdNavigatorInstallationDate({})", this);
        createWarningHerdNavigatorInstallationDateTooltip();
        // The error class is added on each call; setValidHerdNavigatorInstallationDate removes it
        // by resetting the whole class list.
        herdNavigatorInstallationDateField.getStyleClass().add("asq-validation-error");

    }

    public void setValidHerdNavigatorInstallationDate() {
        log.debug("calling setValidHerdNavigatorInstallationDate({})", this);
        // Rebuilding the list from the base text-field classes drops asq-validation-error however
        // many times it was added.
        herdNavigatorInstallationDateField.getStyleClass().clear();
        herdNavigatorInstallationDateField.getStyleClass().addAll("text-input", "text-field", "asq-date-pane-edit");
        herdNavigatorInstallationDateField.setPromptText( "");
        clearWarningHerdNavigatorInstallationDateTooltip();
    }

    private void createWarningHerdNavigatorInstallationDateTooltip() {
        // The message comes from the inherited resourceBundle under this key.
        final String message = resourceBundle.getString("VmsInstanceEditPane.prompt.validation.specifyHerdNavigatorInstallationDate");
        final Node node = containerHerdNavigatorInstallationDate.getChildren().get(0);
        // An id-less ImageView in first place is taken to be an earlier warning image, so its
        // tooltip text is updated and it is shown again; otherwise a new warning image is inserted
        // at index 0, so repeated invalid calls keep only one.
        if (node instanceof ImageView && node.getId() == null) {
            final AsqTooltipControl warning = AsqTooltipControl.getTooltipByNode(node);
            if (warning != null) {
                warning.setTooltip(message);
            }
            node.setVisible(true);
        } else {
            final ImageView image = getWarningImage(message);
            containerHerdNavigatorInstallationDate.getChildren().add(0, image);
        }
    }

    private void clearWarningHerdNavigatorInstallationDateTooltip() {
        // Expects the container to have at least one child; only an id-less ImageView in first
        // place, the warning image, is removed, and children with ids stay.
        final Node node = containerHerdNavigatorInstallationDate.getChildren().get(0);
        if (node instanceof ImageView && node.getId() == null) {
            containerHerdNavigatorInstallationDate.getChildren().remove(0);
        }
    }

    /**
     * Listener used to translate the CalendarView date (which is a java Date) and set it as the herdNavigatorInstallationDate
     */
    protected class PopupListener implements ChangeListener<Date> {

        @Override
        public void changed(ObservableValue<? extends Date> observableValue, Date oldValue, Date newValue) {
            // Each calendar selection updates both the date property and the field text through
            // the same setter.
            setHerdNavigatorInstallationDate(TemporalUtils.asLocalDate(newValue));
        }
    }
}
