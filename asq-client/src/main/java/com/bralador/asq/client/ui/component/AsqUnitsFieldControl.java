/*
 * Presents an entry field with a unit label beside it, where a mouse-click handler opens a popup
 * list of measurement units to choose from. Typed text passes through a listener that cuts it to
 * maxLength and rolls back any edit whose characters fall outside the format class. The chosen
 * unit flows from the popup list's selection into the unit label and the read-only selectedItem
 * property. The constructor builds the popup list, while initialize, run after the FXML fields are
 * injected, creates the maxLength, format, editWidth, editMargin, mandatory and formatPrompt
 * properties, so their accessors work only from then on. inputValid and inputInvalid switch the
 * field between normal and error display.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.database.entities.MeasurementUnit;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Popup;

public class AsqUnitsFieldControl extends AbstractComponent implements AsqValueSelectControl<MeasurementUnit>, WeakContainer
{


    /**
     * Popup list of units; getSelectedItem reads its list view selection rather than the
     * selectedItem wrapper.
     */
    private final AsqComboBoxListViewControl<MeasurementUnit> content;
    /**
     * Exposed read-only through selectedItemProperty; written by the list selection listener, by
     * select and by setSelectedItem.
     */
    private final ReadOnlyObjectWrapper<MeasurementUnit> selectedItem = new ReadOnlyObjectWrapper(this, "selectedItem");

    /**
     * Null until initialize; -1 means no length limit.
     */
    private IntegerProperty maxLength;
    /**
     * Regex character class; the text listener appends "*", so the default "[0-9.]" accepts any
     * run of digits and dots, including empty text.
     */
    private StringProperty  format;
    private StringProperty  formatPrompt;
    private DoubleProperty editWidth;
    private DoubleProperty editMargin;
    private BooleanProperty mandatory;

    /**
     * Stays null until the runnable passed to PlatformHelper.run in the constructor has executed;
     * showPopup does nothing while it is null.
     */
    private Popup popup;

    @FXML
    private TextField textField;

    @FXML
    private Text unit;

    @FXML
    private Text caption;

    @FXML
    private Text errorCaption;

    /**
     * Set around the text listener's own setText calls, so the change event those calls raise
     * re-enters the listener and is ignored instead of being checked again.
     */
    private boolean textSetProgrammatically;

    /**
     * Created in initialize, so disposeReferences must not be called before initialize.
     */
    private WeakAdapter weak;

    public AsqUnitsFieldControl()
    {
        content = new AsqComboBoxListViewControl<>();
        // Units are shown in the popup by their name.
        content.setFormatter(MeasurementUnit::getName);
        // A unit picked in the popup shows in the unit label and in selectedItem.
        content.getListView().getSelectionModel().selectedItemProperty().addListener((ov, oldValue, newValue) ->
            {
                // A null selection, such as a cleared list, is ignored, so the label and
                // selectedItem keep the last chosen unit.
                if (newValue != null)
                {
                    unit.setText(newValue.getName());
                    selectedItem.set(newValue);
                }
            });
        PlatformHelper.run(() ->
            {
                popup = new Popup();
                // Auto-hide with consumed hiding events closes the popup on an outside click
                // without passing that click on; autoFix off leaves the position computed in
                // showPopup as it is at screen edges.
                popup.setAutoHide(true);
                popup.setAutoFix(false);
                popup.setConsumeAutoHidingEvents(true);
                popup.setHideOnEscape(true);
                popup.getContent().add(content);
            });
    }

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        super.initialize(url, rb);

        weak = new WeakAdapter();
        // textProperty reads the injected textField, so this registration depends on FXML
        // injection having happened before initialize.
        weak.addChangeListener(textProperty(), new ChangeListener<String>()
            {
                @Override
                public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue)
                {
                    // Null text is skipped, as are the writes this listener makes itself.
                    if (!textSetProgrammatically && newValue != null)
                    {
                        if (getMaxLength() > -1)
                        {

                            // With maxLength 3, typing "1234" re-sets the text to "123".
                            if (newValue.length() > getMaxLength())
                            {
                                textSetProgrammatically = true;
                                setText(newValue.substring(0, getMaxLength()));
                                textSetProgrammatically = false;
                            }
                        }
                        if (getFormat() != null && !"".equals(getFormat()))
                        {
                            // With format "[0-9.]", a change from "12" to "12a" fails "[0-9.]*"
                            // and restores "12".
                            if (!newValue.matches(getFormat() + "*"))
                            {
                                textSetProgrammatically = true;
                                setText(oldValue);
                                textSetProgrammatically = false;
                            }
                        }
                    }
                }
            });

        // These properties must exist before the registrations below, which fetch them through the
        // property getters; the text listener above only reads maxLength and format when a change
        // arrives, so it can be registered earlier.
        this.maxLength = new SimpleIntegerProperty(this, "maxLength", -1);
        this.format = new SimpleStringProperty(this, "format", "[0-9.]");
        this.formatPrompt = new SimpleStringProperty(this, "formatPrompt");
        // The -1 defaults leave the text field's width and margin untouched; listeners fire only
        // on change, so defaults are never applied.
        this.editWidth = new SimpleDoubleProperty(this, "editWidth", -1);
        this.editMargin = new SimpleDoubleProperty(this, "editMargin", -1);
        this.mandatory = new SimpleBooleanProperty(this, "mandatory", false);

        weak.addChangeListener(editWidthProperty(), new ChangeListener()
            {
                @Override
                public void changed(ObservableValue ov, Object oldValue, Object newValue)
                {
                    double value = (Double) newValue;
                    // Only values above -1 are applied; setting -1 later keeps the last applied
                    // width.
                    if (value > -1)
                    {
                        textField.setPrefWidth(value);
                    }
                }
            });
        weak.addChangeListener(editMarginProperty(), new ChangeListener()
            {
                @Override
                public void changed(ObservableValue ov, Object oldValue, Object newValue)
                {
                    double value = (Double) newValue;
                    if (value > -1)
                    {
                        // The value becomes the right inset only; 12 gives Insets(0, 12, 0, 0)
                        // inside the StackPane.
                        StackPane.setMargin(textField, new Insets(0, value, 0, 0));
                    }
                }
            });
        weak.addChangeListener(mandatoryProperty(), new ChangeListener<Boolean>()
            {
                @Override
                public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue)
                {
                    // Turning mandatory on replaces the prompt with the bundle's mandatory text;
                    // turning it off leaves the prompt as it is.
                    if (newValue)
                    {
                        textField.setPromptText(resourceBundle.getString("AsqTextFieldControl.prompt.mandatory"));
                    }
                }
            });
        weak.addChangeListener(formatPromptProperty(), new ChangeListener<String>()
            {
                @Override
                public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue)
                {
                    if (newValue != null && !newValue.isEmpty())
                    {
                        // Skipped while mandatory, so the mandatory prompt wins; a format prompt
                        // set during that time is not applied afterwards.
                        if (!getMandatory())
                        {
                            textField.setPromptText(newValue);
                        }
                    }
                }
            });

    }

    /**
     * Needs a non-null value, since its name is read first; selecting it in the list also fires
     * the list listener, which writes the same label and selectedItem again.
     */
    public void select(MeasurementUnit value)
    {
        unit.setText(value.getName());
        setSelectedItem(value);
    }

    public final ReadOnlyObjectProperty<MeasurementUnit> selectedItemProperty()
    {
        return selectedItem.getReadOnlyProperty();
    }


    @Override
    public String getSceneFile()
    {
        // Relative path of the FXML layout for this control.
        return "fxml/component/unitsFieldControl.fxml";
    }

    @Override
    public String getText()
    {
        return textProperty().get();
    }

    public void setText(String value)
    {
        textProperty().set(value);
    }

    public StringProperty textProperty()
    {
        // Usable only once the FXML fields are injected, as textField is null before that.
        return textField.textProperty();
    }


    public String getCaption()
    {
        return captionProperty().get();
    }

    public void setCaption(String value)
    {
        captionProperty().set(value);
    }

    public String getErrorCaption()
    {
        return errorCaptionProperty().get();
    }

    public void setErrorCaption(String value)
    {
        errorCaptionProperty().set(value);
    }

    public StringProperty errorCaptionProperty()
    {
        return errorCaption.textProperty();
    }

    public StringProperty captionProperty()
    {
        return caption.textProperty();
    }

    public final int getMaxLength()
    {
        return maxLength.get();
    }

    public final void setMaxLength(int maxLength)
    {
        this.maxLength.set(maxLength);
    }

    public final IntegerProperty maxLengthProperty()
    {
        return maxLength;
    }

    public final String getFormat()
    {
        return format.get();
    }

    public final void setFormat(String format)
    {
        this.format.set(format);
    }

    public final StringProperty formatProperty()
    {
        return format;
    }

    public final double getEditWidth()
    {
        return editWidthProperty().get();
    }

    public final void setEditWidth(double value)
    {
        editWidthProperty().set(value);
    }

    public DoubleProperty editWidthProperty()
    {
        return editWidth;
    }

    public final double getEditMargin()
    {
        return editMarginProperty().get();
    }

    public final void setEditMargin(double value)
    {
        editMarginProperty().set(value);
    }

    public DoubleProperty editMarginProperty()
    {
        return editMargin;
    }

    public String getPromptText()
    {
        return promptTextProperty().get();
    }

    public void setPromptText(String value)
    {
        promptTextProperty().set(value);
    }

    public StringProperty promptTextProperty()
    {
        return textField.promptTextProperty();
    }

    public final boolean getMandatory()
    {
        return mandatoryProperty().get();
    }

    public final void setMandatory(boolean value)
    {
        mandatoryProperty().set(value);
    }

    public BooleanProperty mandatoryProperty()
    {
        return mandatory;
    }

    public String getFormatPrompt()
    {
        return formatPrompt.get();
    }

    public void setFormatPrompt(String value)
    {
        formatPrompt.set(value);
    }

    public StringProperty formatPromptProperty()
    {
        return formatPrompt;
    }

    /**
     * Undoes inputInvalid: drops both error style classes and shows the caption instead of the
     * error caption.
     */
    public void inputValid()
    {
        textField.getStyleClass().remove("asq-error-text-field");
        caption.getStyleClass().remove("asq-error-label");
        caption.setVisible(true);
        errorCaption.setVisible(false);
    }

    /**
     * A mandatory error keeps the caption visible and marks it with the error style class; any
     * other error swaps the caption for errorCaption. The text field gets its error style class in
     * both cases.
     */
    public void inputInvalid(boolean isMandatory)
    {
        textField.getStyleClass().add("asq-error-text-field");
        if (isMandatory)
        {
            caption.getStyleClass().add("asq-error-label");
        }
        else
        {
            caption.setVisible(false);
            errorCaption.setVisible(true);
        }
    }
    
    public ReadOnlyBooleanProperty textFieldFocusedProperty()
    {
        return textField.focusedProperty();
    }


    public Pos getEditAlignment()
    {
        return editAlignmentProperty().get();
    }

    public void setEditAlignment(Pos value)
    {
        editAlignmentProperty().set(value);
    }
    
    public ObjectProperty<Pos> editAlignmentProperty()
    {
        return textField.alignmentProperty();
    }    

    /**
     * Handler wired from the FXML layout; every click opens the popup.
     */
    @FXML
    protected void handleMouseClicked(MouseEvent event)
    {
        showPopup();
    }

    private void showPopup()
    {
        if (popup != null)
        {
            // Window at (100, 50), control scene bounds maxX 400 and maxY 300, height 30: popup
            // goes to x 100 + 400 − 180 = 320 and y 50 + 300 − 30 − 15 = 305.
            double x = getScene().getWindow().getX();
            double y = getScene().getWindow().getY();
            Bounds localBounds = localToScene(getBoundsInLocal());
            popup.setX(x + localBounds.getMaxX() + -180);
            popup.setY(y + localBounds.getMaxY() - getHeight() + -15);
            content.refreshList();
            // Needs the control to sit in a scene with a window, since both the position and the
            // popup owner come from it.
            popup.show(getScene().getWindow());
        }
    }

    public ObservableList<MeasurementUnit> getItems()
    {
        return itemsProperty().get();
    }

    public void setItems(ObservableList<MeasurementUnit> value)
    {
        itemsProperty().set(value);
    }

    public ObjectProperty<ObservableList<MeasurementUnit>> itemsProperty()
    {
        // Items live in the popup's list control; this control keeps no list property of its own.
        return content.itemsProperty();
    }

    public MeasurementUnit getSelectedItem()
    {
        // Returns null while the list has no selection even if selectedItem still holds the last
        // unit, because the list listener ignores null.
        return content.getListView().getSelectionModel().getSelectedItem();
    }

    public void setSelectedItem(MeasurementUnit value)
    {
        // Wrapper first, then the list selection, whose listener updates the unit label for
        // non-null values.
        selectedItem.set(value);
        content.getListView().getSelectionModel().select(value);
    }

    @Override
    public void disposeReferences()
    {
        // Hands disposal to the adapter through which initialize registered its listeners; the
        // constructor's list selection listener was added directly and is not covered.
        weak.dispose();
    }

    @Override
    public MeasurementUnit getValue()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setValue(MeasurementUnit value)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ObservableValue<MeasurementUnit> valueProperty()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setValid(Class validationSource)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setInvalid(Class validationSource, String validationMessage, GraphicOptionEnum... options)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
