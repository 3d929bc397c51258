/*
 * A JavaFX date input made of an FXML-loaded text field and a calendar image; its LocalDate lives
 * in the value property and is mirrored into the field's text, either with the year or as "MMM dd"
 * depending on showYearInEditField. Typed text is parsed back into the value only when the field
 * loses focus. Clicking builds a popup CalendarView whose selected date sets the value and then
 * fires ON_EDIT_DATE_ACTION. Validation messages are tracked per source class and shown through an
 * error style class and a warning image with a tooltip. The value and showYearInEditField
 * properties are created in initialize, so they are null until it has run.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.ui.UiUtils;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import lansavo.scene.control.CalendarView;

import java.net.URL;
import java.time.LocalDate;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Popup;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AsqDateField extends AbstractComponent implements WeakContainer, AsqDateInputControl {

    /**
     * Fired by PopupListener after a calendar pick has already updated the value; onEditDateAction
     * installs its handler for this type.
     */
    public static final EventType<Event> ON_EDIT_DATE_ACTION = new EventType<>(Event.ANY, "ON_EDIT_DATE_FIELD_ACTION");

    private static final double DIMENSIONS_210_PX = 210;

    /**
     * Keyed by validation source so several validators can mark the field independently; the
     * normal style comes back only when every source has called setValid.
     */
    private final transient Map<Class, String> activeValidationMessages = new HashMap<>();
    /**
     * One instance is handed to the selected-date property of whichever CalendarView the popup is
     * currently showing.
     */
    private final transient PopupListener popupListener = new PopupListener();
    /**
     * Each change of the handler is pushed straight into setEventHandler for ON_EDIT_DATE_ACTION,
     * so only the latest handler is registered.
     */
    protected transient ObjectProperty<EventHandler<Event>> onEditDateAction
            = new ObjectPropertyBase<EventHandler<Event>>() {
        @Override
        protected void invalidated() {
            setEventHandler(ON_EDIT_DATE_ACTION, get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onEditDateAction";
        }
    };
    private ObjectProperty<LocalDate> value;

    private transient WeakAdapter weak;

    private transient Popup popup;
    private transient CalendarView content;

    /**
     * Set while the focus-lost handler rewrites the text and value, so a focus-lost event arriving
     * during that work is ignored instead of re-parsing half-written text.
     */
    private boolean textSetProgrammatically;

    @FXML
    @Getter
    @Setter
    private TextField dateField;
    @FXML
    private ImageView calendar;

    private BooleanProperty showYearInEditField;

    @Override
    public void initialize(final URL url, final ResourceBundle rb) {
        super.initialize(url, rb);
        weak = new WeakAdapter();
        value = new SimpleObjectProperty<>(this, "value", null);
        // The field shows the full date with the year unless a caller turns this off.
        showYearInEditField = new SimpleBooleanProperty(this, "showYearInEditField", true);
        // parse the typed text into the value once the field loses focus
        weak.addChangeListener(dateField.focusedProperty(), ((observable, oldFocused, focused) -> {
            if (!focused) {
                if (textSetProgrammatically) {
                    return;
                }
                textSetProgrammatically = true;
                // Empty text clears the value; setValue then rewrites the text for a null date.
                if (StringUtils.isEmpty(getText())) {
                    setValue(null);
                } else {
                    if (isShowYearInEditField()) {
                        LocalDate newValue = ExtendedStringUtils.parseLocalDate(getText());
                        // Unparseable text is not turned into null: the text is reset from the
                        // current value and the value stays unchanged.
                        if (newValue == null) {
                            setText(ExtendedStringUtils.convertDate(TemporalUtils.asDate(getValue())));
                        } else {
                            setValue(newValue);
                        }
                    } else {
                        // Without a year the text is parsed in the session locale as month and
                        // day, and the formatter supplies the year.
                        DateTimeFormatter dateTimeFormatter = createDateTimeFormatter();
                        LocalDate newValue = StringUtils.parseLocalDate(getText(), dateTimeFormatter);
                        if (newValue == null) {
                            setText(StringUtils.convertDate(TemporalUtils.asDate(getValue()), "MMM dd"));
                        } else {
                            setValue(newValue);
                        }
                    }
                }
                // Cleared again so the next loss of focus is handled.
                textSetProgrammatically = false;
            }
        }));
    }

    // the year is missing from the "MMM dd" text, so it is taken from the current value or today
    private DateTimeFormatter createDateTimeFormatter() {
        // With a value in 2030, typing "Mar 05" (English locale) yields the fifth of March 2030;
        // with no value, the current year is used.
        int defaultYear;
        if (value == null || value.getValue() == null) {
            defaultYear = Year.now().getValue();
        } else {
            defaultYear = value.getValue().getYear();
        }
        return new DateTimeFormatterBuilder().appendPattern("MMM dd")
                .parseDefaulting(ChronoField.YEAR, defaultYear)
                .toFormatter(UserSession.getInstance().getActiveLocale().toLocale());
    }

    @Override
    public String getSceneFile() {
        return "fxml/component/dateValue.fxml";
    }

    @FXML
    protected void handleMouseClicked(final MouseEvent event) {
        // Must run before showPopup, which reads both popup and content.
        initializePopup();
        showPopup();
    }

    private void showPopup() {
        // The window's screen position plus the control's bounds within the scene gives the
        // control's position on screen.
        double x = getScene().getWindow().getX();
        double y = getScene().getWindow().getY();

        final Bounds localBounds = localToScene(getBoundsInLocal());
        // The popup's left edge is set 180 px left of the control's right edge; its top is set so
        // its bottom lands 15 px below the control's bottom, e.g. a 210 px calendar starts 195 px
        // above that bottom edge.
        popup.setX(x + localBounds.getMaxX() + (-180.0));
        popup.setY(y + localBounds.getMaxY() - content.prefHeight(-1) - (-15.0));
        popup.show(getScene().getWindow());
        // The listener is attached to the current CalendarView's selection, which may be a newly
        // built one after a previous pick cleared content.
        UiUtils.assignChangeListener(content.selectedDateProperty(), popupListener);
    }

    @Override
    public void disposeReferences() {
        // Releases the listeners registered through the weak adapter and drops the popup and
        // calendar so a new click rebuilds them.
        weak.dispose();
        this.popup = null;
        this.content = null;
    }

    private void initializePopup() {
        Locale locale = UserSession.getInstance().getActiveLocale().toLocale();
        // Reused across clicks until a day is clicked; the fixed 210 px size is what
        // content.prefHeight(-1) reports to showPopup.
        if (content == null) {
            content = new CalendarView(locale, Calendar.getInstance());
            content.setMinSize(DIMENSIONS_210_PX, DIMENSIONS_210_PX);
            content.setPrefSize(DIMENSIONS_210_PX, DIMENSIONS_210_PX);
            content.setMaxSize(DIMENSIONS_210_PX, DIMENSIONS_210_PX);
            content.setEffect(new DropShadow());
        }

        // Preselects the current value; with no value the calendar keeps its own selection.
        if (getValue() != null) {
            content.setSelectedDate(TemporalUtils.asDate(getValue()));
        }

        // Picking a day closes the popup and drops both popup and calendar, so the next click
        // creates a fresh CalendarView.
        content.setOnDateCellClickAction(event -> {
            popup.hide();
            popup = null;
            content = null;
        });

        // A new Popup is built on every click; auto-hide and Escape close it, and the click that
        // auto-hides it is consumed rather than passed on.
        PlatformHelper.run(() -> {
            popup = new Popup();
            popup.setAutoHide(true);
            popup.setAutoFix(false);
            popup.setConsumeAutoHidingEvents(true);
            popup.setHideOnEscape(true);
            popup.getContent().add(content);
        });
    }

    @Override
    public void requestFocus() {
        dateField.requestFocus();
    }

    @Override
    public String getText() {
        return textProperty().get();
    }

    @Override
    public void setText(String value) {
        textProperty().set(value);
    }

    public final ObjectProperty<EventHandler<Event>> onEditDateActionProperty() {
        return this.onEditDateAction;
    }

    public final EventHandler<Event> getOnEditDateAction() {
        return this.onEditDateActionProperty().get();
    }

    public final void setOnEditDateAction(EventHandler<Event> value) {
        this.onEditDateActionProperty().set(value);
    }

    /**
     * The text is the inner field's own property, so setText changes what is shown without
     * touching the value until focus is lost.
     */
    public StringProperty textProperty() {
        return dateField.textProperty();
    }

    public ReadOnlyBooleanProperty dateFieldFocusedProperty() {
        return dateField.focusedProperty();
    }

    @Override
    public final boolean isShowYearInEditField() {
        return showYearInEditFieldProperty().get();
    }

    @Override
    public final void setShowYearInEditField(boolean value) {
        showYearInEditFieldProperty().set(value);
    }

    @Override
    public BooleanProperty showYearInEditFieldProperty() {
        return showYearInEditField;
    }

    @Override
    public void setValid(Class validationSource) {
        log.debug("calling setValid({})", this);
        // Only this source's message is removed; others still keep the field in its error state.
        activeValidationMessages.remove(validationSource);
        if (activeValidationMessages.isEmpty()) {
            // Replaces the whole style list with three fixed classes, which also drops
            // "asq-validation-error" and any class added elsewhere.
            dateField.getStyleClass().clear();
            dateField.getStyleClass().addAll("text-input", "text-field", "asq-date-pane-edit");
            dateField.setPromptText("");
            clearWarningTooltip();
        }
        log.debug("dateField.getStyleClass() = {}", dateField.getStyleClass());
    }

    @Override
    public void setInvalid(Class validationSource, String validationMessage, GraphicOptionEnum... options) {
        log.debug("calling setInvalid({})", this);
        List<GraphicOptionEnum> optionList = new ArrayList<>(Arrays.asList(options));
        log.debug("options {}", optionList);
        // The message is recorded even when options is empty, so setValid is still needed to clear
        // it.
        activeValidationMessages.put(validationSource, validationMessage);
        for (GraphicOptionEnum option : optionList) {
            // The three caption and prompt options have no effect here; SHOW_WARNING_TOOLTIP shows
            // the warning icon and every other option adds the error style class.
            switch (option) {
            case SET_PROMPT_TEXT:
            case SHOW_ERROR_CAPTION:
            case HIGHLIGHT_CAPTION:
                break;
            case SHOW_WARNING_TOOLTIP:
                createWarningTooltip(validationMessage);
                break;
            default:
                dateField.getStyleClass().add("asq-validation-error");
                break;
            }
        }

        log.debug("textField.getStyleClass() = {}", dateField.getStyleClass());
    }

    private void createWarningTooltip(String message) {
        // Any image child other than the calendar image counts as the warning icon; the first one
        // found gets the new message and is shown again.
        for (Node node : getChildren()) {
            if (node instanceof ImageView && !node.equals(calendar)) {
                AsqTooltipControl warning = AsqTooltipControl.getTooltipByNode(node);
                if (warning != null) {
                    warning.setTooltip(message);
                }
                node.setVisible(true);
                return;
            }
        }
        // When no icon exists yet, a 16 px image is added on the right, kept 120 px from the right
        // edge by its StackPane margin.
        ImageView image = new ImageView();
        image.setImage(new Image("/img/error_small.png", 16d, 16d, true, true));
        StackPane.setMargin(image, new Insets(0, 120d, 0, 0d));
        StackPane.setAlignment(image, Pos.CENTER_RIGHT);
        AsqTooltipControl warning = new AsqTooltipControl(message);
        AsqTooltipControl.install(image, warning);
        image.setVisible(true);
        getChildren().add(image);
    }

    private void clearWarningTooltip() {
        // Removes only the first non-calendar image, the single warning icon that
        // createWarningTooltip adds; removing through the iterator avoids modifying the list
        // during a for-each.
        for (Iterator<Node> iterator = getChildren().iterator(); iterator.hasNext();) {
            Node node = iterator.next();
            if (node instanceof ImageView && !node.equals(calendar)) {
                AsqTooltipControl.uninstall(node);
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public LocalDate getValue() {
        return valueProperty().get();
    }

    @Override
    public void setValue(LocalDate value) {
        // The value is set first, then the text is regenerated in the current format, which is how
        // parsed input is written back in normal form.
        valueProperty().set(value);
        if (isShowYearInEditField()) {
            setText(ExtendedStringUtils.convertLocalDate(value));
        } else {
            setText(StringUtils.convertLocalDate(value, "MMM dd"));
        }
    }

    @Override
    public ObjectProperty<LocalDate> valueProperty() {
        return value;
    }

    @Override
    public ObservableValue<Boolean> lostFocusProperty() {
        // This is the focused state itself, so listeners see false when focus leaves the field and
        // true when it returns.
        return dateField.focusedProperty();
    }

    public Pos getDateFieldTextAlignment() {
        return dateFieldTextAlignmentProperty().get();
    }

    public void setDateFieldTextAlignment(Pos value) {
        dateFieldTextAlignmentProperty().set(value);
    }

    public ObjectProperty<Pos> dateFieldTextAlignmentProperty() {
        return dateField.alignmentProperty();
    }

    @Override
    public boolean isValidOrInvalidWithMessages(String... messages) {
        // True when no warning icon message exists, when no messages are given, or when the
        // current message is one of them.
        String validationMessage = extractValidationMessage();
        return StringUtils.isEmpty(validationMessage) || CollectionUtils.isEmpty(messages) || Arrays.asList(messages).contains(validationMessage);
    }

    @Override
    public String extractValidationMessage()  {
        // The message is read from the warning icon's tooltip, so only messages shown with
        // SHOW_WARNING_TOOLTIP are found; the result is null when no icon or tooltip exists.
        String result = null;
        for (Node node : getChildren()) {
            if (!(node instanceof ImageView) || node.equals(calendar)) {
                continue;
            }
            AsqTooltipControl warning = AsqTooltipControl.getTooltipByNode(node);
            if (warning != null) {
                result = warning.getTooltip();
            }
            break;
        }
        return result;
    }

    /**
     * The Date from the calendar is converted to LocalDate and stored through setValue, which also
     * updates the text; the event is fired afterwards so handlers see the new value.
     */
    private class PopupListener implements ChangeListener<Date> {
        @Override
        public void changed(ObservableValue<? extends Date> ov, Date oldValue, Date newValue) {
            log.debug("selectedDateProperty {} -> {}", oldValue, newValue);
            setValue(TemporalUtils.asLocalDate(newValue));
            fireEvent(new Event(ON_EDIT_DATE_ACTION));
        }
    }

}
