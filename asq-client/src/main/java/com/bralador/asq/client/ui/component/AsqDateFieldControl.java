/*
 * Wraps a text field and a calendar icon into a date input whose LocalDate value and displayed
 * text are kept in step: setValue writes both, and losing focus parses the typed text back into
 * the value. Clicking the icon builds a CalendarView popup, and a date picked there goes through
 * PopupListener into setValue and then fires ON_EDIT_DATE_ACTION, which reaches the handler stored
 * in onEditDateAction. Validation state is tracked per source class, and the error styling,
 * caption swap and warning icon are reset only when the last source is marked valid. initialize
 * must run before the value, editWidth or showYearInEditField properties are used, since it
 * creates them.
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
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
import javafx.scene.text.Text;
import javafx.stage.Popup;

import lombok.extern.slf4j.Slf4j;

/**
 * Field control showing a date input.
 */
@Slf4j
public class AsqDateFieldControl extends AbstractComponent implements WeakContainer, AsqDateInputControl {

	/**
	 * Event type fired on this control after a date is picked in the calendar popup.
	 */
	public static final EventType<Event> ON_EDIT_DATE_ACTION = new EventType<>(Event.ANY,"ON_EDIT_DATE_FIELD_CONTROL_ACTION"); //$NON-NLS-1$
	/**
	 * Maps each validation source class to its latest message; a repeated source overwrites its
	 * entry, and the field returns to its normal look only once the map is empty.
	 */
	private final Map<Class, String> activeValidationMessages = new HashMap<>();
	/**
	 * A single listener instance is reused every time the popup is shown.
	 */
	private final PopupListener popupListener = new PopupListener();
	/**
	 * Setting this property registers its handler for ON_EDIT_DATE_ACTION on the control,
	 * replacing the handler set before.
	 */
	protected ObjectProperty<EventHandler<Event>> onEditDateAction = new ObjectPropertyBase<EventHandler<Event>>() {
		@Override
		protected void invalidated() {
			setEventHandler(ON_EDIT_DATE_ACTION, get());
		}

		@Override public Object getBean() {
			return this;
		}

		@Override public String getName() {
			return "onEditDateAction"; //$NON-NLS-1$
		}
	};
	/**
	 * The selected date of the input field.
	 */
	private ObjectProperty<LocalDate> value;
	private WeakAdapter weak;
	private Popup popup;
	private CalendarView content;
	/**
	 * Raised while the focus-loss listener rewrites value and text, so a nested focus-loss
	 * notification during that work returns at once.
	 */
	private boolean textSetProgrammatically;
	/**
	 * Preferred width for the text field; the default -1 keeps the width from the scene file.
	 */
	private DoubleProperty editWidth;
	@FXML
	private TextField dateField;
	@FXML
	private Text caption;
	@FXML
	private Text errorCaption;
	@FXML
	private ImageView calendar;

	/**
	 * When true the field shows and parses full dates; when false it uses month and day only ("MMM
	 * dd"), and the year comes from createDateTimeFormatter.
	 */
	private BooleanProperty showYearInEditField;

	@Override
	public String getSceneFile() {
		return "fxml/component/dateFieldControl.fxml"; //$NON-NLS-1$
	}

	@Override
	public void initialize(URL url, ResourceBundle resourceBundle) {
		super.initialize(url, resourceBundle);
		value = new SimpleObjectProperty<>(this, "value", null); //$NON-NLS-1$
		editWidth = new SimpleDoubleProperty(this, "editWidth", -1); //$NON-NLS-1$
		showYearInEditField = new SimpleBooleanProperty(this, "showYearInEditField", true); //$NON-NLS-1$
		weak = new WeakAdapter();
		// On focus loss the typed text becomes the value: empty text clears the value, text that
		// does not parse is replaced by the current value's text, and parsed text goes through
		// setValue, which also reformats the text.
		weak.addChangeListener(dateField.focusedProperty(), (observable, oldValue, newValue) -> {
			if (!newValue) {
				if (textSetProgrammatically) {
					return;
				}
				textSetProgrammatically = true;
				if (StringUtils.isEmpty(getText())) {
					setValue(null);
				} else if (isShowYearInEditField()) {
					final LocalDate parsedValue = ExtendedStringUtils.parseLocalDate(getText());
					if (parsedValue == null) {
						// Unparsable input is discarded and the previous value is shown again; the
						// value itself does not change.
						setText(ExtendedStringUtils.convertDate(TemporalUtils.asDate(getValue())));
					} else {
						setValue(parsedValue);
					}
				} else {
					// With the year hidden, text such as "Jul 04" takes the year of the current
					// value, or of today when there is none.
					final DateTimeFormatter dateTimeFormatter = createDateTimeFormatter();
					final LocalDate parsedValue = StringUtils.parseLocalDate(getText(), dateTimeFormatter);
					if (parsedValue == null) {
						setText(StringUtils.convertDate(TemporalUtils.asDate(getValue()), "MMM dd")); //$NON-NLS-1$
					} else {
						setValue(parsedValue);
					}
				}
				textSetProgrammatically = false;
			}
		});
		// Only widths above -1 are applied: setting 120 sets the preferred width to 120, and going
		// back to -1 afterwards leaves 120 in place.
		weak.addChangeListener(editWidthProperty(), (ov, oldWidth, newWidth) -> {
			if (newWidth.doubleValue() > -1) {
				dateField.setPrefWidth(newWidth.doubleValue());
			}
		});
	}

	/**
	 * Builds a parser for month-and-day text in the session locale; since "MMM dd" has no year,
	 * parseDefaulting fills it from the current value, else the current year. Example: value
	 * 2021-03-05 and text "Jul 04" parse to 2021-07-04.
	 */
	private DateTimeFormatter createDateTimeFormatter() {
		final int defaultYear;
		// value is checked for null because the property exists only after initialize.
		if (value != null && value.getValue() != null) {
			defaultYear = value.getValue().getYear();
		} else {
			defaultYear = Year.now().getValue();
		}
		return new DateTimeFormatterBuilder()
				.appendPattern("MMM dd")//$NON-NLS-1$
				.parseDefaulting(ChronoField.YEAR, defaultYear)
				.toFormatter(UserSession.getInstance().getActiveLocale().toLocale());
	}

	/**{@inheritDoc}*/
	@Override
	public LocalDate getValue() {
		return valueProperty().get();
	}

	/**{@inheritDoc}*/
	@Override
	public void setValue(LocalDate value) {
		valueProperty().set(value);
		if (isShowYearInEditField()) {
			setText(ExtendedStringUtils.convertLocalDate(value));
		} else {
			setText(StringUtils.convertLocalDate(value, "MMM dd")); //$NON-NLS-1$
		}
	}

	/**{@inheritDoc}*/
	@Override
	public ObjectProperty<LocalDate> valueProperty() {
		return value;
	}

	/**
	 * Prepares the popup: the 210x210 CalendarView is created only when none is held, the current
	 * value is preselected when there is one, and a new Popup is built around the calendar on each
	 * call.
	 */
	private void initializePopup() {
		final Locale locale = UserSession.getInstance().getActiveLocale().toLocale();
		if (content == null) {
			content = new CalendarView(locale);
			content.setMinSize(210, 210);
			content.setPrefSize(210, 210);
			content.setMaxSize(210, 210);
			content.setEffect(new DropShadow());
		}
		if (getValue() != null) {
			content.setSelectedDate(TemporalUtils.asDate(getValue()));
		}
		// Picking a day hides the popup and drops both references, so the next click builds a
		// fresh calendar.
		content.setOnDateCellClickAction(event -> {
			popup.hide();
			popup = null;
			content = null;
		});
		// The Popup hides on outside clicks or Escape, consumes the click that hides it, and is
		// not moved to fit the screen.
		PlatformHelper.run(() -> {
			popup = new Popup();
			popup.setAutoHide(true);
			popup.setAutoFix(false);
			popup.setConsumeAutoHidingEvents(true);
			popup.setHideOnEscape(true);
			popup.getContent().add(content);
		});
	}

	/**{@inheritDoc}*/
	@Override
	public void requestFocus() {
		dateField.requestFocus();
	}

	/**{@inheritDoc}*/
	@Override
	public String getText() {
		return textProperty().get();
	}

	/**{@inheritDoc}*/
	@Override
	public void setText(String value) {
		textProperty().set(value);
	}

	public TextField getDateField() {
		return dateField;
	}

	public void setDateField(TextField dateField) {
		this.dateField = dateField;
	}

	/**
	 * The text is the text field's own property, so getText and setText read and write the field
	 * directly.
	 */
	public StringProperty textProperty() {
		return dateField.textProperty();
	}

	public ReadOnlyBooleanProperty dateFieldFocusedProperty() {
		return dateField.focusedProperty();
	}

	/**{@inheritDoc}*/
	public String getCaption() {
		return captionProperty().get();
	}

	/**{@inheritDoc}*/
	public void setCaption(String value) {
		captionProperty().set(value);
	}

	/**{@inheritDoc}*/
	public StringProperty captionProperty() {
		return caption.textProperty();
	}

	public String getErrorCaption() {
		return errorCaptionProperty().get();
	}

	public void setErrorCaption(String value) {
		errorCaptionProperty().set(value);
	}

	public StringProperty errorCaptionProperty() {
		return errorCaption.textProperty();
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

	public String getPromptText() {
		return promptTextProperty().get();
	}

	public void setPromptText(String value) {
		promptTextProperty().set(value);
	}

	public StringProperty promptTextProperty() {
		return dateField.promptTextProperty();
	}

	/**
	 * A click (wired in the scene file) rebuilds the popup and shows it.
	 */
	@FXML
	protected void handleMouseClicked(MouseEvent event) {
		initializePopup();
		showPopup();
	}

	/**
	 * Places the popup from the window position and the control's scene bounds: x = window x +
	 * maxX - 180, y = window y + maxY - calendar height + 15. Example: window at (100, 50), maxX
	 * 400, maxY 300 and height 210 give (320, 155).
	 */
	private void showPopup() {
		final double x = getScene().getWindow().getX();
		final double y = getScene().getWindow().getY();
		final Bounds localBounds = localToScene(getBoundsInLocal());
		popup.setX(x + localBounds.getMaxX() + -180);
		popup.setY(y + localBounds.getMaxY() - content.prefHeight(-1) - -15);
		popup.show(getScene().getWindow());
		// The selection listener is attached after showing, so a picked date reaches setValue and
		// fires ON_EDIT_DATE_ACTION.
		UiUtils.assignChangeListener(content.selectedDateProperty(), popupListener);
	}

	/**{@inheritDoc}*/
	@Override
	public void disposeReferences() {
		weak.dispose();
		popup = null;
		content = null;
	}

	/**{@inheritDoc}*/
	public final ObjectProperty<EventHandler<Event>> onEditDateActionProperty() {
		return onEditDateAction;
	}

	public final EventHandler<Event> getOnEditDateAction() {
		return onEditDateActionProperty().get();
	}

	public final void setOnEditDateAction(EventHandler<Event> value) {
		onEditDateActionProperty().set(value);
	}

	/**{@inheritDoc}*/
	@Override
	public void setValid(Class validationSource) {
		log.debug("calling setValid({})", this); //$NON-NLS-1$
		activeValidationMessages.remove(validationSource);
		if (activeValidationMessages.isEmpty()) {
			dateField.getStyleClass().clear();
			dateField.getStyleClass().addAll("text-input", "text-field", "asq-date-pane-edit"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			dateField.setPromptText(""); //$NON-NLS-1$
			caption.getStyleClass().clear();
			caption.getStyleClass().add("asq-text-pane-label"); //$NON-NLS-1$
			caption.setVisible(true);
			errorCaption.setVisible(false);
			clearWarningTooltip();
		}
		log.debug("dateField.getStyleClass() = {}", dateField.getStyleClass()); //$NON-NLS-1$
		log.debug("caption.getStyleClass() = {}", caption.getStyleClass()); //$NON-NLS-1$
	}


	/**{@inheritDoc}*/
	@Override
	public void setInvalid(Class validationSource, String validationMessage, GraphicOptionEnum... options) {
		log.debug("calling setInvalid({})", this); //$NON-NLS-1$
		final List<GraphicOptionEnum> optionList = new ArrayList<>(Arrays.asList(options));
		log.debug("options {}", optionList); //$NON-NLS-1$
		activeValidationMessages.put(validationSource, validationMessage);
		for (GraphicOptionEnum option : optionList) {
			switch (option) {
			// SET_PROMPT_TEXT has no visible effect here.
			case SET_PROMPT_TEXT:
				break;
			case SHOW_ERROR_CAPTION:
				caption.setVisible(false);
				errorCaption.setVisible(true);
				break;
			case SHOW_WARNING_TOOLTIP:
				createWarningTooltip(validationMessage);
				break;
			case HIGHLIGHT_CAPTION:
				caption.getStyleClass().add("asq-validation-error"); //$NON-NLS-1$
				break;
			// Any other option marks the text field itself.
			default:
				dateField.getStyleClass().add("asq-validation-error"); //$NON-NLS-1$
				break;
			}
		}
		log.debug("textField.getStyleClass() = {}", dateField.getStyleClass()); //$NON-NLS-1$
	}


	/**
	 * Reuses the first ImageView child that is not the calendar icon by updating its tooltip text
	 * and showing it; only when none exists is a 16x16 error icon built, right-aligned with a 120
	 * px right margin, and added to the children.
	 */
	private void createWarningTooltip(String message) {
		for (Node node : getChildren()) {
			if (node instanceof ImageView && !node.equals(calendar)) {
				final AsqTooltipControl warning = AsqTooltipControl.getTooltipByNode(node);
				if (warning != null) {
					warning.setTooltip(message);
				}
				node.setVisible(true);
				return;
			}
		}
		final ImageView image = new ImageView();
		image.setImage(new Image("/img/error_small.png", 16, 16, true, true)); //$NON-NLS-1$
		StackPane.setMargin(image, new Insets(0.0, 120.0, 0.0, 0.0));
		StackPane.setAlignment(image, Pos.CENTER_RIGHT);
		final AsqTooltipControl warning = new AsqTooltipControl(message);
		AsqTooltipControl.install(image, warning);
		image.setVisible(true);
		getChildren().add(image);
	}

	/**
	 * Removes only the first non-calendar ImageView, the single icon createWarningTooltip keeps.
	 */
	private void clearWarningTooltip() {
		for (Iterator<Node> iterator = getChildren().iterator(); iterator.hasNext(); ) {
			Node node = iterator.next();
			if (node instanceof ImageView && !node.equals(calendar)) {
				AsqTooltipControl.uninstall(node);
				iterator.remove();
				break;
			}
		}
	}

	/**{@inheritDoc}*/
	@Override
	public ObservableValue<Boolean> lostFocusProperty() {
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
		final String validationMessage = extractValidationMessage();
		return StringUtils.isEmpty(validationMessage) || CollectionUtils.isEmpty(messages)
				|| Arrays.asList(messages).contains(validationMessage);
	}

	@Override
	public String extractValidationMessage() {
		String result = null;
		// Only the first ImageView child other than the calendar icon is checked; the result is null
		// when it has no tooltip.
		for (Node node : getChildren()) {
			if (!(node instanceof ImageView) || node.equals(calendar)) {
				continue;
			}
			final AsqTooltipControl warning = AsqTooltipControl.getTooltipByNode(node);
			if (warning != null) {
				result = warning.getTooltip();
			}
			break;
		}
		return result;
	}

	/**
	 * Disables the text field and the calendar icon together.
	 */
	public void setDisableDateField(boolean disabled) {
		dateField.setDisable(disabled);
		calendar.setDisable(disabled);
	}

	/**
	 * Carries a popup selection into the control: the Date is converted to LocalDate and set
	 * through setValue so the text follows, then ON_EDIT_DATE_ACTION is fired on the control.
	 */
	private class PopupListener implements ChangeListener<Date> {

		@Override
		public void changed(ObservableValue<? extends Date> ov, Date oldValue,
				Date newValue) {
			log.debug("selectedDateProperty {} -> {}", oldValue, newValue); //$NON-NLS-1$
			setValue(TemporalUtils.asLocalDate(newValue));
			Event.fireEvent(AsqDateFieldControl.this, new Event(ON_EDIT_DATE_ACTION));
		}
	}
}
