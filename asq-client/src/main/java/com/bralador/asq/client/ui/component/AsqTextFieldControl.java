package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.validation.GraphicOptionEnum;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * ASQ defines text field as below:
 * <pre>
 * [ _Caption_ ]
 * /-------------[_Input_]----|
 * | edit-label | | input area |
 * \------------------------ --/
 * </pre>
 *
 * Therefore, the Class AsqTextFieldControl contains a label named 'caption' and a TextField named 'textField'.
 * Next to the 'caption' label is an error display, which is displayed in case of an validation error.
 *
 * A maximum number of characters (length) and a format can be defined for the entered text.
 */

@Slf4j
public class AsqTextFieldControl extends AbstractComponent implements WeakContainer, AsqTextInputControl {

    /**
     * Marker stored as user data on the warning icon. createWarningTooltip and clearWarningTooltip
     * both find the icon by it.
     */
    private static final String VALIDATION_ICON = "VALIDATION_ICON";

    /**
     * Holds one message per validation source class, so a second setInvalid from the same source
     * replaces its message. Default styles return only once this map is empty.
     */
    private final Map<Class, String> activeValidationMessages = new HashMap<>();

    // Maximum length
    private IntegerProperty maxLength;

    // Format rule
    private StringProperty format;

    // Format hint
    private StringProperty formatPrompt;

    // Define width for edit field
    private DoubleProperty editWidth;

    // Right margin of the edit field
    private DoubleProperty editMargin;

    // Indicates that an input is required/mandatory
    private BooleanProperty mandatory;

    // Whether the measurement unit is displayed on the right side of the input field
    private BooleanProperty showUnit;

    // Right margin of the measurement unit
    private DoubleProperty unitMargin;

    @FXML
    private TextField textField;
    @FXML
    private Text caption;
    @FXML
    private Text errorCaption;
    @FXML
    private Text unit; // e.x. degree(Celsius) as a measurement unit

    // Flag set while the text is changed by this control itself
    private boolean textSetProgrammatically;

    /**
     * Every listener registered in initialize goes through this adapter, so disposeReferences can
     * release them all in one call.
     */
    private WeakAdapter weak;

    @Override
    public void initialize(final URL url, final ResourceBundle rb) {
        super.initialize(url, rb);

        weak = new WeakAdapter();

        //listener used inside this control required for handling the maximum length and input format check
        weak.addChangeListener(textProperty(), new ChangeListener<String>() {
            @Override
            public void changed(final ObservableValue<? extends String> observableValue, final String oldValue, final String newValue) {

                // setText below fires this listener again synchronously, and the flag makes that
                // nested call return at once. Null text has nothing to check.
                if (textSetProgrammatically || newValue == null) {
                    return;
                }

                // Check for maximum length
                if (getMaxLength() > -1 && newValue.length() > getMaxLength()) {

                    // -1 means no limit and 0 allows only empty text. Example: with maxLength 5,
                    // pasting "abcdefg" leaves "abcde".
                    textSetProgrammatically = true;
                    setText(newValue.substring(0, getMaxLength()));
                    textSetProgrammatically = false;
                }

                // Format check
                if ((getFormat() != null) && !"".equals(getFormat())) {
                    // The appended '*' quantifies the last element of the format regex, and
                    // matches() must cover the whole text. Example: format "[0-9]" becomes
                    // "[0-9]*", so "12a" is rejected and empty text passes.
                    if (!newValue.matches(getFormat() + '*')) {
                        // A rejected edit restores the previous text, so the whole keystroke or
                        // paste that broke the format is dropped.
                        textSetProgrammatically = true;
                        setText(oldValue);
                        textSetProgrammatically = false;
                    }
                }
            }
        });

        // These must exist before the listeners below are added, because the property accessors
        // return these fields. -1 marks maxLength and the size settings as unset.
        maxLength = new SimpleIntegerProperty(this, "maxLength", -1);
        format = new SimpleStringProperty(this, "format");
        formatPrompt = new SimpleStringProperty(this, "formatPrompt");
        editWidth = new SimpleDoubleProperty(this, "editWidth", -1);
        editMargin = new SimpleDoubleProperty(this, "editMargin", -1);
        mandatory = new SimpleBooleanProperty(this, "mandatory", false);
        showUnit = new SimpleBooleanProperty(this, "showUnit", false);
        unitMargin = new SimpleDoubleProperty(this, "unitMargin", -1);

        //listener used inside this control required for displaying the given editWidth size change setting the preferred text field width
        weak.addChangeListener(editWidthProperty(), new ChangeListener<Number>() {
            @Override
            public void changed(final ObservableValue ov, final Number oldValue, final Number newValue) {
                // Values of -1 or below are ignored. The FXML width stays until a value is set,
                // and setting -1 later keeps the last width rather than restoring the original.
                Double value = (Double) newValue;
                if (value > -1) {
                    textField.setPrefWidth(value);
                }
            }
        });

        //listener used inside this control required for displaying the given editMargin size change setting the margin for the text field
        weak.addChangeListener(editMarginProperty(), new ChangeListener<Number>() {
            @Override
            public void changed(final ObservableValue ov, final Number oldValue, final Number newValue) {
                // Only the right inset is set, and it takes effect only while the field sits in a
                // StackPane. As with editWidth, -1 or below leaves the current margin as it is.
                Double value = (Double) newValue;
                if (value > -1) {
                    StackPane.setMargin(textField, new Insets(0, value, 0, 0));
                }
            }
        });

        //listener for the formatPrompt
        weak.addChangeListener(formatPromptProperty(), new ChangeListener<String>() {
            @Override
            public void changed(final ObservableValue<? extends String> ov, final String oldValue, final String newValue) {
                // While mandatory is true, the mandatory prompt wins and a new format prompt is
                // ignored.
                if (newValue != null && !newValue.isEmpty() && !getMandatory()) {
                    //override prompt from TextProperty with format prompt
                    textField.setPromptText(newValue);
                }
            }
        });

        //listener notified in case that the mandatory property was set
        weak.addChangeListener(mandatoryProperty(), new ChangeListener<Boolean>() {
            @Override
            public void changed(final ObservableValue<? extends Boolean> ov, final Boolean oldValue, final Boolean newValue) {
                // Only a change to true sets the prompt. Switching back to false leaves the
                // mandatory prompt in place.
                if (newValue) {
                    textField.setPromptText(resourceBundle.getString("AsqTextFieldControl.prompt.mandatory"));
                }
            }
        });

        //listener for controlling the visibility of the measurement unit
        weak.addChangeListener(showUnitProperty(), new ChangeListener<Boolean>() {
            @Override
            public void changed(final ObservableValue<? extends Boolean> ov, final Boolean oldValue, final Boolean newValue) {
                unit.setVisible(newValue);
            }
        });

        //listener for the measurement unit margin
        weak.addChangeListener(unitMarginProperty(), new ChangeListener<Number>() {
            @Override
            public void changed(final ObservableValue ov, final Number oldValue, final Number newValue) {
                Double value = (Double) newValue;
                if (value > -1) {
                    // Right inset of the unit text. As with editMargin, -1 or below is ignored.
                    StackPane.setMargin(unit, new Insets(0, value, 0, 0));
                }
            }
        });

        //hide unit by default
        unit.setVisible(false);
    }

    @Override
    public String getSceneFile() {
        return "fxml/component/textFieldControl.fxml";
    }

    // encapsulating the access to the ui components
    @Override
    public void requestFocus() {
        this.textField.requestFocus();
    }

    @Override
    public String getText() {
        return textProperty().get();
    }

    @Override
    public void setText(final String value) {
        textProperty().set(value);
    }

    public StringProperty textProperty() {
        // This is the field's own property, so listeners attached here also see the truncations
        // and format rollbacks made in initialize.
        return this.textField.textProperty();
    }

    public String getCaption() {
        return captionProperty().get();
    }

    public void setCaption(final String value) {
        captionProperty().set(value);
    }

    public String getErrorCaption() {
        return errorCaptionProperty().get();
    }

    public void setErrorCaption(final String value) {
        errorCaptionProperty().set(value);
    }

    public StringProperty errorCaptionProperty() {
        return this.errorCaption.textProperty();
    }

    public StringProperty captionProperty() {
        return this.caption.textProperty();
    }

    public final int getMaxLength() {
        return maxLength.get();
    }

    public final void setMaxLength(final int maxLength) {
        this.maxLength.set(maxLength);
    }

    public final IntegerProperty maxLengthProperty() {
        return maxLength;
    }

    public final String getFormat() {
        return format.get();
    }

    public final void setFormat(final String format) {

        this.format.set(format);
    }

    /**
     * Get the applied format.
     *
     * @return format The format
     */
    public final StringProperty formatProperty() {
        return format;
    }

    /**
     * Gets the preferred width of the edit control.
     *
     * @return the value of the edit width property.
     * See {link #editWidthProperty() }.
     */
    public final double getEditWidth() {
        return editWidthProperty().get();
    }

    /**
     * Sets the preferred width of the edit control.
     *
     * @param value to set.
     */
    public final void setEditWidth(final double value) {
        editWidthProperty().set(value);
    }

    /**
     * Property defining the preferred edit control width.
     *
     * @return The edit width property.
     */
    public DoubleProperty editWidthProperty() {
        return editWidth;
    }

    /**
     * Gets the margin to the right of the edit control or -1 if the
     * property value is not set.
     *
     * @return the value of the edit margin see {@link #editMarginProperty()}
     */
    public final double getEditMargin() {
        return editMarginProperty().get();
    }

    /**
     * Sets the a value representing margin to the right of the edit
     * control.
     *
     * @param value to set.
     */
    public final void setEditMargin(final double value) {
        editMarginProperty().set(value);
    }

    /**
     * Property defining the margin to the right of the edit control.
     *
     * @return the editMargin property.
     */
    public DoubleProperty editMarginProperty() {
        return editMargin;
    }

    /**
     * Gets the text show when the edit control is empty.
     *
     * @return the prompt text.
     */
    public String getPromptText() {
        return promptTextProperty().get();
    }

    /**
     * Sets the edit's prompt text.
     *
     * @param value the value to set.
     */
    public void setPromptText(final String value) {
        promptTextProperty().set(value);
    }

    /**
     * Property for the edit's prompt text.
     *
     * @return the property value.
     */
    public StringProperty promptTextProperty() {
        return this.textField.promptTextProperty();
    }

    /**
     * Gets the value of the property mandatory.
     *
     * @return true means that an edit is mandatory, false otherwise.
     */
    public final boolean getMandatory() {
        return mandatoryProperty().get();
    }

    /**
     * Sets the property mandatory.
     *
     * @param value value to set.
     */
    public final void setMandatory(final boolean value) {
        mandatoryProperty().set(value);
    }

    /**
     * mandatory - Property which indicates whether the edit is mandatory.
     *
     * @return the property value.
     */
    public BooleanProperty mandatoryProperty() {
        return mandatory;
    }

    /**
     * formatPrompt - the formatPrompt is a hint in how to enter the value for this textField.
     *
     * @return format The format prompt.
     */
    public String getFormatPrompt() {
        return formatPrompt.get();
    }

    /**
     * formatPrompt - the formatPrompt is a hint in how to enter the value for this textField.
     * @param value The value of the format prompt.
     */
    public void setFormatPrompt(final String value) {
        formatPrompt.set(value);
    }

    /**
     * formatPrompt - the formatPrompt is a hint in how to enter the value for this textField.
     *
     * @return format The format prompt.
     */
    public StringProperty formatPromptProperty() {
        return formatPrompt;
    }

    @Override
    public void setValid(final Class validationSource) {
        log.debug("calling setValid({})", this);
        // Removing a source that was never set leaves the map unchanged.
        activeValidationMessages.remove(validationSource);

        // Styles and caption are reset only when the last source becomes valid again, so one
        // source cannot clear another's marks.
        if (activeValidationMessages.isEmpty()) {
            //restore default styles and caption
            this.textField.getStyleClass().clear();
            this.textField.getStyleClass().addAll("text-input", "text-field", "asq-text-pane-edit");
            if (getMandatory()) {
                this.textField.setPromptText(resourceBundle.getString("AsqTextFieldControl.prompt.mandatory"));
            } else if (getFormatPrompt() != null && !getFormatPrompt().isEmpty()) {
                this.textField.setPromptText(getFormatPrompt());
            } else {
                this.textField.setPromptText("");
            }

            // Same reset for the caption, which removes the highlight added by HIGHLIGHT_CAPTION.
            this.caption.getStyleClass().clear();
            this.caption.getStyleClass().add("asq-text-pane-label");

            this.caption.setVisible(true);
            this.errorCaption.setVisible(false);

            clearWarningTooltip();
        }
        log.debug("textField.getStyleClass() = {}", textField.getStyleClass());
        log.debug("caption.getStyleClass() = {}", caption.getStyleClass());
    }

    @Override
    public void setInvalid(final Class validationSource, final String validationMessage, final GraphicOptionEnum... options) {
        // Uses a fixed right margin of 120 for the warning icon.
        this.setInvalid(validationSource, validationMessage, 120, options);
    }

    /**
     * @param validationSource   the source which initiated the invalid state
     * @param validationMessage  the message to be displayed inside the given component
     * @param validationImgMargin the margin of the image, if displayed inside the component
     * @param options            a.Option to highlight the text field, b.Option to hightlight the text in the caption control,
     *                           c.Option to add an warning tooltip to the control
     */
    public void setInvalid(final Class validationSource, final String validationMessage,
                           final double validationImgMargin, final GraphicOptionEnum... options) {

        log.debug("calling setInvalid({})", this);
        final List<GraphicOptionEnum> optionList = new ArrayList<>(Arrays.asList(options));
        log.debug("options {}", optionList);

        // The message is recorded even when no options are given. Nothing visible changes then,
        // but setValid must still be called for this source before the defaults return.
        activeValidationMessages.put(validationSource, validationMessage);

        for (final GraphicOptionEnum option : optionList) {

            // Options apply in the order given, and each adds its own effect. Any option not
            // listed below highlights the text field.
            switch (option) {
                case SET_PROMPT_TEXT:
                    // Validation issue is displayed as prompt text of the text field
                    this.textField.setPromptText(validationMessage);
                    break;

                case SHOW_ERROR_CAPTION:
                    // Validation issue is displayed by replacing the caption with the error caption
                    this.caption.setVisible(false);
                    this.errorCaption.setVisible(true);
                    break;

                case SHOW_WARNING_TOOLTIP:
                    // Validation issue is indicated with image and displayed as image tooltip
                    createWarningTooltip(validationMessage, validationImgMargin);
                    break;

                case HIGHLIGHT_CAPTION:
                    // Highlight the caption text with the validation error style
                    this.caption.getStyleClass().add("asq-validation-error");
                    break;

                default:
                    // Highlight the text field with the validation error style
                    this.textField.getStyleClass().add("asq-validation-error");
            }
        }
        log.debug("textField.getStyleClass() = {}", textField.getStyleClass());
    }

    /**
     * At most one warning icon exists per control. A later warning only updates the message and
     * shows the icon again, and its margin argument is not applied to the existing icon.
     */
    private void createWarningTooltip(final String message, final double validationImgMargin) {
        // Validation warning is already known
        for (final Node node : this.getChildren()) {
            if (node instanceof ImageView && VALIDATION_ICON.equals(node.getUserData())) {
                AsqTooltipControl warning = AsqTooltipControl.getTooltipByNode(node);
                if (warning != null) {
                    warning.setTooltip(message);
                }
                node.setVisible(true);
                return;
            }
        }

        // Not yet known
        final ImageView image = new ImageView();
        image.setUserData(VALIDATION_ICON);
        // Loaded at 16 by 16 pixels with aspect ratio preserved and smooth scaling.
        image.setImage(new Image("/img/error_small.png", 16, 16, true, true));

        //adjust margin to avoid an overlapping icon
        StackPane.setMargin(image, new Insets(0, validationImgMargin, 0, 0));
        StackPane.setAlignment(image, Pos.CENTER_RIGHT);

        final AsqTooltipControl warning = new AsqTooltipControl(message);
        // Registers the mouse handlers and stores the tooltip on the icon, which getTooltipByNode
        // reads back in the loop above.
        AsqTooltipControl.install(image, warning);

        image.setVisible(true);
        this.getChildren().add(image);
    }

    private void clearWarningTooltip() {
        // Remove the validation icon, if present
        final Iterator<Node> iterator = this.getChildren().iterator();
        while (iterator.hasNext()) {
            Node node = iterator.next();
            if (node instanceof ImageView && VALIDATION_ICON.equals(node.getUserData())) {
                // Handlers are detached before the icon leaves the children, so the tooltip no
                // longer reacts to it.
                AsqTooltipControl.uninstall(node);
                iterator.remove();
                // Stops at the first match because createWarningTooltip never adds a second icon.
                break;
            }
        }
    }

    /**
     * True while the field holds focus.
     */
    public ReadOnlyBooleanProperty textFieldFocusedProperty() {
        return this.textField.focusedProperty();
    }

    public Pos getEditAlignment() {
        return editAlignmentProperty().get();
    }

    public void setEditAlignment(final Pos value) {
        editAlignmentProperty().set(value);
    }

    /**
     * Property to define the alignment of the edit field - e.x. alignment right.
     *
     * @return editAlignment The alignment of the edit field
     */
    public ObjectProperty<Pos> editAlignmentProperty() {
        return this.textField.alignmentProperty();
    }

    public String getMeasurementUnit() {
        return measurementUnitProperty().get();
    }

    public void setMeasurementUnit(final String value) {
        measurementUnitProperty().set(value);
    }

    /**
     * measurementUnit - Additional information between edit field and right margin for the measurement unit (e.x. C in case of Celsius).
     *
     * @return the measurement unit which is displayed inside the text field
     */
    public StringProperty measurementUnitProperty() {
        return this.unit.textProperty();
    }

    /**
     * Gets the value of the property showUnit.
     *
     * @return true means that the measurement unit is shown, false otherwise.
     */
    public final boolean getShowUnit() {
        return showUnitProperty().get();
    }

    /**
     * Sets and display or hide the measurement unit.
     *
     * @param value value to set.
     */
    public final void setShowUnit(final boolean value) {
        showUnitProperty().set(value);
    }

    /**
     * showUnit - Property which indicates whether the measurement unit is displayed inside this control.
     *
     * @return the property value.
     */
    public BooleanProperty showUnitProperty() {
        return showUnit;
    }

    /**
     * Gets the right margin of the measurement unit or -1 if the
     * property value is not set.
     *
     * @return the value of the unit margin see {@link #unitMarginProperty()}
     */
    public final double getUnitMargin() {
        return unitMarginProperty().get();
    }

    /**
     * Sets the right margin of the measurement unit.
     *
     * @param value to set.
     */
    public final void setUnitMargin(final double value) {
        unitMarginProperty().set(value);
    }

    /**
     * Property defining the right margin of the measurement unit.
     *
     * @return the unit margin property.
     */
    public DoubleProperty unitMarginProperty() {
        return unitMargin;
    }

    @Override
    public void disposeReferences() {
        // Releases the listeners added in initialize. Call it once the control is discarded.
        weak.dispose();
    }

    @Override
    public ObservableValue<Boolean> lostFocusProperty() {
        // Same property as textFieldFocusedProperty. It is true while focused, so losing focus
        // shows up as a change to false.
        return this.textField.focusedProperty();
    }
}
