/*
 * A JavaFX form for editing one consumable asset of a quotation. The user picks a consumable from
 * a popup list, sets the first delivery date by typing or through a calendar popup, and enters a
 * consumption multiplier. The form then shows the computed consumption with its unit. load()
 * submits a database task that builds the model's compatible list and registers a listener that
 * runs fillDetails() on the FX thread once the work completes. fillDetails() fills the fields and
 * snapshots the model, and isPersisted() compares against that snapshot. Selections flow through
 * selectAssetItem into setSelectedAssetItem, which writes the choice back into assetModel.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.comparator.AssetModelComparator;
import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationCalculator;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.enumeration.ConsumptionUnitEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.GroupConsumableTypeService;
import com.bralador.asq.client.service.MeasurementService;
import com.bralador.asq.client.ui.AbstractForm;
import com.bralador.asq.client.ui.UiUtils;
import com.bralador.asq.client.ui.component.AsqTextField;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.ui.component.StringFormatter;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadAssetConsumablesTask;
import com.bralador.asq.database.concurrency.VerifyAssetCompatibilityTask;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.GroupConsumableType;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.models.PricedEntityModel;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import lansavo.scene.control.CalendarView;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Predicate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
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
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Popup;
import javafx.stage.Screen;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DynamicConsumableAssetEditPane extends AbstractForm implements AssetEditPane {
	
	protected static final double DIMENSION_45_PX = 45;
	protected static final double DIMENSION_65_PX = 65;

	protected static final double DIMENSION_115_PX = 115;

	/**
	 * If the consumption multiplier field is available, this constant controls the
	 * number of digits that should be displayed after the floating comma.
	 */
	protected static final int MULTIPLY_FIELD_PRECISION = 3;

	/**
	 * Installed on the calendar's selected-date property in showPopupDate. It converts the picked
	 * Date to a LocalDate and routes it through setFirstDeliveryDate, so the property, the text
	 * field and the model change together.
	 */
	protected class PopupListener implements ChangeListener<Date> {
		@Override
		public void changed(ObservableValue<? extends Date> ov, Date oldValue, Date newValue) {
			DynamicConsumableAssetEditPane.this.setFirstDeliveryDate(TemporalUtils.asLocalDate(newValue));
		}
	}
	
	/**
	 * Passed to DynamicAssetListView in initializeAssetItemListView when the list is built.
	 */
	private final boolean enableFullListToggle;

	/**
	 * Final and set to true in the constructor, so the guard in verifyAssetCompatibility always
	 * passes in this class.
	 */
	private final boolean isCompatible;

	private final GroupEditTabControl parentSubsystemsTab;

	/**
	 * Kept writable only inside this class; callers get the read-only view from
	 * selectedAssetItemProperty(). Set by setSelectedAssetItem and, without touching the model, by
	 * clearAsset.
	 */
	protected final ReadOnlyObjectWrapper<AssetItem> selectedAssetItem = new ReadOnlyObjectWrapper<>(this, "selectedAssetItem");

	/**
	 * One shared instance, so each opening of the calendar attaches the same listener through
	 * UiUtils.assignChangeListener.
	 */
	protected final PopupListener popupDateListener = new PopupListener();

	/**
	 * Starts at today's date until fillConsumableAsset replaces it with the model's date or the
	 * quotation default.
	 */
	protected final ObjectProperty<LocalDate> firstDeliveryDate = new SimpleObjectProperty<>(this, "firstDeliveryDate", LocalDate.now());
	
	/**
	 * Gives the add and remove buttons access to the multi-section this pane belongs to.
	 */
	protected AssetSection section; 
	
	protected Integer assetOrdnum = 0;

	/** The model containing all the asset rendered on this pane. */
	protected AssetModel assetModel;

	/** Copy of the model taken by updateBaseAsset(), compared against in isPersisted(). */
	protected AssetModel originalAssetModel;

	/**
	 * Rebuilt on every calendar click by initializePopupDate, and dropped after a date cell is
	 * clicked or in disposeReferences.
	 */
	protected Popup popupDate;

	protected CalendarView calendarView;

	protected Popup popupComponent;

	protected AssetListView assetItemListView;

	/**
	 * Raised while code writes into a text field itself, so the focus and text listeners in
	 * initialize skip their own processing and do not recurse.
	 */
	protected boolean textSetProgrammatically;

	protected boolean valuesSetProgrammatically;

	/**
	 * Created lazily in load() and reused. It unregisters itself after the first completed batch
	 * of database work.
	 */
	protected ChangeListener<Boolean> dataLoadedListener;

	@FXML protected ImageView imageCalendar;
	@FXML protected ImageView imgWarn;
	@FXML protected Label txtAssetItem;
	@FXML protected StackPane fxAssetItemArrow;
	@FXML protected GridPane gridPane;

	/**
	 * Set to formatValue in initialize. It renders both the selected-item label and the list
	 * cells, and setFormatter keeps the two in step.
	 */
	protected StringFormatter<AssetItem> formatter;

	/**
	 * Fetched in fillConsumableAsset. When present, it drives unit conversion, multiplier
	 * visibility and the unit label; a failed lookup leaves the previous value in place.
	 */
	private GroupConsumableType groupConsumableLink;

	@FXML private AsqTextField firstDeliveryDateField;
	@FXML private AsqTextField consumptionMultiplierField;
	@FXML private Text txtConsumptionMultiplySymbol;
	@FXML private Text txtConsumption;
	@FXML private Text txtUom;
	@FXML private TextField txtArticleNumber;
	
	/**
	 * Creates a consumable editor.
	 * @param parentSubsystemsTab GroupEditTabControl
	 */
	public DynamicConsumableAssetEditPane(AssetModel assetModel, AssetSection section, Integer assetOrdnum,
			boolean enableFullListToggle, GroupEditTabControl parentSubsystemsTab,
			AssetEditPaneAttributeEnum... attributes) {
		super("fxml/dynamicConsumableAssetEditPane.fxml");

		this.assetModel = assetModel;
		this.section = section;
		this.assetOrdnum = assetOrdnum;
		this.enableFullListToggle = enableFullListToggle;
		this.parentSubsystemsTab = parentSubsystemsTab;
		// All fields are assigned before initElements runs loadFxml, so code that runs during
		// loading, such as initialize, can already read assetModel and the other settings.
		isCompatible = true;
		initElements(attributes);
	}

	/**
	 * Loads the FXML, builds the item list view and wraps it in a popup, then attaches the warning
	 * tooltip to the warning icon.
	 */
	private void initElements(AssetEditPaneAttributeEnum... attributes) {

		loadFxml();

		initializeAssetItemListView();
		assetItemListView.setFormatter(formatter);

		popupComponent = new Popup();
		// The popup closes on an outside click or Escape. Consuming the hiding event keeps that
		// closing click from also reaching the control underneath, and autoFix off leaves its
		// position as computed.
		popupComponent.setAutoHide(true);
		popupComponent.setAutoFix(false);
		popupComponent.setConsumeAutoHidingEvents(true);
		popupComponent.setHideOnEscape(true);
		popupComponent.getContent().add(assetItemListView.getNode());

		// This tooltip explains the warning icon that verifyAssetCompatibility shows for an
		// incompatible asset.
		AsqTooltipControl warning = new AsqTooltipControl(resourceBundle.getString("AssetEditPane.warning.text"));
		AsqTooltipControl.install(imgWarn, warning);
	}

	/**
	 * Protected so a subclass can supply another list view. The height cap evaluates to 210 px.
	 */
	protected void initializeAssetItemListView() {
		assetItemListView = new DynamicAssetListView(this, false, enableFullListToggle);
		assetItemListView.setMaxHeight(10.5 * 20);
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);
		
		txtAssetItem.setText("");
		firstDeliveryDateField.setText("");
		txtConsumption.setText("");
		txtUom.setText("");
		txtArticleNumber.setText("");
		
		formatter = this::formatValue;

		String promptText = resourceBundle.getString("assetEditPane.prompt.validation.firstDeliveryDate");
		// The cast requires a MilkingQuotation and throws ClassCastException for any other
		// quotation type. For voluntary quotations, the allowed date range comes from the VMS
		// contract dates; otherwise it runs from the first delivery start date to the contract
		// end.
		MilkingQuotation quotation = (MilkingQuotation) assetModel.getQuotation();
		if (quotation.isVoluntary()) {
			LocalDate startDate = Utils.getVmsContractStartDate(quotation.getVmsInstances());
			LocalDate endDate = Utils.getVmsContractEndDate(quotation.getVmsInstances());

			validator.addDateRangeValidation(firstDeliveryDateField, startDate, endDate, promptText);
		} else {
			validator.addDateRangeValidation(firstDeliveryDateField, quotation.getFirstDeliveryStartDate(),
					quotation.getContractEndDate(), promptText);
		}

		String promptMessage = resourceBundle.getString("contract.validation.supportContractDates");
		validator.addMandatoryRequirement(firstDeliveryDateField, promptMessage);
		validator.addAssetValidation(consumptionMultiplierField, txtAssetItem, promptMessage,
				GraphicOptionEnum.DEFAULT_OPTIONS, GraphicOptionEnum.SHOW_WARNING_TOOLTIP);

		// On focus loss, the typed date is parsed. An unparseable entry is replaced by the text of
		// the current date, an empty field clears the date to null, and a valid one goes through
		// setFirstDeliveryDate. The flag is needed because setFirstDeliveryDate writes the field
		// text again.
		weak.addChangeListener(firstDeliveryDateField.focusedProperty(), new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldFocused, Boolean focused) {
				if (!focused) {
					if (textSetProgrammatically) {
						return;
					}
					textSetProgrammatically = true;
					if (!StringUtils.isEmpty(getFirstDeliveryDateText())) {
						LocalDate newValue = ExtendedStringUtils.parseLocalDate(getFirstDeliveryDateText());
						if (newValue == null) {
							setFirstDeliveryDateText(ExtendedStringUtils.convertDate(TemporalUtils.asDate(getFirstDeliveryDate())));
						} else {
							setFirstDeliveryDate(newValue);
						}
					} else {
						setFirstDeliveryDate(null);
					}
					textSetProgrammatically = false;
				}
			}
		});

		// Runs on every keystroke in the multiplier field. The pattern accepts digits with at most
		// one dot or comma, such as "12", "1.5", ".5" or "3,". Text such as "1.2.3" or "a" is
		// reverted to the previous text, and the setter used for the revert also writes that text
		// back into the model. Empty text does not clear the model here; the focus listener below
		// does that.
		weak.addChangeListener(consumptionMultiplierTextProperty(), new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observableValue, String oldText, String newText) {
				if (textSetProgrammatically || newText == null) {
					return;
				}

				if (!StringUtils.isEmpty(newText)
						&& !newText.matches("([0-9]+\\.[0-9]*)|([0-9]*\\.[0-9]+)|([0-9]+\\,[0-9]*)|([0-9]*\\,[0-9]+)|([0-9]+)")) {
					textSetProgrammatically = true;
					setConsumptionMultiplierText(oldText);
					textSetProgrammatically = false;
				} else {
					if (!StringUtils.isEmpty(getConsumptionMultiplierText())) {
						BigDecimal newValue = StringUtils.parseBigDecimal(getConsumptionMultiplierText());
						if (newValue != null) {
							assetModel.setConsumptionMultiplier(newValue);
						}
					}
				}
			}
		});

		// On focus loss, an empty field sets the model's multiplier to null, while a parseable
		// value is stored. Unparseable text leaves the model unchanged.
		weak.addChangeListener(consumptionMultiplierField.focusedProperty(), new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldFocused, Boolean focused) {
				if (!focused) {
					if (!StringUtils.isEmpty(getConsumptionMultiplierText())) {
						BigDecimal newValue = StringUtils.parseBigDecimal(getConsumptionMultiplierText());
						if (newValue != null) {
							assetModel.setConsumptionMultiplier(newValue);
						}
					} else {
						assetModel.setConsumptionMultiplier(null);
					}
				}
			}
		});

		// hide warning icon at start by default
		imgWarn.setVisible(false);
	}

	@Override
	public StackPane getPane() {
		return this;
	}

	@Override
	public final AssetModel getAssetModel() {
		return assetModel;
	}

	public final void setAssetModel(AssetModel assetModel) {
		this.assetModel = assetModel;
	}

	@Override
	public final ReadOnlyObjectProperty<AssetItem> selectedAssetItemProperty() {
		return selectedAssetItem.getReadOnlyProperty();
	}

	@Override
	public final void recalculateDefaultCounts() {
		// do nothing
	}

	public final Integer getAssetOrdnum() {
		return assetOrdnum;
	}

	public final void setAssetOrdnum(Integer assetOrdnum) {
		this.assetOrdnum = assetOrdnum;
	}

	public final String getFirstDeliveryDateText() {
		return firstDeliveryDateTextProperty().get();
	}

	public final void setFirstDeliveryDateText(String value) {
		firstDeliveryDateTextProperty().set(value);
	}

	public final StringProperty firstDeliveryDateTextProperty() {
		return firstDeliveryDateField.textProperty();
	}

	/**
	 * Builds a fresh 210 x 210 calendar in the user's active locale and preselects the current
	 * date. A click on a date cell hides the popup and drops the reference, so the next calendar
	 * click starts over.
	 */
	private void initializePopupDate() {
		Locale locale = UserSession.getInstance().getActiveLocale().toLocale();
		calendarView = new CalendarView(locale);
		calendarView.setMinSize(210, 210);
		calendarView.setPrefSize(210, 210);
		calendarView.setMaxSize(210, 210);
		calendarView.setEffect(new DropShadow());

		if (getFirstDeliveryDate() != null) {
			calendarView.setSelectedDate(TemporalUtils.asDate(getFirstDeliveryDate()));
		}
		calendarView.setOnDateCellClickAction(event -> {
			popupDate.hide();
			popupDate = null;
			popupDate = null;
		});

		PlatformHelper.run(() ->{
			popupDate = new Popup();
			popupDate.setAutoHide(true);
			popupDate.setAutoFix(false);
			popupDate.setConsumeAutoHidingEvents(true);
			popupDate.setHideOnEscape(true);
			popupDate.getContent().add(calendarView);
		});
	}

	/**
	 * Places the popup relative to the window and the pane's scene bounds. For example, with the
	 * window at x 100 and the pane's maximum x at 700, the popup x becomes 100 + 700 - 480 = 320.
	 * List listeners stay off while the items are replaced and the previous selection is found
	 * again by id, so the rebuild does not fire back into the model.
	 */
	protected void showPopupComponent() {
		double x = getScene().getWindow().getX();
		double y = getScene().getWindow().getY();

		// bounds of this pane in scene coordinates
		Bounds localBounds = this.localToScene(getBoundsInLocal());

		// set x location of the popup to the end of the snippet
		popupComponent.setX((x + localBounds.getMaxX() + 0) - 480);
		popupComponent.setY((y + localBounds.getMaxY() + 0) - 15);

		// be sure to initiate rendering of the model and filtering first
		assetItemListView.disableListeners();
		AssetItem newAssetItem = getSelectedAssetItem();
		ObservableList<AssetItem> compatibleItems = FXCollections.observableArrayList(assetModel.getAssetItemList().getCompatibleAssetItems());
		setAssetItems(compatibleItems);

		// look up selected item in the new model and only set it if it has not been
		// filtered out.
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

	/**
	 * The popup x is the window x plus the scene x plus the pane's right edge minus 400, capped at
	 * the primary screen width minus the calendar's minimum width. For example, a 1920 px wide
	 * screen caps x at 1920 - 210 = 1710; y is capped the same way against the height.
	 */
	private void showPopupDate() {
		double windowX = this.getScene().getWindow().getX();
		double windowY = this.getScene().getWindow().getY();
		double sceneX = this.getScene().getX();
		double sceneY = this.getScene().getY();

		Bounds layoutBounds = this.localToScene(this.getLayoutBounds());
		// set left/right location of the popup to the position of this control
		double popupX = windowX + sceneX + layoutBounds.getMaxX() + -400;
		double popupY = windowY + sceneY + layoutBounds.getMaxY() + -15;
		// calendar popup will fall off bottom and right side otherwise
		if (popupX > Screen.getPrimary().getBounds().getWidth() - calendarView.getMinWidth()) {
			popupX = Screen.getPrimary().getBounds().getWidth() - calendarView.getMinWidth();
		}
		if (popupY > Screen.getPrimary().getBounds().getHeight() - calendarView.getMinHeight()) {
			popupY = Screen.getPrimary().getBounds().getHeight() - calendarView.getMinHeight();
		}
		popupDate.setX(popupX);
		popupDate.setY(popupY);

		popupDate.show(getScene().getWindow());
		// The listener is attached after showing, so picking a date in the calendar updates the
		// field through PopupListener.
		UiUtils.assignChangeListener(calendarView.selectedDateProperty(), popupDateListener);
	}

	protected final String getAssetItemText() {
		return assetItemTextProperty().get();
	}

	protected final void setAssetItemText(String value) {
		assetItemTextProperty().set(value);
	}

	protected final StringProperty assetItemTextProperty() {
		return txtAssetItem.textProperty();
	}

	protected final ObservableList<AssetItem> getAssetItems() {
		return assetItemsProperty().get();
	}

	protected final void setAssetItems(ObservableList<AssetItem> value) {
		assetItemsProperty().set(value);
	}

	protected final ObjectProperty<ObservableList<AssetItem>> assetItemsProperty() {
		return assetItemListView.itemsProperty();
	}

	@Override
	public final AssetItem getSelectedAssetItem() {
		return selectedAssetItem.get();
	}

	/**
	 * A Consumable value is written into the model together with its measurement unit. A null
	 * value clears the model's consumable only for consumable-type assets, and any other non-null
	 * type updates just the property. The list's own selection is then synced with listeners off,
	 * to avoid re-entering this method.
	 */
	@Override
	public final void setSelectedAssetItem(AssetItem value) {
		if (value != null) {
			if (value instanceof Consumable) {
				assetModel.setConsumable((Consumable) value);
				assetModel.setMeasurementUnit(((Consumable)value).getMeasurementUnit());
			}
		} else {
			if (Asset.ASSET_TYPE_CONSUMABLE.equals(assetModel.getAssetType())) {
				assetModel.setConsumable(null); 
			}
		}
		
		selectedAssetItem.set(value);

		assetItemListView.disableListeners();
		assetItemListView.getSelectionModel().select(value);
		assetItemListView.enableListeners();
	}

	public final void hidePopupComponent() {
		if (popupComponent.isShowing()) {
			popupComponent.hide();
		}
	}

	public final boolean isFiltered() {
		return assetModel.getAssetItemList().isFiltered();
	}

	@Override
	public final boolean hasProblems() {
		// The warning icon's visibility is the problem flag; verifyAssetCompatibility sets it and
		// removeAsset, clearAsset and null selections reset it.
		return imgWarn.isVisible();
	}

	@Override
	public final boolean isPersisted() {
		// Compares the live model with the snapshot taken by updateBaseAsset, then publishes the
		// result in formPersisted before returning it.
		formPersisted.set(new AssetModelComparator().compare(assetModel, originalAssetModel) == 0);
		return formPersisted.getValue();
	}
	
	@Override
	public void disposeReferences() {

		// clean up weak references
		weak.dispose();

		popupDate = null;

		calendarView = null;
	}

	@Override
	public void beforeRemoveAsset() {}
	
	/**
	 * Clearing the selection first also clears the model's consumable through
	 * setSelectedAssetItem, before the asset item itself is removed.
	 */
	public void removeAsset() {

		selectAssetItem(null);

		// remove asset
		assetModel.removeAssetItem();

		// removed decorator
		imgWarn.setVisible(false);
	}

	@Override
	public void clearAsset() {
		// remove asset
		assetModel.removeAssetItem();

		this.setAssetItemText("");
		txtUom.setText("");

		// removed decorator
		imgWarn.setVisible(false);

		valuesSetProgrammatically = true;
		// update assetItem in the view part
		selectedAssetItem.set(null);
		valuesSetProgrammatically = false;
		assetItemListView.disableListeners();
		assetItemListView.getSelectionModel().select(null);
		assetItemListView.enableListeners();
	}

	@Override
	public final void updateBaseAsset() {
		log.debug("updateBaseAsset()");
		try {
			// If cloning throws CloneNotSupportedException, the live model itself becomes the
			// baseline for isPersisted.
			originalAssetModel = (assetModel == null) ? null : (AssetModel) assetModel.clone();
		} catch (CloneNotSupportedException ex) {
			log.warn(ex.getMessage(), ex);
			originalAssetModel = assetModel;
		}
	}

	@Override
	public boolean hasPrices() {
		QuotationModel quotation = this.assetModel.getQuotation();
		// Prices are checked only when a component or consumable is installed. The consumable and
		// every SFC model that has a part each need a price with a value.
		if (assetModel.isComponentInstalled() || assetModel.isConsumableInstalled()) {
			
			//Consumable
			Consumable consumable = assetModel.getConsumable();
			
			if (consumable != null) {
				Price price = quotation.getConsumablePrice(consumable.getId());
				// A price entry without a value counts as missing, the same as having no entry at
				// all.
				if (price == null || price.getPriceValue() == null) {
					return false;
				}
			}
			
			//SFC Model
			for (SfcModel sfc : assetModel.getSfcModels()) {
				if (sfc.hasPart()) {
					Price price = quotation.getPartPrice(sfc.getPart().getPartId());
					if (price == null || price.getPriceValue() == null) {
						return false;
					}
				}
			}
			
		}
		return true;
	}

	@Override
	public boolean hasValidResult() {
		return this.assetModel.hasValidResult();
	}

	@FXML
	protected final void handleComponentMouseClicked(MouseEvent event) {
		showPopupComponent();
	}

	@FXML
	protected final void handleCalendarMouseClicked(MouseEvent event) {
		if (!imageCalendar.isDisabled()) {
			initializePopupDate();
			showPopupDate();
		}
	}
	
	@FXML
	protected final void handleBtnAddClick(MouseEvent event) {
		log.debug("Adding new parent subsystem to quotation");
		section.getMultiSection().add();
	}

	@FXML 
	protected final void handleBtnRemoveClick(MouseEvent event) {
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		// The confirmation text includes the subsystem name, and the section is removed only if
		// the user confirms.
		if (applicationService.showConfirmDialog(StringUtils.formatString(resourceBundle.getString("system.warning.deleteSubsystem"), assetModel.getSubsystem().getName()))) {
			log.debug("Removing parent subsystem from quotation");
			section.getMultiSection().remove(section);
		}
	}
	
	/**
	 * Displays the item's name in upper case; an item with a null name throws NullPointerException
	 * here.
	 */
	protected String formatValue(AssetItem value) {
		return value.getName().toUpperCase();
	}
	
	@Override
	public void setFormatter(StringFormatter<AssetItem> formatter) {
		this.formatter = formatter;
		assetItemListView.setFormatter(formatter);
	}

	/**
	 * Flips the model list between filtered and unfiltered, reloads the compatible items and
	 * reselects the previous item by id. If that item is no longer present, selectAssetItem is not
	 * called, so the label and the model keep the old selection.
	 */
	public void toggleFilterMode() {
		AssetItem newAssetItem = getSelectedAssetItem();
		log.debug("before toggle getSelectedAssetItem()= {}", getSelectedAssetItem());

		assetItemListView.disableListeners();
		assetModel.getAssetItemList().setFiltered(!assetModel.getAssetItemList().isFiltered());
		ObservableList<AssetItem> compatibleAssetItems = FXCollections
				.observableArrayList(assetModel.getAssetItemList().getCompatibleAssetItems());
		setAssetItems(compatibleAssetItems);
				
		assetItemListView.refresh();

		if (newAssetItem != null) {
			for (AssetItem assetItem : compatibleAssetItems) {
				if (assetItem.getId().compareTo(newAssetItem.getId()) == 0) {
					log.debug("Asset item= {}", assetItem);
					selectAssetItem(assetItem);
				}
			}
		}
		assetItemListView.enableListeners();

		log.debug("after toggle getSelectedComponent()= {}", getSelectedAssetItem());
	}

	@Override
	public void selectAssetItem(AssetItem value) {
		log.debug("In selectAssetItem value= {}", value);
		if (value == null) {
			this.setAssetItemText("");
			txtConsumption.setText("");
			txtArticleNumber.setText("");
			imgWarn.setVisible(false);
		} else {
			this.setAssetItemText(formatter.format(value));
			if (value instanceof Consumable) {
				Consumable consumable = (Consumable) value;
				
				ConversionHelper conversionHelper = new ConversionHelper();
				MeasurementUnit matchingMeasureUnitInPreferences = conversionHelper.findMatchingMeasureUnitInPreferences(consumable.getMeasurementUnit(), true);
				log.debug("Measurement Unit ID {} is analog for Measurement Unit ID {} according to preferences.", 
						matchingMeasureUnitInPreferences.getMeasurementUnitId(), consumable.getMeasurementUnit().getMeasurementUnitId());
				
				txtArticleNumber.setText(consumable.getConsumableArticleNumber());
				calculateConsumption(consumable);
			}
		}
		this.setSelectedAssetItem(value);
	}

	/**
	 * Any exception from the calculator is logged and the quantity is set to zero, so the display
	 * then shows zero instead of a stale value.
	 */
	private void calculateConsumption(Consumable consumable) {
		QuotationCalculator calculator = assetModel.getQuotation().getCalculator();
		try {
			calculator.calculateDynamicConsumableConsumptionAndQuantity(assetModel, consumable);
		} catch (Exception ex) {
			log.warn("calculateConsumption() consumed exception {} in FX thread.", ex.getMessage());
			assetModel.setQuantity(BigDecimal.ZERO);
		}
		updateConsumption();
	}
	
	/**
	 * With a group link, the model's quantity is converted from the link's measurement unit to the
	 * matching unit from the user's preferences; without one, the raw quantity is shown. Either
	 * way, it is formatted with MULTIPLY_FIELD_PRECISION (3) decimal places.
	 */
	public void updateConsumption() {
		BigDecimal consumptionValue;

		if (this.groupConsumableLink != null) {
			MeasurementService measurementService = ApplicationContext.getBean(MeasurementService.class);
			MeasurementUnit measurementUnit = measurementService.getMeasurementUnit(this.groupConsumableLink.getMeasurementUnitId());

			ConversionHelper conversionHelper = new ConversionHelper();
			MeasurementUnit userMeasurementUnit = conversionHelper.findMatchingMeasureUnitInPreferences(measurementUnit, true);

			consumptionValue = conversionHelper.convertValue(this.assetModel.getQuantity(), measurementUnit, userMeasurementUnit);
		} else {
			consumptionValue = this.assetModel.getQuantity();
		}

		this.txtConsumption.setText(StringUtils.convertBigDecimal(consumptionValue, MULTIPLY_FIELD_PRECISION));
	}

	@Override
	public void fillDetails() {
		// be sure to suspend events during filling of user data.
		assetItemListView.disableListeners();

		// disable all components when the form state is disabled.
		this.setDisable(readOnly.getValue());

		// fill data based on asset model
		if (assetModel != null) {
			// Only asset type code 2 is filled; any other type leaves the fields untouched.
			switch (assetModel.getAssetType()) {
			case 2:
				fillConsumableAsset();
				break;
			}
		}

		assetItemListView.enableListeners();

		// Taking the snapshot after filling makes the values just written, such as a defaulted
		// date or multiplier, the baseline, so they do not count as unsaved changes.
		updateBaseAsset();
	}
	
	/**
	 * Runs a database task only when a component or consumable is installed. A true result means
	 * incompatible, which sets the compatible flag to 2 (1 otherwise). The warning icon is changed
	 * on the FX thread only when its visibility differs from the result.
	 */
	protected void verifyAssetCompatibility() {
		// launch this concurrent task that will query for asset incompatibility
		if (isCompatible) {
			log.debug("verifyAssetCompatibility()");
			// only if there is at least one component or one consumable
			if (assetModel.isComponentInstalled() || assetModel.isConsumableInstalled()) {
				VerifyAssetCompatibilityTask verifyAssetCompatibilityTask = new VerifyAssetCompatibilityTask();
				verifyAssetCompatibilityTask.setAssetModelCriteria(assetModel);

				EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() {
					@Override
					public void handle(WorkerStateEvent t) {
						boolean incompatible = verifyAssetCompatibilityTask.getValue().booleanValue();
						log.debug("Asset {} is incompatible={}", assetModel.getAssetItemName(), incompatible);

						if (!incompatible) {
							assetModel.setCompatibleFlag(1);
						} else {
							assetModel.setCompatibleFlag(2);
						}

						if (incompatible != imgWarn.isVisible()) {
							PlatformHelper.run(() -> {
								log.debug("Will flag {} as incompatible={}", assetModel.getAssetItemName(),
										incompatible);
								imgWarn.setVisible(incompatible);
							});
						}
					}
				};

				DatabaseExecutor.getInstance().submitDbTask(verifyAssetCompatibilityTask, successEventHandler);
				DatabaseExecutor.getInstance().executeSubmittedTasks();
			}
		}
	}

	/**
	 * Lists the compatible items that are active, plus the currently selected consumable even if
	 * inactive, so an existing choice stays visible. A missing item list gives an empty list. It
	 * then looks up the group link, restores the selection, the date and the multiplier, and sets
	 * the multiplier visibility and unit label from the link.
	 */
	private void fillConsumableAsset() {
		ObservableList<AssetItem> compatibleConsumables;
		if (assetModel.getAssetItemList() == null) {
			compatibleConsumables = FXCollections.observableArrayList();
		} else {
			compatibleConsumables = FXCollections
					.observableArrayList(assetModel.getAssetItemList().getCompatibleAssetItems());
		}

		// keep only active items, plus the currently selected consumable
		Predicate<AssetItem> activeOnly;
		if (assetModel.getConsumable() != null) {
			activeOnly = (item) -> Boolean.TRUE.equals(item.getActive())
					|| item.getId().equals(assetModel.getConsumable().getId());
		} else {
			activeOnly = (item) -> Boolean.TRUE.equals(item.getActive());
		}

		setAssetItems(compatibleConsumables.filtered(activeOnly));

		GroupConsumableTypeService groupConsumableTypeService = ApplicationContext.getBean(GroupConsumableTypeService.class);
		
		//Retrieve the relation table entry
		try {
			// A ServiceException is only logged, and groupConsumableLink keeps whatever value it
			// had before.
			this.groupConsumableLink = groupConsumableTypeService.getGroupConsumableType(assetModel.getGroup().getId(), assetModel.getConsumableTypeId());
		} catch (ServiceException e) {
			log.error(e.getMessage(), e);
		}
		
		//Consumable
		Consumable newConsumable = assetModel.getConsumable();

		if (newConsumable != null) {
			valuesSetProgrammatically = true;
			// The group link has just been fetched, so the consumption recalculated inside
			// selectAssetItem is already converted to the preferred unit.
			selectAssetItem(newConsumable);
			valuesSetProgrammatically = false;
			verifyAssetCompatibility();
		} else {
			// update assetItem in the view part
			txtAssetItem.setText("");
			selectAssetItem(null);

			// removed warning icon
			imgWarn.setVisible(false);
		}

		if (assetModel.getFirstDeliveryDate() != null) {
			// setFirstDeliveryDate also writes into the model, so a quotation default becomes the
			// model's date here.
			this.setFirstDeliveryDate(assetModel.getFirstDeliveryDate());
		} else {
			this.setFirstDeliveryDate(assetModel.getQuotation().getDefaultFirstDeliveryDate());
		}

		// default the multiplier to 1 when unset
		if (assetModel.getConsumptionMultiplier() == null) {
			assetModel.setConsumptionMultiplier(BigDecimal.ONE);
		}
		consumptionMultiplierField.setText(
				StringUtils.convertBigDecimal(assetModel.getConsumptionMultiplier(), MULTIPLY_FIELD_PRECISION));
		
		// multiplier visibility and UOM depend on the referenced entry
		if (groupConsumableLink != null) {
			if (groupConsumableLink.isMultiplyByInput()) {
				consumptionMultiplierField.setVisible(true);
				txtConsumptionMultiplySymbol.setVisible(true);
			} else {
				consumptionMultiplierField.setVisible(false);
				txtConsumptionMultiplySymbol.setVisible(false);
			}
			
			MeasurementService measurementService = ApplicationContext.getBean(MeasurementService.class);
			MeasurementUnit measurementUnit = measurementService.getMeasurementUnit(this.groupConsumableLink.getMeasurementUnitId());
			
			ConversionHelper conversionHelper = new ConversionHelper();
			MeasurementUnit userMeasurementUnit = conversionHelper.findMatchingMeasureUnitInPreferences(measurementUnit, true);
			
			Integer consumptionUnit = this.groupConsumableLink.getConsumptionUnit();
			// For the contract unit, the label is the unit name alone. With an interval of 1, it
			// is the unit name, a slash and the period text; with an interval of 3, for example,
			// it is the unit name, a slash, "3" and then the period text with no space. A null
			// interval throws NullPointerException when unboxed in the comparison.
			if (ConsumptionUnitEnum.CONTRACT.equalsCode(consumptionUnit)) {
				txtUom.setText(userMeasurementUnit.getName());
			} else {
				
				Integer consumptionInterval = groupConsumableLink.getConsumptionInterval();
				
				if (consumptionInterval == 1) {
				String uomFormat = "%s/%s";
				txtUom.setText(String.format(uomFormat, userMeasurementUnit.getName(), resourceBundle.getString(ConsumptionUnitEnum.getEnum(consumptionUnit).getBundleKey())));
				} else {
					String uomFormat = "%s/%s%s";
					txtUom.setText(String.format(uomFormat, userMeasurementUnit.getName(), this.groupConsumableLink.getConsumptionInterval(), resourceBundle.getString(ConsumptionUnitEnum.getEnum(consumptionUnit).getBundleKey())));
				}
			}
			
			BigDecimal quantity = assetModel.getQuantity();
			// Without a computed quantity, the consumption text stays blank instead of showing
			// zero.
			if (quantity != null) {
				this.updateConsumption();
			} else {
				txtConsumption.setText("");
			}
		} else {
			txtConsumption.setText("");
			txtUom.setText("");
		}
		
	}
	
	/**
	 * Loads the consumables for this asset in the background. The success handler passes them to
	 * the model, which builds the compatible list that fillConsumableAsset reads later.
	 */
	private void loadAndProcessConsumables() {
		// launch this concurrent task that will load the consumables for the asset
		LoadAssetConsumablesTask loadAssetConsumablesTask = new LoadAssetConsumablesTask();
		loadAssetConsumablesTask.setAssetCriteria(assetModel);

		EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() {

			@Override
			public void handle(WorkerStateEvent t) {
				List<Consumable> consumableList = loadAssetConsumablesTask.getValue();
				log.debug("Getting consumable list. {} consumable(s) found", consumableList.size());
				assetModel.prepareConsumableCompatibleList(consumableList);
			}
		};

		DatabaseExecutor.getInstance().submitDbTask(loadAssetConsumablesTask, successEventHandler);
		DatabaseExecutor.getInstance().executeSubmittedTasks();
	}

	@Override
	public void load() {
		if (assetModel != null) {
			switch (assetModel.getAssetType()) {
			case 2:
				loadAndProcessConsumables();
				break;
			}
		}
		
		if (dataLoadedListener == null) {
			dataLoadedListener = new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
					log.debug("workCompletedProperty {}->{}", oldValue, newValue);
					if (newValue) {
						DatabaseExecutor.getInstance().unregisterWorkCompletedListener(dataLoadedListener);
						PlatformHelper.run(() -> {
							fillDetails();
						}, true);
					}
				}
			};
		}
		
		DatabaseExecutor.getInstance().registerWorkCompletedListener(dataLoadedListener);
	}

	@Override
	public void refresh() {
		log.debug("refresh()");
		verifyAssetCompatibility();
		if (assetModel != null && assetModel.getConsumable() != null) {
			PlatformHelper.run(this::updateConsumption, true);
		}
	} 
	
	@Override
	public void refreshCompatibilityList() {
		log.debug("before refresh getSelectedComponent()= {}", getSelectedAssetItem());
		AssetItem newSelectedAssetItem = getSelectedAssetItem();

		assetItemListView.disableListeners();
		ObservableList<AssetItem> compatibleAssetItems = FXCollections
				.observableArrayList(assetModel.getAssetItemList().getCompatibleAssetItems());
		setAssetItems(compatibleAssetItems);
		
		assetItemListView.refresh();

		if (newSelectedAssetItem != null) {
			for (AssetItem assetItem : assetModel.getAssetItemList().getAssetItems()) {
				if (newSelectedAssetItem.getId().compareTo(assetItem.getId()) == 0) {
					valuesSetProgrammatically = true;
					selectAssetItem(assetItem);
					valuesSetProgrammatically = false;
				}
				
			}
			
			verifyAssetCompatibility();
			
		}
		
		assetItemListView.enableListeners();
		log.debug("after refresh getSelectedComponent()= {}", getSelectedAssetItem());
	}

	public final ObjectProperty<LocalDate> firstDeliveryDateProperty() {
		return firstDeliveryDate;
	}

	public final LocalDate getFirstDeliveryDate() {
		return firstDeliveryDateProperty().get();
	}

	/**
	 * The single entry point for date changes; it keeps the property, the field text and the
	 * model's date equal.
	 */
	public final void setFirstDeliveryDate(LocalDate value) {
		firstDeliveryDateProperty().set(value);
		setFirstDeliveryDateText(ExtendedStringUtils.convertLocalDate(value));
		assetModel.setFirstDeliveryDate(value);
	}

	public final String getConsumptionMultiplierText() {
		return consumptionMultiplierTextProperty().get();
	}

	/**
	 * Writing the text also updates the model: a null or empty value sets the multiplier to null,
	 * and anything else is parsed.
	 */
	public final void setConsumptionMultiplierText(String value) {
		consumptionMultiplierTextProperty().set(value);

		if (value != null && !value.isEmpty()) {
			assetModel.setConsumptionMultiplier(StringUtils.parseBigDecimal(value));
		} else {
			assetModel.setConsumptionMultiplier(null);
		}
	}

	public final StringProperty consumptionMultiplierTextProperty() {
		return consumptionMultiplierField.textProperty();
	}

	public GroupEditTabControl getParentSubsystemsTab() {
		return parentSubsystemsTab;
	}

	@Override
	public Set<PricedEntityModel> getItemsWithoutPrice() {
		QuotationModel quotation = this.assetModel.getQuotation();
		Set<PricedEntityModel> result = new HashSet<>();
		
		if (assetModel.isComponentInstalled() || assetModel.isConsumableInstalled()) {
			
			//Consumable
			Consumable consumable = assetModel.getConsumable();
			
			if (consumable != null) {
				Price price = quotation.getConsumablePrice(consumable.getId());
				if (price == null || price.getPriceValue() == null) {
					PricedEntityModel model = new PricedEntityModel();
					model.setPricedEntityArticleNumber(consumable.getConsumableArticleNumber());
					model.setTranslation(consumable.getName());
					result.add(model);
				}
			}
			
			//SFC Model
			for (SfcModel sfc : assetModel.getSfcModels()) {
				if (sfc.hasPart()) {
					Part part = sfc.getPart();
					Price price = quotation.getPartPrice(part.getPartId());
					if (price == null || price.getPriceValue() == null) {
						PricedEntityModel model = new PricedEntityModel();
						model.setPricedEntityArticleNumber(part.getPartArticleNumber());
						model.setTranslation(part.getName());
						result.add(model);
					}
				}
			}
		}
		return result;
	}
}
