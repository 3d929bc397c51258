/*
 * Base JavaFX controller for one asset row: it loads an FXML scene, ties the count, supplementary
 * count and installation date fields to an AssetModel, and offers popups for picking a compatible
 * asset item and a date. Subclasses supply the attributes, the item list view and the default
 * count calculation through hooks the constructor runs. Field edits write straight through to the
 * asset model. A clone taken by updateBaseAsset is compared with the live model to report unsaved
 * changes. The textSetProgrammatically flag stops listeners from reacting to the pane's own
 * writes, and the add and remove buttons act on a (sub)system when asset type is 1 or a consumable
 * when it is 2.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.comparator.AssetModelComparator;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AbstractForm;
import com.bralador.asq.client.ui.UiUtils;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.component.AsqTextField;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.ui.component.StringFormatter;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.models.PricedEntityModel;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import lansavo.scene.control.CalendarView;

import java.math.BigDecimal;
import java.net.URL;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Popup;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractAssetEditPane extends AbstractForm implements AssetEditPane {

	protected static final double DIMENSION_45_PX = 45.0;
	protected static final double DIMENSION_65_PX = 65.0;
	protected static final double DIMENSION_100_PX = 100.0;
	protected static final double DIMENSION_115_PX = 115.0;

	protected static final int COUNT_FIELD_PRECISION = 3;

	/**
	 * Written only inside the pane (clearAsset nulls it). Outside code gets the read-only view
	 * from selectedAssetItemProperty.
	 */
	protected final ReadOnlyObjectWrapper<AssetItem> selectedAssetItem = new ReadOnlyObjectWrapper<>(this, "selectedAssetItem");

	/**
	 * One instance is reused for every calendar, so each showPopupDate can attach the same
	 * listener to a fresh CalendarView's selectedDateProperty.
	 */
	protected final PopupListener popupDateListener = new PopupListener();

	protected AssetSection section;
	protected ConsumableSection consumableSection;
	protected Integer assetOrdnum = 0;
	protected AssetModel assetModel;
	/**
	 * Snapshot made by updateBaseAsset and compared in isPersisted; it stays null until
	 * updateBaseAsset first runs.
	 */
	protected AssetModel originalAssetModel;
	/**
	 * Created in initialize and starting at null, meaning no date; getInstallationDate
	 * dereferences it, so it must exist before any date accessor runs.
	 */
	protected ObjectProperty<LocalDate> installationDate;
	/**
	 * Rebuilt on each calendar click by initializePopupDate, and set back to null when a date cell
	 * is clicked or references are disposed.
	 */
	protected Popup popupDate;
	protected CalendarView calendarView;
	protected Popup popupComponent;
	protected AssetListView assetItemListView;

	/**
	 * Shared by the date focus listener and the supplementary count text listener; while it is
	 * true, the text listener ignores every change, including the pane's own revert.
	 */
	protected boolean textSetProgrammatically;
	protected boolean valuesSetProgrammatically;
	protected ChangeListener<Boolean> dataLoadedListener;
	
	@FXML
	protected AsqTextField countField;
	@Setter @Getter
	@FXML	
	protected AsqCheckBoxControl excludeSubSystemCheckBox = new AsqCheckBoxControl();
	@FXML
	protected AsqTextField supplementaryCountField;
	@FXML
	protected ImageView imageCalendar;
	@FXML
	protected ImageView imgWarn;
	@FXML
	protected AsqTextField installationDateField;
	@FXML
	protected Text txtSupplementaryCountLabel;
	@FXML
	protected Label txtAssetItem;
	@FXML
	protected StackPane fxAssetItemTrash;
	@FXML
	protected StackPane fxAssetItemArrow;
	@FXML
	protected Text txtCountLabel;
	@FXML
	protected Text txtUom;
	@FXML
	protected Button btnAdd;
	@FXML
	protected Button btnAddChild;
	@FXML
	protected Button btnRemove;
	@FXML
	protected Button btnRemoveChild;
	@FXML
	protected StackPane buttonPane;
	@FXML
	protected GridPane gridPane;

	/**
	 * Defaults to formatValue in initialize and is pushed to the list view in initElements;
	 * setFormatter replaces both.
	 */
	protected StringFormatter<AssetItem> formatter;

	/**
	 * Fields are assigned before initElements so the subclass hooks can read assetModel, section
	 * and assetOrdnum. Java runs those hooks before the subclass's own field initializers, so the
	 * hooks must not rely on fields that are initialised in the subclass.
	 */
	public AbstractAssetEditPane(AssetModel assetModel, AssetSection section, ConsumableSection consumableSection, Integer assetOrdnum, String sceneFile, AssetEditPaneAttributeEnum... attributes) {
		super(sceneFile);
		this.assetModel = assetModel;
		this.section = section;
		this.consumableSection = consumableSection;
		this.assetOrdnum = assetOrdnum;
		initElements(attributes);
	}

	private void initElements(AssetEditPaneAttributeEnum... attributes) {
		// The FXML is loaded before the hooks and the popup setup, which use injected controls
		// such as imgWarn.
		loadFxml();
		
		// Initialize attributes/controllers etc
		initializeAttributes(attributes);
		
		// initialize views
		initializeAssetItemListView();
		// initializeAssetItemListView must have set assetItemListView by now, or this line fails.
		assetItemListView.setFormatter(formatter);
		

		// The popup hides on an outside click or Escape and consumes the click that hid it, so
		// that click does not reach controls underneath. With autoFix off, the offsets computed in
		// showPopupComponent are kept as they are.
		popupComponent = new Popup();
		popupComponent.setAutoHide(true);
		popupComponent.setAutoFix(false);
		popupComponent.setConsumeAutoHidingEvents(true);
		popupComponent.setHideOnEscape(true);
		popupComponent.getContent().add(assetItemListView.getNode());

		// imgWarn tooltip
		AsqTooltipControl warning = new AsqTooltipControl(resourceBundle.getString("AssetEditPane.warning.text"));
		// Default warning text, which the initImgWarnBy methods replace later.
		AsqTooltipControl.install(imgWarn, warning);
	}

	/**
	 * Initialize specific attributes depending on each type of asset edit panel
	 * */
	protected abstract void initializeAttributes(AssetEditPaneAttributeEnum... attributes);
	
	/**
	 * Initialize the specific asset item list view depending on each type of asset edit panel
	 * */
	protected abstract void initializeAssetItemListView();

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);

		installationDate = new SimpleObjectProperty<LocalDate>(this, "installationDate", null);

		txtAssetItem.setText("");
		installationDateField.setText("");

		formatter = this::formatValue;

		// On focus loss, non-empty text that parses becomes the new date. Text that fails to
		// parse, such as "abc", is overwritten with the formatted current date, and empty text
		// clears the date. The flag is raised because setInstallationDate rewrites the field text.
		weak.addChangeListener(installationDateField.focusedProperty(), (observableValue, oldValue, newValue) -> {
			if (!newValue) {
				if (textSetProgrammatically) return;
				textSetProgrammatically = true;
				if (!StringUtils.isEmpty(getInstallationDateText())) {
					LocalDate parsedValue = ExtendedStringUtils.parseLocalDate(getInstallationDateText());
					if (parsedValue == null) {
						setInstallationDateText(ExtendedStringUtils.convertDate(TemporalUtils.asDate(getInstallationDate())));
					} else {
						setInstallationDate(parsedValue);
					}
				} else {
					setInstallationDate(null);
				}
				textSetProgrammatically = false;
			}
		});
		
		// Accepts only digits with at most one '.' or ',' separator: "12", "1.5", ".5" and "3,"
		// pass, while "1.2.3", "-1" and "1e3" make the field revert to oldValue. Accepted
		// non-empty text updates the model only if it parses to non-null, and empty text clears
		// the supplementary quantity.
		weak.addChangeListener(supplementaryCountTextProperty(), (observableValue, oldValue, newValue) -> {
			
			if(textSetProgrammatically || newValue == null) return;
			
			if (!StringUtils.isEmpty(newValue) && !newValue.matches("([0-9]+\\.[0-9]*)|([0-9]*\\.[0-9]+)|([0-9]+\\,[0-9]*)|([0-9]*\\,[0-9]+)|([0-9]+)")) {
				// The flag is raised so the revert below does not re-enter this listener.
				// setSupplementaryCountText still stores the parse of oldValue in the model.
				textSetProgrammatically = true;
				setSupplementaryCountText(oldValue);
				textSetProgrammatically = false;
			} else if (!StringUtils.isEmpty(getSupplementaryCountText())) {
				BigDecimal parsedValue = StringUtils.parseBigDecimal(getSupplementaryCountText());
				if (parsedValue != null) {
					assetModel.setSupplementaryQuantity(parsedValue);
				}
			} else {
				assetModel.setSupplementaryQuantity(null);
			}
		});

		// Stores the parsed value again when the field loses focus. Empty text is not handled here
		// because the text listener already cleared the quantity.
		weak.addChangeListener(supplementaryCountField.focusedProperty(), (observableValue, oldValue, newValue) -> {
			if (!newValue && !StringUtils.isEmpty(getSupplementaryCountText())) {				
				BigDecimal parsedValue = StringUtils.parseBigDecimal(getSupplementaryCountText());
				if (parsedValue != null) {
					assetModel.setSupplementaryQuantity(parsedValue);
				}
			}
		});
		
		// Hidden until a subclass reports a problem; hasProblems reads this visibility.
		imgWarn.setVisible(false);

	}

	@Override
	public StackPane getPane() {
		// Returning this compiles only because the form itself is a StackPane.
		return this;
	}

	@Override
	public final AssetModel getAssetModel() {
		return assetModel;
	}
	
	/**
	 * Only the reference changes. The listeners read the field each time, so later edits go to the
	 * new model, but originalAssetModel still holds the old snapshot.
	 */
	public final void setAssetModel(AssetModel assetModel) {
		this.assetModel = assetModel;
	}

	@Override
	public final ReadOnlyObjectProperty<AssetItem> selectedAssetItemProperty() {
		return selectedAssetItem.getReadOnlyProperty();
	}

	/**
	 * A null selection, or one that is not a Component, does nothing because instanceof is false.
	 */
	@Override
	public final void recalculateDefaultCounts() {
		AssetItem assetItem = selectedAssetItem.get();
		if (assetItem instanceof Component) calculateDefaultCounts((Component) assetItem);
	}
	
	/*
	 * Common methods for assets
	 * */
	protected abstract void calculateDefaultCounts(Component component);

	public final LocalDate getInstallationDate() {
		return installationDateProperty().get();
	}

	/**
	 * Updates three places in order: the property, the field text and the model. PopupListener,
	 * the focus listener and the reset methods all rely on this single path.
	 */
	public final void setInstallationDate(LocalDate value) {
		installationDateProperty().set(value);
		setInstallationDateText(ExtendedStringUtils.convertLocalDate(value));

		assetModel.setInstallationDate(value);
	}

	public final ObjectProperty<LocalDate> installationDateProperty() {
		return installationDate;
	}

	public final Integer getAssetOrdnum() {
		return assetOrdnum;
	}

	public final void setAssetOrdnum(Integer assetOrdnum) {
		this.assetOrdnum = assetOrdnum;
	}

	public final String getCountText() {
		return countTextProperty().get();
	}

	/**
	 * Null or empty text clears the model quantity. Otherwise the model gets whatever
	 * parseBigDecimal returns.
	 */
	public final void setCountText(String value) {
		countTextProperty().set(value);
		if (value != null && !value.isEmpty()) {
			assetModel.setQuantity(StringUtils.parseBigDecimal(value));
		} else {
			assetModel.setQuantity(null);
		}
	}

	public final StringProperty countTextProperty() {
		return countField.textProperty();
	}

	public final String getSupplementaryCountText() {
		return supplementaryCountTextProperty().get();
	}

	/**
	 * Unlike the text listener, this stores the parse result even when it is null. Setting the
	 * text also fires that listener unless textSetProgrammatically is raised.
	 */
	public final void setSupplementaryCountText(String value) {
		supplementaryCountTextProperty().set(value);
		assetModel.setSupplementaryQuantity(StringUtils.parseBigDecimal(value));
	}

	public final StringProperty supplementaryCountTextProperty() {
		return supplementaryCountField.textProperty();
	}

	public final String getInstallationDateText() {
		return installationDateTextProperty().get();
	}

	public final void setInstallationDateText(String value) {
		installationDateTextProperty().set(value);
	}

	public final StringProperty installationDateTextProperty() {
		return installationDateField.textProperty();
	}

	/**
	 * Builds a fresh 210 px square calendar in the session locale and preselects the current date.
	 * Clicking a date cell only closes and drops the popup; the picked date reaches the model
	 * through popupDateListener.
	 */
	private void initializePopupDate() {

		Locale locale = UserSession.getInstance().getActiveLocale().toLocale();
		calendarView = new CalendarView(locale);
		calendarView.setMinSize(210, 210);
		calendarView.setPrefSize(210, 210);
		calendarView.setMaxSize(210, 210);
		calendarView.setEffect(new DropShadow());

		if (getInstallationDate() != null) {
			calendarView.setSelectedDate(TemporalUtils.asDate(getInstallationDate()));
		}

		calendarView.setOnDateCellClickAction(event -> {
			popupDate.hide();
			popupDate = null;
		});

		PlatformHelper.run(() -> {
			popupDate = new Popup();
			popupDate.setAutoHide(true);
			popupDate.setAutoFix(false);
			popupDate.setConsumeAutoHidingEvents(true);
			popupDate.setHideOnEscape(true);

			popupDate.getContent().add(calendarView);
		});
	}

	protected List<AssetItem> getCompatibleAssetItems() {
		return assetModel.getAssetItemList().getCompatibleAssetItems();
	}

	/**
	 * Places the popup 480 px left of and 15 px below the pane's bottom-right corner in screen
	 * terms. For a window at x=100 and a pane maxX of 600, the popup x is 100+600-480=220.
	 */
	protected void showPopupComponent() {
		double x = getScene().getWindow().getX();
		double y = getScene().getWindow().getY();
		Bounds localBounds = localToScene(getBoundsInLocal());
		popupComponent.setX(x + localBounds.getMaxX() + -480.0);
		popupComponent.setY(y + localBounds.getMaxY() + -15);

		// Prevent endless loop by calling "null" inside disabled listeners
		assetItemListView.disableListeners();
		
		// Get previously selected asset item
		AssetItem newAssetItem = getSelectedAssetItem();
		
		// Update asset item list view
		ObservableList<AssetItem> compatibleItems = FXCollections.observableArrayList(getCompatibleAssetItems());
		// Replacing the items would otherwise clear the selection through the list's listeners, so
		// the previous item is re-selected below by matching ID while the listeners are off. If
		// several items share that ID, the last one selected wins.
		setAssetItems(compatibleItems);
		
		if(newAssetItem != null) {
			for(AssetItem item : compatibleItems){
				// If ID is same as previous, then select
				if(item.getId().compareTo(newAssetItem.getId()) == 0){
					log.debug("item= {}",item);
					selectAssetItem(item);
				}
			}
		}
		
		// Stop preventing listener
		assetItemListView.enableListeners();
		
		// Refresh view
		assetItemListView.refresh();
		
		// Show new asset item list view
		popupComponent.show(getScene().getWindow());
	}

	/**
	 * Lifts the calendar by its preferred height so it sits above the pane's bottom edge. For a
	 * window at y=50 and a pane maxY of 400, y is 50+400-210-15=225.
	 */
	protected void showPopupDate() {
		double x = getScene().getWindow().getX();
		double y = getScene().getWindow().getY();
		Bounds localBounds = localToScene(getBoundsInLocal());
		popupDate.setX(x + localBounds.getMaxX() + -180);
		popupDate.setY(y + localBounds.getMaxY() - calendarView.getPrefHeight() + -15);
		popupDate.show(getScene().getWindow());
		// Attached after showing, so a date click sends the picked date through
		// setInstallationDate.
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

	public final void hidePopupComponent() {
		if (popupComponent.isShowing()) popupComponent.hide();
	}
	
	public final boolean isFiltered() {
		return assetModel.getAssetItemList().isFiltered();
	}

	@Override
	public final boolean hasProblems() {
		// Any code that shows imgWarn marks the pane as having problems.
		return imgWarn.isVisible();
	}

	@Override
	public final boolean isPersisted() {
		// The comparison result is also stored in formPersisted, so calling this refreshes that
		// state as a side effect.
		formPersisted.set(new AssetModelComparator().compare(assetModel, originalAssetModel) == 0);
		return formPersisted.getValue();
	}

	@Override
	public void disposeReferences() {
		weak.dispose();

		popupDate = null;
		calendarView = null;
	}
	
	/**
	 * Clears the selection through selectAssetItem before the model loses its item, and resets the
	 * date to the quotation default. Unlike clearAsset, it leaves the item label and unit text
	 * alone.
	 */
	public void removeAsset(){
		selectAssetItem(null);
		assetModel.removeAssetItem();
		setInstallationDate(assetModel.getQuotation().getDefaultInstallationDate());
		countField.setText("");
		
		supplementaryCountField.setText("");
		
		imgWarn.setVisible(false);
		
	}

	
	/**
	 * Clear asset and all related data.
	 */
	@Override
	public void clearAsset(){
		assetModel.removeAssetItem();
		
		setAssetItemText("");
		setInstallationDate(assetModel.getQuotation().getDefaultInstallationDate());
		
		countField.setText("");
		txtUom.setText("");
		supplementaryCountField.setText("");
		imgWarn.setVisible(false);
		
		// The flag is true only while the selection is set to null here.
		valuesSetProgrammatically = true;
		selectedAssetItem.set(null);
		valuesSetProgrammatically = false;
		
		// The list's listeners are paused so that deselecting does not feed back into the
		// selection.
		assetItemListView.disableListeners();
		assetItemListView.getSelectionModel().select(null);
		assetItemListView.enableListeners();
	}

	/**
	 * If cloning is unsupported, the snapshot is the live model itself, so isPersisted then
	 * compares the model with itself.
	 */
	@Override
	public final void updateBaseAsset() {
		try {
			originalAssetModel = assetModel == null ? null : (AssetModel) assetModel.clone();
		} catch (CloneNotSupportedException ex) {
			originalAssetModel = assetModel;
		}
	}

	/**
	 * Checks only when a component is installed, and otherwise reports true. It returns false
	 * exactly when getItemsWithoutPrice would add at least one entry: a consumable or a part whose
	 * price, or price value, is missing.
	 */
	@Override
	public boolean hasPrices() {

		if (assetModel.isComponentInstalled()) {
			
			QuotationModel quotation = assetModel.getQuotation();
			Consumable consumable = assetModel.getConsumable();

			if (consumable != null) {
				Price price = quotation.getConsumablePrice(consumable.getId());
				if (price == null || price.getPriceValue() == null) return false;
			}

			for (SfcModel sfc : assetModel.getSfcModels()) {
				if (sfc.hasPart()) {
					Price price = quotation.getPartPrice(sfc.getPart().getPartId());
					if (price == null || price.getPriceValue() == null) return false;
				}
			}
		}

		return true;
	}
	
	@Override
	public boolean hasValidResult() {
		return assetModel.hasValidResult();
	}
	
	@FXML
	protected void handleComponentTrashClicked() {
		removeAsset();
	}

	@FXML
	protected final void handleComponentMouseClicked() {
		showPopupComponent();
	}

	@FXML
	protected final void handleCalendarMouseClicked() {
		// The popup is rebuilt on every enabled click, so it always starts from the current
		// installation date.
		if (!imageCalendar.isDisabled()) {
			initializePopupDate();
			showPopupDate();
		}
	}

	@FXML
	protected final void handleBtnAddClick() {
		
		// Type 1 adds a new parent (sub)system section, type 2 adds a consumable of the same
		// consumable type, and other types do nothing.
		if (1 == assetModel.getAssetType()) {
			log.debug("Adding new parent subsystem to quotation");
			section.getMultiSection().add();
		
		} else if(2 == assetModel.getAssetType()){
			log.debug("Adding consumable instance to consumable section");
			consumableSection.add(assetModel.getConsumableType());
		}
	}
	
	@FXML
	protected final void handleBtnRemoveClick(MouseEvent event) {
		
		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

		// Definition, consumables is (SUB)SYSTEMS almost same,
		// Except that consumable does not have child and parent relation
		
		if (1 == assetModel.getAssetType()) {// Remove (sub)System asset
			
			// The subsystem is removed only after confirmation, with beforeRemoveAsset running
			// before the section leaves the multi-section.
			if (applicationService.showConfirmDialog(StringUtils.formatString(resourceBundle.getString("system.warning.deleteSubsystem"), assetModel.getSubsystem().getName()))) {
				log.debug("Removing parent subsystem from quotation");
				beforeRemoveAsset();
				section.getMultiSection().remove(this.section);
			}
			
		} else if (2 == assetModel.getAssetType()) {// Remove consumable asset

			if (assetModel.getConsumable() != null) {
				if (applicationService.showConfirmDialog(StringUtils.formatString(resourceBundle.getString("system.warning.deleteConsumable"), assetModel.getConsumable().getName()))) {
					log.debug("Removing consumable instance from consumable section");
					consumableSection.remove(this);
				}
			} else { // No consumable selected, remove without confirmation
				// With no consumable chosen there is no name to show, so the row is removed
				// without a dialog.
				consumableSection.remove(this);
			}
		}
	}
	
	@FXML
	protected final void handleBtnAddChildClick(MouseEvent event) {
		// This asset is parent subsystem
		if (1 == assetModel.getAssetType()) {
			log.debug("Adding new child subsystem to quotation");
			// Only parent (sub)system rows can add children; the child is attached under this
			// section's subsystem.
			SubsystemModel subSystemModel = assetModel.getSubsystem();
			// Add child
			section.getMultiSection().addChild(subSystemModel, section);
		}
	}
	
	@FXML
	protected final void handleBtnRemoveChildClick(MouseEvent event) {

		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		// This asset is parent subsystem
		if (1 == assetModel.getAssetType()){
			// Remove child
			if (applicationService.showConfirmDialog(StringUtils.formatString(resourceBundle.getString("system.warning.deleteSubsystem"), assetModel.getSubsystem().getName()))) {
				log.debug("Removing child subsystem from quotation");
				section.getMultiSection().removeChild(this.section, assetModel);
			}
		}
	}
	
	protected String formatValue (AssetItem value) {		
		// For example, a name of "pump" is shown as "PUMP" in the list.
		return value.getName().toUpperCase();
	}
	
	@Override
	public void setFormatter(StringFormatter<AssetItem> formatter) {
		this.formatter = formatter;
		// Also passed to the list view, so the list's text follows the new formatter.
		assetItemListView.setFormatter(formatter);
	}
	
	@Override
	public Set<PricedEntityModel> getItemsWithoutPrice() {

		Set<PricedEntityModel> result = new HashSet<>();
		// Empty when no component is installed. Otherwise it gets one entry for an unpriced
		// consumable and one per unpriced part, where unpriced means a null price or a null price
		// value.
		if (assetModel.isComponentInstalled()) {
			
			QuotationModel quotation = assetModel.getQuotation();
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

	/**
	 * For each subsystem id, finds the installed non-additional component asset in the same group
	 * and ordnum, and lists it as "Subsystem - Component" using the session locale. Two matches
	 * give "A - X\nB - Y". The old tooltip is uninstalled before the new one is installed, and
	 * imgWarn visibility is not changed.
	 */
	protected void initImgWarnByIncompatibleSubsystems(List<Long> subsystemIds) {

		AsqLocale locale = UserSession.getInstance().getActiveLocale();
		StringBuilder incompatibilityList = new StringBuilder();
		QuotationModel quotation = assetModel.getQuotation();

		for (Long subsystemId : subsystemIds) {
			// TODO: Should additional component assets be included?
			AssetModel asset = quotation.findNonAdditionalComponentAsset(assetModel.getGroup().getId(), subsystemId, assetModel.getAssetOrdnum());
			if (asset != null && asset.isComponentInstalled()) {
				if (incompatibilityList.length() > 0) incompatibilityList.append("\n");
				incompatibilityList.append(asset.getSubsystem().getName(locale)).append(" - ").append(asset.getComponent().getName(locale));
			}
		}
		String message = getMessageImgWarnByIncompatibleSubsystems(incompatibilityList.toString());
		AsqTooltipControl.uninstall(imgWarn);
		AsqTooltipControl warningIncompatible = new AsqTooltipControl(message);
		AsqTooltipControl.install(imgWarn, warningIncompatible);
	}
	
	private String getMessageImgWarnByIncompatibleSubsystems(String incompatibleSubsystems) {
		return MessageFormat.format(resourceBundle.getString("abstractAssetEditPane.warnSign.incompatible.component.subsystems"), incompatibleSubsystems);
	}
	

	/**
	 * Picks the message key by asset type. Types other than 1 and 2 leave the existing tooltip
	 * unchanged.
	 */
	protected void initImgWarnByIncompatibleAnimalType(String incompatibleAnimalType) {
		
		String keyMessage = null;
		Integer assetType = assetModel.getAssetType();
		
		// Definition, consumables is (SUB)SYSTEMS almost same, 
		// Except that consumable does not have child and parent relation
		
		
		if(assetType == 1){// for (Sub)Systems								
			keyMessage = "abstractAssetEditPane.warnSign.incompatible.component.description";
		} else if(assetType == 2){// for Consumables
			keyMessage = "abstractAssetEditPane.warnSign.incompatible.consumable.description";
		}
		
		if(keyMessage != null){
			String message = getMessageImgWarnByIncompatibleAnimalType(keyMessage, incompatibleAnimalType);
			AsqTooltipControl warningIncompatible = new AsqTooltipControl(message);
			AsqTooltipControl.install(imgWarn, warningIncompatible);
		}
	}
	
	protected void setBtnAddChildDisable(Boolean disable){
		btnAddChild.setDisable(disable);
	}
	
	private String getMessageImgWarnByIncompatibleAnimalType(String keyMessage, String incompatibleAnimalType) {
		return MessageFormat.format(resourceBundle.getString(keyMessage), incompatibleAnimalType);
	}
	
	/**
	 * Converts the calendar's Date to a LocalDate and sends it through setInstallationDate, which
	 * updates the property, the text field and the model together.
	 */
	protected class PopupListener implements ChangeListener<Date> {
		@Override
		public void changed(ObservableValue<? extends Date> ov, Date oldValue, Date newValue) {
			setInstallationDate(TemporalUtils.asLocalDate(newValue));
		}
	}
}
