/*
 * Edits one milking asset that pairs a component with a linked consumable, such as a liner, tube,
 * filter or oil, plus a count and a first delivery date, and writes each edit straight into the
 * shared asset model. The load step submits two database tasks that fill the model's compatible
 * component and linked consumable lists. When the executor reports its work done, the fill step
 * copies the model into the fields. Popups built here let the user pick a consumable from the
 * compatible list or pick a date from a calendar, and a database check then flags an incompatible
 * pairing with the warning image.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.ui.UiUtils;
import com.bralador.asq.client.ui.component.AsqTextField;
import com.bralador.asq.client.ui.component.StringFormatter;
import com.bralador.asq.client.ui.controller.AssetEditPaneAttributeEnum;
import com.bralador.asq.client.ui.controller.AssetListView;
import com.bralador.asq.client.ui.controller.AssetSection;
import com.bralador.asq.client.ui.controller.ConsumableSection;
import com.bralador.asq.client.ui.controller.GroupEditTabControl;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadAssetComponentsTask;
import com.bralador.asq.database.concurrency.LoadAssetConsumablesTask;
import com.bralador.asq.database.concurrency.VerifyAssetCompatibilityTask;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableEntityType;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import lansavo.scene.control.CalendarView;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Popup;
import javafx.stage.Screen;

import lombok.extern.slf4j.Slf4j;

@SuppressWarnings("unchecked")
@Slf4j
public class DualAssetEditPane extends MilkingAssetEditPane {

    /**
     * Chooses the tube count caption: true shows the plain count-or-length text, false shows the
     * per-milking-unit text.
     */
    private final boolean additional;
    
    /**
     * One listener instance, so each time the calendar popup is shown the same handler is attached
     * to the calendar's selected date.
     */
    private final PopupDeliveryListener deliveryListener = new PopupDeliveryListener();
    
    /**
     * Selected first delivery date, null until set; setDeliveryDate keeps it, the date field text
     * and the model's first delivery date in step.
     */
    private final ObjectProperty<LocalDate> deliveryDate = new SimpleObjectProperty(this, "deliveryDate", null);
    
    /**
     * Holds the consumable last passed to setSelectedConsumable, or null; only this class can
     * write it, and callers read it through getSelectedConsumable.
     */
    private final ReadOnlyObjectWrapper<AssetItem> selectedConsumable = new ReadOnlyObjectWrapper(this, "selectedConsumable");
    
    /**
     * Popup that hosts the consumable list; it is built once in initialize and reused each time it
     * is shown.
     */
    protected Popup consumablePopup;
    
    @FXML
    private VBox consumableTypeCaptionContainer;
    
    @FXML 
    private Text txtTitleArticleNumber;
    
    @FXML 
    private Text txtConsumableCount;
    
    @FXML
    private Label  txtConsumableItem;

    @FXML
    private ImageView imgConsumableCalendar;

    @FXML
    private AsqTextField consumableCountField;
    
    @FXML
    private AsqTextField consumableDeliveryDateField;
    
    @FXML
    private TextField txtConsumableArticleNumber;
    
    @FXML
    protected StackPane fxAssetItemConsumableTrash;

    /**
     * Its type name picks the count column caption in fillLinkedConsumableAsset; while it is null
     * that method changes nothing.
     */
    private ConsumableEntityType consumableEntityType;
    
    /**
     * Created in initialize, so setFormatter and the consumable item accessors need initialize to
     * have run first.
     */
    private AssetListView consumablesListView;
    
    /**
     * Rebuilt by initFirstDeliveryDate on each calendar click and set back to null when a date
     * cell is clicked.
     */
    private Popup popupDeliveryDate;
    
    /**
     * A fresh calendar is built on each calendar icon click, using the active session locale.
     */
    private CalendarView calendarDeliveryView;
    
    public DualAssetEditPane(GroupEditTabControl parentSubsystemsTab, AssetModel assetModel, AssetSection section,
            ConsumableSection consumableSection, Integer assetOrdnum, AssetEditPaneAttributeEnum[] attributes, boolean additional) {
        super(parentSubsystemsTab, assetModel, section, consumableSection, assetOrdnum, attributes);
        this.additional = additional;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The superclass initialize runs first because the validator, resource bundle, formatter
        // and model used below come from it.
        super.initialize(url, rb);
                
        txtConsumableItem.setText("");
        consumableDeliveryDateField.setText("");
        
        // The list view gets a fixed maximum height of 210, which showConsumablePopup also uses to
        // keep the popup above the bottom of the screen.
        consumablesListView = new MilkingLinkedAssetListView(this);
        consumablesListView.setMaxHeight(210);
        consumablesListView.setFormatter(formatter);
        consumablePopup = new Popup();
        // Auto-hide plus consumed hiding events means a click outside closes the popup without
        // also acting on the control under the cursor.
        consumablePopup.setAutoHide(true);
        consumablePopup.setAutoFix(false);
        consumablePopup.setConsumeAutoHidingEvents(true);
        consumablePopup.setHideOnEscape(true);
        consumablePopup.getContent().add(consumablesListView.getNode());
        
        String message = resourceBundle.getString("assetEditPane.prompt.validation.countMandatoryWhenComponentIsFilled");
        // Registers the validation that the count is mandatory once a component is filled, tied to
        // the count field and the consumable label.
        validator.addAssetValidation(consumableCountField, txtConsumableItem, message, GraphicOptionEnum.SET_PROMPT_TEXT);
        
        message = resourceBundle.getString("assetEditPane.prompt.validation.firstDeliveryDate");
        MilkingQuotation quotation = (MilkingQuotation) assetModel.getQuotation();
        // The allowed delivery range depends on the quotation: a non-voluntary quotation spans its
        // first delivery start to its contract end, and a voluntary one spans the start and end
        // dates derived from its VMS instances.
        if (!quotation.isVoluntary()) {
            validator.addDateRangeValidation(consumableDeliveryDateField, quotation.getFirstDeliveryStartDate(),
                    quotation.getContractEndDate(), message);
        } else {
            LocalDate vmsContractStart = Utils.getVmsContractStartDate(quotation.getVmsInstances());
            LocalDate vmsContractEnd = Utils.getVmsContractEndDate(quotation.getVmsInstances());
            validator.addDateRangeValidation(consumableDeliveryDateField, vmsContractStart,
                    vmsContractEnd, message);
        }
                
        // When the date field loses focus, its text is parsed into the date; blank text clears the
        // date.
        weak.addChangeListener(consumableDeliveryDateField.focusedProperty(),
                (ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) -> {
                    if (!newValue) {
                        // The shared flag stops this handler from acting while another handler is
                        // writing text programmatically, and it is raised here because
                        // setDeliveryDate writes the field text back.
                        if (textSetProgrammatically) {
                            return;
                        }
                        textSetProgrammatically = true;
                        if (!StringUtils.isEmpty(getDeliveryDateText())) {
                            LocalDate deliveryDate = ExtendedStringUtils.parseLocalDate(getDeliveryDateText());
                            setDeliveryDate(deliveryDate);
                        } else {
                            setDeliveryDate(null);
                        }
                        textSetProgrammatically = false;
                    }
                });
                
        weak.addChangeListener(consumableCountTextProperty(),
                (ObservableValue<? extends String> observableValue, String oldValue, String newValue) -> {
                    // Count text is accepted only if it is empty or a plain unsigned number with
                    // at most one dot or comma, for example "12", "12.", ".5" or "1,25"; "1.2.3",
                    // "-1" or "1a" fail and the old text is put back, so typing "a" after "1"
                    // leaves "1".
                    if (!textSetProgrammatically && newValue != null) {
                        if (StringUtils.isEmpty(newValue)
                                || newValue.matches("([0-9]+\\.[0-9]*)|([0-9]*\\.[0-9]+)|([0-9]+\\,[0-9]*)|([0-9]*\\,[0-9]+)|([0-9]+)")) {
                            // An accepted non-empty value goes to the model straight away, but
                            // empty text leaves the stored quantity alone; the focus-lost handler
                            // below is what clears it.
                            if (!StringUtils.isEmpty(getConsumableCountText())) {
                                BigDecimal newCount = StringUtils.parseBigDecimal(getConsumableCountText());
                                if (newCount != null) {
                                    assetModel.setSupplementaryQuantity(newCount);
                                }
                            }
                        } else {
                            // The flag is raised around the restore so that putting back the old
                            // text does not run this validation again.
                            textSetProgrammatically = true;
                            setConsumableCountText(oldValue);
                            textSetProgrammatically = false;
                        }
                    }
                });
        
        // On focus loss the model is synced from the final text: a parsable number is stored and
        // empty text stores null.
        weak.addChangeListener(consumableCountField.focusedProperty(),
                (ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) -> {
                    if (!newValue) {
                        if (!StringUtils.isEmpty(getConsumableCountText())) {
                            BigDecimal newCount = StringUtils.parseBigDecimal(getConsumableCountText());
                            if (newCount != null) {
                                assetModel.setSupplementaryQuantity(newCount);
                            }
                        } else {
                            assetModel.setSupplementaryQuantity(null);
                        }
                    }
                });
    }

    @Override
    public String getSceneFile() {
        return "fxml/milking/dualAssetEditPane.fxml";
    }
    
    public ConsumableEntityType getConsumableEntityType() {
        return consumableEntityType;
    }

    public void setConsumableEntityType(ConsumableEntityType consumableEntityType) {
        this.consumableEntityType = consumableEntityType;
    }
    
    @Override
    public void load() {
        if (assetModel != null) {
            // With no model there is nothing to query, but the listener is still registered, so
            // fillDetails runs once the executor reports completion.
            loadAndProcessAssets();
        }
        
        if (dataLoadedListener == null) {
            // Created once and reused on later loads; it removes itself at the first true
            // completion, so each registration triggers at most one fillDetails.
            dataLoadedListener = (ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) -> {
                log.debug("workCompletedProperty {}->{}", oldValue, newValue);
                
                if (newValue) {
                    DatabaseExecutor.getInstance().unregisterWorkCompletedListener(dataLoadedListener);
                    
                    // Filling touches UI controls, so it is handed to PlatformHelper.run instead
                    // of running on the executor's notifying thread.
                    PlatformHelper.run(() -> {
                        fillDetails();
                    }, true);
                }
            };
        }
        DatabaseExecutor.getInstance().registerWorkCompletedListener(dataLoadedListener);
    }
    
    /**
     * Sends two queries built from the model: compatible components and compatible linked
     * consumables. Each success handler passes its result list to the model, which builds the
     * lists that the popups later read.
     */
    private void loadAndProcessAssets() {
        final LoadAssetComponentsTask loadAssetComponentsTask = new LoadAssetComponentsTask();
        loadAssetComponentsTask.setAssetCriteria(assetModel);
        EventHandler<javafx.concurrent.WorkerStateEvent> componentsSuccessEventHandler = new EventHandler<javafx.concurrent.WorkerStateEvent>() {
            @Override
            public void handle(javafx.concurrent.WorkerStateEvent t) {
                List<Component> componentList = loadAssetComponentsTask.getValue();
                log.debug("Getting component list. {} component(s) found", componentList.size());
                assetModel.prepareComponentCompatibleList(componentList);
            }
        };
        
        final LoadAssetConsumablesTask loadAssetConsumablesTask = new LoadAssetConsumablesTask();
        loadAssetConsumablesTask.setAssetCriteria(assetModel);
        // Marks this consumable query as one for the linked consumable, matching the linked list
        // it fills.
        loadAssetConsumablesTask.setLinkedConsumable(true);
        EventHandler<WorkerStateEvent> consumablesSuccessEventHandler = new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                List<Consumable> consumableList = loadAssetConsumablesTask.getValue();
                log.debug("Getting consumable list. {} consumable(s) found", consumableList.size());
                assetModel.prepareLinkedConsumableCompatibleList(consumableList);
            }
        };
        
        // Both tasks are submitted while the executor is locked and are only started by
        // executeSubmittedTasks, so the pair is queued together before either runs.
        DatabaseExecutor.getInstance().lockExecutor();
        DatabaseExecutor.getInstance().submitDbTask(loadAssetComponentsTask, componentsSuccessEventHandler);
        DatabaseExecutor.getInstance().submitDbTask(loadAssetConsumablesTask, consumablesSuccessEventHandler);
        DatabaseExecutor.getInstance().unlockExecutor();
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }
    
    @Override
    public void fillDetails() {
        // Listeners are paused while values are written programmatically, so restored selections
        // are not handled as user picks.
        assetItemListView.disableListeners();
        consumablesListView.disableListeners();
        
        setDisable(readOnly.getValue());

        if (assetModel != null) {
            fillComponentAsset();
            fillLinkedConsumableAsset();
        }
        
        assetItemListView.enableListeners();
        consumablesListView.enableListeners();
        
        // Runs after the listeners are back on, once both sections hold the model's values.
        updateBaseAsset();
    }
    
    /**
     * Fills the linked consumable section from the model: sets the count caption for the
     * consumable type, loads the selectable consumables, adds the type caption, the date, the
     * selection, the count and the article number. Nothing happens unless consumableEntityType and
     * assetModel are both set.
     */
    private void fillLinkedConsumableAsset() {
        if (consumableEntityType != null) {
            switch (consumableEntityType.getTypeName()) {
                // A liner shows no count caption and no article number caption; type names not
                // listed here keep whatever caption the scene file set.
                case "liner":
                    txtConsumableCount.setText("");
                    txtTitleArticleNumber.setText("");
                    break;
                case "tube":
                    if (additional) {
                        txtConsumableCount.setText(resourceBundle.getString("SubsystemsConsumableSubsection.column.count.countOrLength"));
                    } else {
                        txtConsumableCount.setText(resourceBundle.getString("SubsystemsConsumableSubsection.column.count.countOrLengthPerMilkingUnit"));
                    }
                    break;
                case "filter":
                    txtConsumableCount.setText(resourceBundle.getString("SubsystemsConsumableSubsection.column.count.socksPerSession"));
                    // The socks-per-session caption is wrapped at 150 pixels.
                    txtConsumableCount.setWrappingWidth(150.0);
                    break;
                case "oil":
                    txtConsumableCount.setText(resourceBundle.getString("subsystemsEditPane.label.consumption"));
                    break;
                default:
                    break;
            }

            ObservableList<AssetItem> compatibleConsumables;
            if (assetModel != null) {
                if (assetModel.getLinkedConsumableItemList() == null) {
                    // With no linked list loaded yet the popup list starts empty, not null.
                    compatibleConsumables = FXCollections.observableArrayList();
                } else {
                    compatibleConsumables = FXCollections.observableArrayList(
                            assetModel.getLinkedConsumableItemList().getCompatibleAssetItems());
                }

                Predicate<AssetItem> activeOnly;
                if (assetModel.getConsumable() != null) {
                    // Only active consumables are offered, except that the one already assigned
                    // stays listed, matched by id, even if it became inactive.
                    activeOnly = d -> Boolean.TRUE.equals(d.getActive())
                            || d.getId().equals(assetModel.getConsumable().getId());
                } else {
                    activeOnly = d -> Boolean.TRUE.equals(d.getActive());
                }
                
                setConsumableItems(compatibleConsumables.filtered(activeOnly));

                // Appends a new caption node, named after the model's consumable type in upper
                // case, to the caption container.
                addConsumableTypeCaption(assetModel.getConsumableType());

                setLinkedConsumableDeliveryDate();

                Consumable newConsumable = assetModel.getConsumable();
                if (newConsumable != null) {
                    // Marks the restore as programmatic for listeners that check this flag; the
                    // compatibility check then runs because a consumable is now in place.
                    valuesSetProgrammatically = true;
                    selectConsumableItem(newConsumable);
                    valuesSetProgrammatically = false;
                    verifyAssetCompatibility();
                } else {
                    txtConsumableItem.setText("");
                    // Selecting null clears the count field and resets the delivery date to the
                    // quotation default, replacing the date set just above; the count field is
                    // refilled from the model below.
                    selectConsumableItem(null);
                }

                if (assetModel.getSupplementaryQuantity() != null) {
                    // With no measurement unit the stored quantity is shown as is; with one, it is
                    // converted first and the converted value is also written back to the model,
                    // so model and field agree.
                    if (assetModel.getMeasurementUnit() == null) {
                        // StringUtils.convertBigDecimal is given 3 as its second argument here.
                        consumableCountField.setText(
                                StringUtils.convertBigDecimal(assetModel.getSupplementaryQuantity(), 3));
                    } else {
                        ConversionHelper conversionHelper = new ConversionHelper();
                        BigDecimal convertedValue = conversionHelper
                                .convertValue(assetModel.getSupplementaryQuantity(), assetModel.getMeasurementUnit());
                        consumableCountField.setText(StringUtils.convertBigDecimal(convertedValue, 3));
                        assetModel.setSupplementaryQuantity(convertedValue);
                    }
                } else {
                    consumableCountField.setText("");
                }

                if (assetModel.getConsumable() != null) {
                    txtConsumableArticleNumber.setText(assetModel.getConsumable().getConsumableArticleNumber());
                } else {
                    txtConsumableArticleNumber.setText("");
                }
            }
        }
    }
    
    /**
     * Uses the model's own first delivery date when set, otherwise the quotation's default first
     * delivery date.
     */
    private void setLinkedConsumableDeliveryDate() {
        LocalDate firstDeliveryDate = assetModel.getFirstDeliveryDate() != null
                ? assetModel.getFirstDeliveryDate()
                : assetModel.getQuotation().getDefaultFirstDeliveryDate();
        setDeliveryDate(firstDeliveryDate);
    }
    
    /**
     * Stores the choice in the model first, then in the read-only property, then in the list. Any
     * non-null value must be a Consumable or the cast fails. A consumable also sets the model's
     * measurement unit to the preferences unit that matches the consumable's unit.
     */
    public final void setSelectedConsumable(AssetItem value) {
        if (value != null) {
            Consumable consumable = (Consumable) value;
            assetModel.setConsumable(consumable);
            ConversionHelper conversionHelper = new ConversionHelper();
            assetModel.setMeasurementUnit(
                    conversionHelper.findMatchingMeasureUnitInPreferences(consumable.getMeasurementUnit()));
        } else {
            assetModel.setConsumable(null);
        }

        selectedConsumable.set(value);

        // The list selection is changed with its listeners paused so that this programmatic select
        // does not loop back in as a new user choice.
        consumablesListView.disableListeners();
        consumablesListView.getSelectionModel().select(value);
        consumablesListView.enableListeners();
    }

    /**
     * Updates the visible fields for the given consumable, then records it through
     * setSelectedConsumable. Null works as a reset: label, article number and count are blanked,
     * the trash icon is hidden and the date returns to the quotation default. The count field is
     * cleared directly, not through setConsumableCountText, so the model quantity is not set to
     * null here.
     */
    public void selectConsumableItem(AssetItem value) {
        log.debug("In selectConsumableItem value= {}", value);
        Consumable consumable = (Consumable) value;
        if (consumable == null) {
            setConsumableItemText("");
            txtConsumableArticleNumber.setText("");
            fxAssetItemConsumableTrash.setVisible(false);
            consumableCountField.setText("");
            setDeliveryDate(assetModel.getQuotation().getDefaultFirstDeliveryDate());
        } else {
            setConsumableItemText(formatter.format(consumable));
            txtConsumableArticleNumber.setText(consumable.getConsumableArticleNumber());
            // if pane is readonly, no trash needed
            fxAssetItemConsumableTrash.setVisible(!this.isReadOnly());
        }
        setSelectedConsumable(value);
    }
    
    /**
     * Builds a fixed 270 by 40 caption box holding the type name in black, left aligned, with a 10
     * pixel left margin in the container.
     */
    private void addConsumableTypeCaption(ConsumableType consumableType) {
        Text txtName = new Text();
        // The consumable type must be non-null, because its name is read without a check.
        txtName.setText(consumableType.getName().toUpperCase());
        txtName.setStyle("-fx-fill: #000;");
        txtName.getStyleClass().add("bralador-edit-pane-caption");
        StackPane.setAlignment(txtName, Pos.CENTER_LEFT);

        StackPane paneCaption = new StackPane();
        paneCaption.setPrefSize(270, 40);
        paneCaption.setMaxSize(270, 40);
        paneCaption.setMinSize(270, 40);
        paneCaption.getChildren().add(txtName);

        VBox.setMargin(paneCaption, new Insets(0, 0, 0, 10.0));

        consumableTypeCaptionContainer.getChildren().add(paneCaption);
    }

    /**
     * Shows the consumable list near this pane. The position is window origin plus scene offset
     * plus the pane's bottom-right corner in scene coordinates, moved 480 left and 15 up. The list
     * is reloaded from the full compatible list, without the active-only filter, and the current
     * choice is selected again by id.
     */
    private void showConsumablePopup() {
        double windowX = getScene().getWindow().getX();
        double windowY = getScene().getWindow().getY();
        double sceneX = getScene().getX();
        double sceneY = getScene().getY();
        Bounds layoutBounds = localToScene(getLayoutBounds());
        double popupX = windowX + sceneX + layoutBounds.getMaxX() + -480;
        double popupY = windowY + sceneY + layoutBounds.getMaxY() + -15;
    
        // Make sure popup window can fit on screen (bottom wise)
        if (popupY > Screen.getPrimary().getBounds().getHeight() - consumablesListView.getMaxHeight()) {
            popupY = Screen.getPrimary().getBounds().getHeight() - consumablesListView.getMaxHeight();
        }

        consumablePopup.setX(popupX);
        consumablePopup.setY(popupY);

        consumablesListView.disableListeners();
    
        // The current choice is read before the items are replaced, so it can be matched again in
        // the new list.
        AssetItem newAssetItem = getSelectedConsumable();
        ObservableList<AssetItem> compatibleItems = FXCollections
                .observableArrayList(assetModel.getLinkedConsumableItemList().getCompatibleAssetItems());

        setConsumableItems(compatibleItems);

        if (newAssetItem != null) {
            for (AssetItem item : compatibleItems) {
                // Items are matched by id through compareTo, since the new list holds fresh item
                // objects; a match runs selectConsumableItem again, which also writes to the
                // model.
                if (item.getId().compareTo(newAssetItem.getId()) == 0) {
                    log.debug("item= {}", item);
                    selectConsumableItem(item);
                }
            }
        }
    
        consumablesListView.enableListeners();
        consumablesListView.refresh();
    
        consumablePopup.show(getScene().getWindow());
    }

    public final void hideConsumablePopup() {
        if (consumablePopup.isShowing()) {
            consumablePopup.hide();
        }
    }

    /**
     * The consumable item text is the label's text, so reads and writes go straight to what is on
     * screen.
     */
    protected final String getConsumableItemText() {
        return consumableItemTextProperty().get();
    }
    
    protected final void setConsumableItemText(String value) {
        consumableItemTextProperty().set(value);
    }
    
    protected final StringProperty consumableItemTextProperty() {
        return txtConsumableItem.textProperty();
    }

    protected final ObservableList<AssetItem> getConsumableItems() {
        return consumableItemsProperty().get();
    }
    
    protected final void setConsumableItems(ObservableList<AssetItem> value) {
        consumableItemsProperty().set(value);
    }
    
    /**
     * The consumable items are the list view's own items property; replacing it replaces what the
     * popup shows.
     */
    protected final ObjectProperty<ObservableList<AssetItem>> consumableItemsProperty() {
        return consumablesListView.itemsProperty();
    }
    
    public final AssetItem getSelectedConsumable() {
        return selectedConsumable.get();
    }

    /**
     * Builds a fixed 210 by 210 calendar in the session locale, preselects the current delivery
     * date if one is set, and wraps it in an auto-hiding popup. A click on a date cell hides the
     * popup and drops it, so the next icon click builds a new one.
     */
    private void initFirstDeliveryDate() {
        Locale selectedLocale = UserSession.getInstance().getActiveLocale().toLocale();
        calendarDeliveryView = new CalendarView(selectedLocale);
        calendarDeliveryView.setMinSize(210.0, 210.0);
        calendarDeliveryView.setPrefSize(210.0, 210.0);
        calendarDeliveryView.setMaxSize(210.0, 210.0);
        calendarDeliveryView.setEffect(new DropShadow());
        if(getDeliveryDate() != null) {
            calendarDeliveryView.setSelectedDate(TemporalUtils.asDate(getDeliveryDate()));
        }
        
        calendarDeliveryView.setOnDateCellClickAction(event -> {
            popupDeliveryDate.hide();
            popupDeliveryDate = null;
        });

        PlatformHelper.run(() -> {
            popupDeliveryDate = new Popup();
            popupDeliveryDate.setAutoHide(true);
            popupDeliveryDate.setAutoFix(false);
            popupDeliveryDate.setConsumeAutoHidingEvents(true);
            popupDeliveryDate.setHideOnEscape(true);
            popupDeliveryDate.getContent().add(calendarDeliveryView);
        });
    }

    /**
     * Places the calendar 400 left of the pane's right edge and 15 above its bottom edge, then
     * clamps it on both axes using the calendar's minimum size of 210.
     */
    private void showFirstDeliveryDate() {
        double windowX = getScene().getWindow().getX();
        double windowY = getScene().getWindow().getY();
        double sceneX = getScene().getX();
        double sceneY = getScene().getY();
        Bounds layoutBounds = localToScene(getLayoutBounds());
        double popupX = windowX + sceneX + layoutBounds.getMaxX() + -400;
        double popupY = windowY + sceneY + layoutBounds.getMaxY() + -15;
        
        // Make sure popup window can fit on screen (right wise)
        if (popupX > Screen.getPrimary().getBounds().getWidth() - calendarDeliveryView.getMinWidth()) {
            popupX = Screen.getPrimary().getBounds().getWidth() - calendarDeliveryView.getMinWidth();
        }

        // Make sure popup window can fit on screen (bottom wise)
        if (popupY > Screen.getPrimary().getBounds().getHeight() - calendarDeliveryView.getMinHeight()) {
            popupY = Screen.getPrimary().getBounds().getHeight() - calendarDeliveryView.getMinHeight();
        }

        popupDeliveryDate.setX(popupX);
        popupDeliveryDate.setY(popupY);
        
        popupDeliveryDate.show(getScene().getWindow());
        // The date listener is attached only after the popup is shown, so presetting the selected
        // date in initFirstDeliveryDate does not trigger it.
        UiUtils.assignChangeListener(calendarDeliveryView.selectedDateProperty(), deliveryListener);
    }
    
    public final String getDeliveryDateText() {
        return deliveryDateTextProperty().get();
    }
    
    public final void setDeliveryDateText(String value) {
        deliveryDateTextProperty().set(value);
    }
    
    /**
     * The delivery date text is the date field's own text, so setting it updates the field
     * directly.
     */
    public final StringProperty deliveryDateTextProperty() {
        return consumableDeliveryDateField.textProperty();
    }
    
    public final LocalDate getDeliveryDate() {
        return deliveryDateProperty().get();
    }
    
    /**
     * Updates the date property, the field text and the model's first delivery date in that order;
     * null clears all three. The model must be non-null.
     */
    public final void setDeliveryDate(LocalDate value) {
        deliveryDateProperty().set(value);
        setDeliveryDateText(ExtendedStringUtils.convertLocalDate(value));
        assetModel.setFirstDeliveryDate(value);
    }
    
    public final ObjectProperty<LocalDate> deliveryDateProperty() {
        return deliveryDate;
    }

    public final String getConsumableCountText() {
        return consumableCountTextProperty().get();
    }
    
    /**
     * Besides the field text, the model quantity is set: empty or null text stores null, and other
     * text stores what StringUtils.parseBigDecimal returns.
     */
    public final void setConsumableCountText(String value) {
        consumableCountTextProperty().set(value);
        if (value == null || value.isEmpty()) {
            assetModel.setSupplementaryQuantity(null);
        } else {
            assetModel.setSupplementaryQuantity(StringUtils.parseBigDecimal(value));
        }
    }
    
    public final StringProperty consumableCountTextProperty() {
        return consumableCountField.textProperty();
    }
    
    // ##### Event handling #####

    @FXML
    @Override
    public void handleComponentTrashClicked() {
        // The consumable is cleared before the component is removed, so the consumable fields and
        // model entry are reset first.
        selectConsumableItem(null);
        removeAsset();
    }
    
    @FXML
    protected final void handleConsumableMouseClicked(MouseEvent event) {
        // Any click on the consumable area opens the list popup; the mouse event is not read.
        showConsumablePopup();
    }
    
    @FXML
    protected final void handleConsumableTrashClicked() {
        selectConsumableItem(null);
    }
    
    @FXML
    protected final void handleConsumableCalendarMouseClicked(MouseEvent event) {
        // Does nothing while the calendar icon is disabled; otherwise the popup is rebuilt and
        // shown.
        if (!imgConsumableCalendar.isDisabled()) {
            initFirstDeliveryDate();
            showFirstDeliveryDate();
        }
    }
    
    /**
     * Turns the calendar's Date selections into LocalDate values and sends them through
     * setDeliveryDate, so the field and the model follow the calendar.
     */
    private class PopupDeliveryListener implements ChangeListener<Date> {

        @Override
        public void changed(ObservableValue<? extends Date> ov, Date oldValue, Date newValue) {
            setDeliveryDate(TemporalUtils.asLocalDate(newValue));
        }
    }
    
    // ##### Linked consumable filter mode #####
    
    public final boolean isLinkedConsumableFiltered() {
        // Reads the filter flag kept on the model's linked consumable list.
        return assetModel.getLinkedConsumableItemList().isFiltered();
    }
    
    /**
     * Flips the linked list's filter flag, reloads the popup items from the recomputed compatible
     * list and selects the previous choice again by id. If that choice is missing from the new
     * list, no item is selected in the list, but the selected consumable and the model keep it.
     */
    public void toggleFilterModeInLinkedList() {
        AssetItem newAssetItem = getSelectedConsumable();
        log.debug("before toggle getSelectedConsumable()= {}", getSelectedConsumable());
        consumablesListView.disableListeners();
        
        // toggle
        assetModel.getLinkedConsumableItemList().setFiltered(!assetModel.getLinkedConsumableItemList().isFiltered());
        
        ObservableList<AssetItem> compatibleAssetItems = FXCollections
                .observableArrayList(assetModel.getLinkedConsumableItemList().getCompatibleAssetItems());
        setConsumableItems(compatibleAssetItems);
        
        consumablesListView.refresh();

        if (newAssetItem != null) {
            for (AssetItem assetItem : compatibleAssetItems) {
                if (assetItem.getId().compareTo(newAssetItem.getId()) == 0) {
                    log.debug("Asset item= {}", assetItem);
                    selectConsumableItem(assetItem);
                }
            }
        }

        consumablesListView.enableListeners();
        log.debug("after toggle getSelectedConsumable()= {}", getSelectedConsumable());
    }

    @Override
    protected void verifyAssetCompatibility() {
        // The check only runs while isCompatible is false, and only once both a component and a
        // consumable are installed in the model.
        if (!isCompatible) {
            log.debug("calling verifyAssetCompatibility()...");

            /* only verify if we have selected both components to be checked */
            if (assetModel.isComponentInstalled() && assetModel.isConsumableInstalled()) {
                VerifyAssetCompatibilityTask verifyAssetCompatibilityTask = new VerifyAssetCompatibilityTask();
                verifyAssetCompatibilityTask.setAssetModelCriteria(assetModel);
                // The same linked consumable flag as the load query, so the check is made against
                // the linked consumable.
                verifyAssetCompatibilityTask.setLinkedConsumable(true);
                
                EventHandler<javafx.concurrent.WorkerStateEvent> successEventHandler
                        = new EventHandler<javafx.concurrent.WorkerStateEvent>() {
                    @Override
                    public void handle(javafx.concurrent.WorkerStateEvent t) {
                        boolean incompatible = verifyAssetCompatibilityTask.getValue();
                        log.debug("Asset {} is incompatible={}", assetModel.getAssetItemName(), incompatible);
                        // The task result is true for an incompatible pair; the model flag is set
                        // to 1 when compatible and 2 when incompatible.
                        if (!incompatible) {
                            assetModel.setCompatibleFlag(1);
                        } else {
                            assetModel.setCompatibleFlag(2);
                        }

                        // The warning image is only changed on the UI thread when its visibility
                        // differs from the result.
                        if (incompatible != imgWarn.isVisible()) {
                            PlatformHelper.run(() -> {
                                log.debug("Will flag {} as incompatible={}", assetModel.getAssetItemName(), incompatible);
                                imgWarn.setVisible(incompatible);

                                // The animal type detail is only added when the user's country
                                // enforces animal compatibility and the task reports a non-empty
                                // animal type.
                                if (UserSession.getInstance().getActiveUser().getCountry().isEnforceAnimalCompatibility()) {
                                    String animalType = verifyAssetCompatibilityTask.getIncompatibleAnimalType();
                                    if (!animalType.isEmpty()) {
                                        initImgWarnByIncompatibleAnimalType(animalType);
                                    }
                                }
                            });
                        }
                    }
                };
                
                DatabaseExecutor.getInstance().submitDbTask(verifyAssetCompatibilityTask, successEventHandler);
                // The task is started straight away, with no lock around it, because it is
                // submitted alone.
                DatabaseExecutor.getInstance().executeSubmittedTasks();
            }
        }
    }

    @Override
    protected void showPopupComponent() {
        // Positions the component popup from the window origin and the pane's local bounds in
        // scene coordinates, 480 left of the right edge and 55 above the bottom, with no screen
        // clamp and no scene offset.
        double x = getScene().getWindow().getX();
        double y = getScene().getWindow().getY();
        Bounds localBounds = localToScene(getBoundsInLocal());
        popupComponent.setX(x + localBounds.getMaxX() + -480);
        popupComponent.setY(y + localBounds.getMaxY() + -55);

        assetItemListView.disableListeners();

        // As in the consumable popup, items are reloaded from the compatible component list and
        // the previous choice is selected again by id.
        AssetItem newAssetItem = getSelectedAssetItem();
        ObservableList<AssetItem> compatibleItems = FXCollections
                .observableArrayList(assetModel.getAssetItemList().getCompatibleAssetItems());
        setAssetItems(compatibleItems);
        
        if (newAssetItem != null) {
            for (AssetItem item : compatibleItems) {
                if (item.getId().compareTo(newAssetItem.getId()) == 0) {
                    log.debug("item= {}", item);
                    selectAssetItem(item);
                }
            }
        }

        assetItemListView.enableListeners();
        assetItemListView.refresh();

        popupComponent.show(getScene().getWindow());
    }
    
    @Override
    protected void showPopupDate() {
        double x = getScene().getWindow().getX();
        double y = getScene().getWindow().getY();
        Bounds localBounds = localToScene(getBoundsInLocal());
        popupDate.setX(x + localBounds.getMaxX() + -180);
        // The calendar's preferred height is subtracted so the date popup opens above the pane's
        // bottom edge: with a bottom of 500 and a height of 210, y is the window y plus 235.
        popupDate.setY(y + localBounds.getMaxY() - calendarView.getPrefHeight() + -55);
        popupDate.show(getScene().getWindow());
        UiUtils.assignChangeListener(calendarView.selectedDateProperty(), popupDateListener);
    }
    
    @Override
    public void setFormatter(StringFormatter<AssetItem> formatter) {
        // Both lists get the same formatter so that components and consumables are shown alike;
        // consumablesListView must already exist, so this needs initialize to have run.
        super.setFormatter(formatter);
        consumablesListView.setFormatter(formatter);
    }
}
