package com.bralador.asq.client.ui.controller.cooling;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.cooling.TankBodyMap;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.controller.AbstractAssetEditPane;
import com.bralador.asq.client.ui.controller.AssetEditPaneAttributeEnum;
import com.bralador.asq.client.ui.controller.AssetSection;
import com.bralador.asq.client.ui.controller.ConsumableSection;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadAssetComponentsTask;
import com.bralador.asq.database.concurrency.VerifyAssetCompatibilityTask;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

import lombok.extern.slf4j.Slf4j;

/** Controller for editing cooling assets. */
@Slf4j
public class CoolingAssetEditPane extends AbstractAssetEditPane {

	/**
	 * Create a new instance.
	 *
	 * @param assetModel
	 *            the asset model
	 * @param section
	 *            the section this pane is related to
	 * @param consumableSection
	 *            the consumable section this pane is related to
	 * @param assetOrdnum
	 *            the asset ordinal number
	 * @param attributes
	 *            the attributes
	 */
	public CoolingAssetEditPane(final AssetModel assetModel, final AssetSection section,
			final ConsumableSection consumableSection, final Integer assetOrdnum, final AssetEditPaneAttributeEnum... attributes) {
		super(assetModel, section, consumableSection, assetOrdnum, "fxml/cooling/assetEditPane.fxml", attributes);
	}

	@Override
	protected final void initializeAttributes(final AssetEditPaneAttributeEnum... attributes) {
		// Copied into a list only so the attribute flags can be tested with contains.
		final List<AssetEditPaneAttributeEnum> attributesList = new ArrayList<>(Arrays.asList(attributes));
		if (attributesList.contains(AssetEditPaneAttributeEnum.ADD_BUTTON)) {
			log.debug("adding attribute btnAdd");
			// The button follows readOnly, so it hides whenever the pane turns read-only rather
			// than only at creation.
			btnAdd.visibleProperty().bind(readOnly.not());
		} else {
			// remove button "+"
			buttonPane.getChildren().remove(btnAdd);
		}
		if (attributesList.contains(AssetEditPaneAttributeEnum.REMOVE_BUTTON)) {
			log.debug("adding attribute btnRemove");
			btnRemove.visibleProperty().bind(readOnly.not());
		} else {
			// remove button "-"
			buttonPane.getChildren().remove(btnRemove);
		}

		// ALWAYS remove some fields
		gridPane.getChildren().remove(txtCountLabel);
		// These controls are removed whatever attributes are passed.
		gridPane.getChildren().remove(txtSupplementaryCountLabel);
		gridPane.getChildren().remove(supplementaryCountField);
		gridPane.getChildren().remove(txtUom);

		if (attributesList.contains(AssetEditPaneAttributeEnum.COUNT_FIELD)) {
			log.debug("adding attribute countField");
		} else {
			// remove count field
			gridPane.getChildren().remove(countField);
		}
		if (attributesList.contains(AssetEditPaneAttributeEnum.CALENDAR)) {
			log.debug("adding attributes imageCalendar and installationDateField");
		} else {
			// remove calendar /date field
			gridPane.getChildren().remove(imageCalendar);
			gridPane.getChildren().remove(installationDateField);
		}

		String prompt = this.resourceBundle.getString("assetEditPane.prompt.validation.countMandatoryWhenComponentIsFilled");
		// Must run after the removals above: the count validation is registered only when
		// COUNT_FIELD was requested and the field is still in the grid.
		if (gridPane.getChildren().contains(countField)) {
			this.validator.addAssetValidation(this.countField, this.txtAssetItem, prompt, GraphicOptionEnum.SET_PROMPT_TEXT);
		}
		prompt = this.resourceBundle.getString("assetEditPane.prompt.validation.dateMandatoryWhenComponentIsFilled");
		// Likewise, the date validation is added only when CALENDAR kept the date field.
		if (gridPane.getChildren().contains(installationDateField)) {
			this.validator.addAssetValidation(this.installationDateField, this.txtAssetItem, prompt, GraphicOptionEnum.SET_PROMPT_TEXT);
		}

	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Instantiate a {@link CoolingAssetListView}.
	 * </p>
	 */
	@Override
	protected final void initializeAssetItemListView() {
		this.assetItemListView = new CoolingAssetListView(this);
		// limit the height of the list
		assetItemListView.setMaxHeight(210);
	}

	@Override
	public void initialize(final URL url, final ResourceBundle rb) {
		super.initialize(url, rb);

		this.weak.addChangeListener(countTextProperty(), new ChangeListener<String>() {

			@Override
			public void changed(final ObservableValue<? extends String> observableValue, final String oldValue, final String newValue) {
				// do NOT take action when Pane is initializing
				if (valuesSetProgrammatically) {
					return;
				}

				// textSetProgrammatically stops the revert below from being handled again when
				// setCountText fires this listener.
				if (textSetProgrammatically || newValue == null) {
					return;
				}

				// Non-empty text must be digits with at most one '.' or ',' separator, so "3",
				// "3." and ",5" pass. "-2" and "1.2.3" are rejected and the previous text is
				// restored.
				if (!StringUtils.isEmpty(newValue)) {
					// accept empty string or numbers
					if (!newValue.matches("([0-9]+\\.[0-9]*)|([0-9]*\\.[0-9]+)|([0-9]+\\,[0-9]*)|([0-9]*\\,[0-9]+)|([0-9]+)")) {
						// not a number
						textSetProgrammatically = true;
						setCountText(oldValue);
						textSetProgrammatically = false;
						return;
					}
				}

				// update the model
				if (!StringUtils.isEmpty(getCountText())) {
					// Empty text or text that parseBigDecimal cannot read leaves the model
					// quantity unchanged here. An empty count reaches the model only when focus is
					// lost.
					final BigDecimal newQuantity = StringUtils.parseBigDecimal(getCountText());

					if (newQuantity != null) {
						assetModel.setQuantity(newQuantity);
						section.setChildSubsystemsCounts(assetModel);
					}
				}
			}
		});

		this.weak.addChangeListener(countField.focusedProperty(), new ChangeListener<Boolean>() {

			@Override
			public void changed(final ObservableValue<? extends Boolean> observableValue, final Boolean oldValue, final Boolean newValue) {

				// if lost focus, update the model. This is needed for computing the
				// dependent children's default quantities.
				if (!newValue) {
					// On focus loss an empty field clears the model quantity. Child counts are
					// recomputed in every case, even when the text could not be parsed.
					if (!StringUtils.isEmpty(getCountText())) {
						final BigDecimal newQuantity = StringUtils.parseBigDecimal(getCountText());
						if (newQuantity != null) {
							assetModel.setQuantity(newQuantity);
						}
					} else {
						assetModel.setQuantity(null);
					}
					section.setChildSubsystemsCounts(assetModel);
				}

			}
		});

		this.weak.addChangeListener(selectedAssetItemProperty(), new ChangeListener<AssetItem>() {

			@Override
			public void changed(final ObservableValue<? extends AssetItem> observableValue, final AssetItem oldAssetItem, final AssetItem newAssetItem) {
				// do NOT take action when Pane is initializing
				if (valuesSetProgrammatically) {
					return;
				}

				// *** for tracing only
				log.debug("in selectedAssetItemProperty() changeListener assetItem={}, assetModel={}", newAssetItem, assetModel);

				// The multi-section is refreshed on every user selection, including a cleared one.
				section.refreshMultiSection();

				final SubsystemModel subsystem = assetModel.getSubsystem();

				// Only tank-body subsystems set default child selections. The cast relies on the
				// section being a CoolingAssetSection for these subsystems.
				if (subsystem != null && newAssetItem != null
						&& (Utils.isInstanceKeyFound("Subsystem Tank Body", assetModel.getSubsystem().getId())
								|| Utils.isInstanceKeyFound("Subsystem Tank Body for Buffer System", assetModel.getSubsystem().getId()))) {
					final CoolingAssetSection coolingSection = (CoolingAssetSection) section;

					// Set default selections for Tank body dependency child subsystems
					coolingSection.setChildSubsystemsDefaultSelections(assetModel);
				}

				// compute and set the default quantity for the currently selected asset
				if (newAssetItem != null) {
					section.setChildSubsystemsCounts(assetModel);
				}

				assetItemListView.refreshListCells();
			}
		});

	}

	/**
	 * Load.
	 */
	@Override
	public void load() {
		// Without a model nothing is loaded, but the listener is still registered, so fillDetails
		// still runs and handles the null model.
		if (this.assetModel != null) {
			// DOWNLOAD components from DB
			loadAndProcessComponents();
		}

		// This is used to detect that workCompletedProperty is changed to "true"
		if (this.dataLoadedListener == null) {
			// The listener is built once and reused. It unregisters itself, so every load call
			// registers it again.
			final Runnable task = this::fillDetails;

			this.dataLoadedListener = new ChangeListener<Boolean>() {

				@Override
				public void changed(final ObservableValue<? extends Boolean> ov, final Boolean oldValue, final Boolean newValue) {
					log.debug("workCompletedProperty {}->{}", oldValue, newValue);
					// if true, then all submitted tasks are finished
					if (newValue) {
						// Unregistered before filling the details so that each registration fills
						// them only once.
						DatabaseExecutor.getInstance().unregisterWorkCompletedListener(CoolingAssetEditPane.this.dataLoadedListener);

						PlatformHelper.run(task, true);
					}
				}
			};
		}
		// Register the listener that fills the details once loading is done
		DatabaseExecutor.getInstance().registerWorkCompletedListener(this.dataLoadedListener);
	}

	/**
	 * Load components from DB and set this list to the model.
	 */
	private void loadAndProcessComponents() {
		final LoadAssetComponentsTask loadAssetComponentsTask = new LoadAssetComponentsTask();
		loadAssetComponentsTask.setAssetCriteria(assetModel);

		final EventHandler<WorkerStateEvent> successEventHandler = event -> {

			// extract the return values
			final List<Component> componentList = loadAssetComponentsTask.getValue();
			// Assumes the task returns a non-null list.
			log.debug("Getting component list. {} component(s) found", componentList.size());

			this.assetModel.prepareComponentCompatibleList(componentList);
		};

		DatabaseExecutor.getInstance().submitDbTask(loadAssetComponentsTask, successEventHandler);
		DatabaseExecutor.getInstance().executeSubmittedTasks();
	}

	/**
	 * Fill details.
	 */
	@Override
	public final void fillDetails() {
		// take care of this, otherwise the UI's default selection is shown even after the
		// model's field is successfully set.
		this.assetItemListView.disableListeners();

		// The whole pane is disabled in read-only mode.
		this.setDisable(this.readOnly.getValue());

		if (this.assetModel != null) {

			// set component list
			ObservableList<AssetItem> compatibleComponents;
			// A model without an asset item list shows an empty choice list.
			if (this.assetModel.getAssetItemList() == null) {
				compatibleComponents = FXCollections.observableArrayList();
			} else {
				compatibleComponents = FXCollections.observableArrayList(this.assetModel.getAssetItemList().getCompatibleAssetItems());
			}
			setAssetItems(compatibleComponents);

			// set count
			if (this.assetModel.getQuantity() != null) {
				countField.setText(StringUtils.convertBigDecimal(this.assetModel.getQuantity(), 0));
			} else {
				countField.setText("");
			}

			// set supplementary count
			if (this.assetModel.getSupplementaryQuantity() != null) {
				this.supplementaryCountField.setText(StringUtils.convertBigDecimal(this.assetModel.getSupplementaryQuantity(), 0));
			} else {
				this.supplementaryCountField.setText("");
			}

			// set component
			final Component newComponent = this.assetModel.getComponent();
			if (newComponent != null) {
				// prevent the listeners from reacting
				this.valuesSetProgrammatically = true;

				// The flag keeps the selection listener and setSelectedAssetItem from marking tank
				// bodies obsolete or writing default counts while stored data is shown.
				selectAssetItem(newComponent);

				this.valuesSetProgrammatically = false;

				// Compatibility is checked only when a component is stored. Otherwise the warning
				// icon is hidden.
				verifyAssetCompatibility();
			} else {
				// clear
				this.txtAssetItem.setText("");

				selectAssetItem(null);

				this.imgWarn.setVisible(false);
			}

			// set installation date.
			if (this.assetModel.getInstallationDate() != null) {
				setInstallationDate(this.assetModel.getInstallationDate());
			} else { // default is plant installation date
				// Falls back to the plant installation date, so the quotation must be set.
				setInstallationDate(this.assetModel.getQuotation().getPlantInstallationDate());
			}
		}

		this.assetItemListView.enableListeners();

		// Runs after listeners are re-enabled, once all fields hold the model values.
		updateBaseAsset();
	}

	/**
	 * A non-Component item changes only the selection. A null value clears the model component
	 * only for component-type assets. Unlike the listener above, this assumes the subsystem is
	 * non-null.
	 */
	@Override
	public final void setSelectedAssetItem(final AssetItem value) {
		// get the quotation
		final CoolingQuotation quotation = (CoolingQuotation) this.assetModel.getQuotation();

		// determine the tank volume was changed based on subsystem only
		final boolean tankBodyChanged = Utils.isInstanceKeyFound("Subsystem Tank Body", this.assetModel.getSubsystem().getId())
				|| Utils.isInstanceKeyFound("Subsystem Tank Body for Buffer System", this.assetModel.getSubsystem().getId())
				|| Utils.isInstanceKeyFound("Subsystem Tank Volume", this.assetModel.getSubsystem().getId());

		// set component
		if (value != null) {
			// set UI
			if (value instanceof Component) {
				final Component component = (Component) value;

				// set the model
				if (!component.equals(this.assetModel.getComponent())) {
					// set UI
					this.countField.setDisable(!component.getCountEditable() || this.readOnly.getValue());

					// Date controls are disabled when the component forbids editing or the pane is
					// read-only.
					this.imageCalendar.setDisable(!component.getInstallationDateEditable() || this.readOnly.getValue());
					this.installationDateField.setDisable(!component.getInstallationDateEditable() || this.readOnly.getValue());

					// Runs while the model still holds the previous component.
					calculateDefaultCounts(component);

					this.assetModel.setComponent(component);

					// The tank-body map is marked obsolete only for user changes, not while values
					// are set programmatically.
					if (tankBodyChanged) {
						if (!this.valuesSetProgrammatically) {
							log.debug("Tank body changed");
							// recalculates all subsystems
							final TankBodyMap tankBodies = quotation.getTankBodyMap();
							tankBodies.setObsolete();
						}
					}

					// Reached only when the component actually changed, so reselecting the same
					// component shows no frequency dialog.
					checkAssetFrequency();
				}
			}
		} else { // clear if value is null
			if (Asset.ASSET_TYPE_COMPONENT.equals(this.assetModel.getAssetType())) {
				this.assetModel.setComponent(null);

				if (tankBodyChanged) {
					if (!this.valuesSetProgrammatically) {
						log.debug("Tank body changed");
						// recalculates all subsystems
						final TankBodyMap tankBodies = quotation.getTankBodyMap();
						tankBodies.setObsolete();
					}
				}
			}
		}

		// The list selection is mirrored with listeners off so that it does not call back into
		// this method.
		this.selectedAssetItem.set(value);

		this.assetItemListView.disableListeners();
		this.assetItemListView.getSelectionModel().select(value);
		this.assetItemListView.enableListeners();
	}

	/**
	 * Select asset item.
	 *
	 * @param value
	 *            the value
	 */
	@Override
	public final void selectAssetItem(final AssetItem value) {
		// Updates the text and trash icon, then delegates to setSelectedAssetItem for the model.
		log.debug("In selectAssetItem value= {}", value);
		// set UI

		if (value == null) {
			setAssetItemText("");
			this.txtUom.setText("");
			this.imgWarn.setVisible(false);
			this.fxAssetItemTrash.setVisible(false);
		} else {
			setAssetItemText(this.formatter.format(value));

			this.fxAssetItemTrash.setVisible(!isReadOnly());
		}

		setSelectedAssetItem(value);
	}

	/**
	 * Calculate default counts.
	 *
	 * @param component
	 *            the component
	 */
	@Override
	protected void calculateDefaultCounts(final Component component) {
		// set the default quantity value
		// if quantity is not empty, then it is probably already set to the model
		if (!StringUtils.isEmpty(component.getDefaultCountFormula()) && countField.getText().isEmpty()) {
			log.debug("in calculateDefaultCounts component.getDefaultCountFormula()= {}", component.getDefaultCountFormula());

			// The formula applies only when the count field is empty, so a count already typed or
			// loaded is kept. During programmatic setting the value is computed but not shown.
			final BigDecimal defaultCountValue = this.assetModel.calculateDefaultCount(component);

			if (!this.valuesSetProgrammatically) {
				countField.setText(StringUtils.convertBigDecimal(defaultCountValue, 3));
			}
		}

		// refresh the default counts of the dependent children
		if (!this.valuesSetProgrammatically) {
			// Dependent children are refreshed even when the component has no formula.
			section.refreshDefaultCountsForDependencyChildren(this.assetModel);
		}
	}

	/** Verify the asset compatibility and flag the asset accordingly. */
	private void verifyAssetCompatibility() {
		log.debug("calling verifyAssetCompatibility()...");

		// check only when a component is installed
		if (this.assetModel.isComponentInstalled()) {
			// Runs asynchronously; the handler runs after the database task finishes.
			final VerifyAssetCompatibilityTask verifyAssetCompatibilityTask = new VerifyAssetCompatibilityTask();
			verifyAssetCompatibilityTask.setAssetModelCriteria(this.assetModel);

			final EventHandler<WorkerStateEvent> successEventHandler = event -> {
				// extract the return values
				final boolean incompatible = (boolean) verifyAssetCompatibilityTask.getValue(); // incompatible = true. compatible =
																								// false;
				final List<Long> subsystemIds = verifyAssetCompatibilityTask.getIncompatibleSubsystems();

				// The compatible flag is 1 for compatible and 2 for incompatible.
				log.debug("Asset {} is incompatible={}", this.assetModel.getAssetItemName(), incompatible);

				// set compatible flag of the asset
				if (!incompatible) {
					// compatible
					this.assetModel.setCompatibleFlag(1);
				} else {
					// INCOMPATIBLE
					this.assetModel.setCompatibleFlag(2);
				}

				// Control changes are passed to PlatformHelper.run, away from the task's
				// completion handler.
				PlatformHelper.run(() -> {

					log.debug("Will flag {} as incompatible={}", this.assetModel.getAssetItemName(), incompatible);

					if (incompatible && !subsystemIds.isEmpty()) {
						// Warning details are filled only when incompatible subsystems are listed;
						// the icon shows either way.
						initImgWarnByIncompatibleSubsystems(subsystemIds);
					}
					this.imgWarn.setVisible(incompatible);

					// The animal-type warning applies only when the active user's country enforces
					// animal compatibility. A non-null type string is assumed.
					if (UserSession.getInstance().getActiveUser().getCountry().isEnforceAnimalCompatibility()) {
						final String incompatibleAnimalType = verifyAssetCompatibilityTask.getIncompatibleAnimalType();
						if (!incompatibleAnimalType.isEmpty()) {
							initImgWarnByIncompatibleAnimalType(incompatibleAnimalType);
						}
					}
				});
			};

			DatabaseExecutor.getInstance().submitDbTask(verifyAssetCompatibilityTask, successEventHandler);
			DatabaseExecutor.getInstance().executeSubmittedTasks();

		} else if (this.imgWarn.isVisible()) {
			// reset
			this.imgWarn.setVisible(false);
		}
	}

	/** Refresh. */
	@Override
	public void refresh() {
		log.debug("calling refresh()...");

		verifyAssetCompatibility();

	}

	/**
	 * Refresh the assets in the drop down list to show whether they are compatible or not. Typically used when the parent subsystem changes.
	 */
	@Override
	public void refreshCompatibilityList() {
		log.debug("calling refreshCompatibilityList()...");

		log.debug("getSelectedAssetItem()= {}", getSelectedAssetItem());

		// remember the currently selected item
		final AssetItem newSelectedAssetItem = getSelectedAssetItem();

		this.assetItemListView.disableListeners();

		// re-create the asset list from the model
		final ObservableList<AssetItem> compatibleAssetItems = FXCollections.observableArrayList(this.assetModel.getAssetItemList().getCompatibleAssetItems());
		// The list is rebuilt from the model, so the previous selection must be matched again by
		// id.
		setAssetItems(compatibleAssetItems);
		this.assetItemListView.refresh();

		// reselect the previously selected item
		if (newSelectedAssetItem != null) {
			// Searches all asset items, not only compatible ones, so an item that has become
			// incompatible stays selected. The loop does not stop, so with duplicate ids the last
			// match wins.
			for (final AssetItem assetItem : this.assetModel.getAssetItemList().getAssetItems()) {
				if (newSelectedAssetItem.getId().compareTo(assetItem.getId()) == 0) {
					// do not trigger the listeners
					this.valuesSetProgrammatically = true;
					selectAssetItem(assetItem);
					this.valuesSetProgrammatically = false;
				}
			}
		}

		// Compatibility is rechecked for the item that is now selected.
		verifyAssetCompatibility();

		this.assetItemListView.enableListeners();

		log.debug("getSelectedAssetItem()= {}", getSelectedAssetItem());
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Remove all the strong references to the listeners hold by ListView.ItemsProperty, selectedAssetItem property and installation date.
	 * </p>
	 */
	@Override
	public void disposeReferences() {
		// remove all listeners (both strong and weak) registered by observableValue
		// dispose listener on ListView.ItemsProperty
		weak.dispose();

		// remove strong reference holding the popup
		this.popupDate = null;
		// and target
		this.calendarView = null;

	}

	/** {@inheritDoc}. */
	@Override
	public void removeAsset() {
		// Clearing the selection first resets the model component and the controls before the
		// model's item is removed.
		selectAssetItem(null);

		// remove asset from model
		this.assetModel.removeAssetItem();

		// The date falls back to the plant installation date, as when no date is stored.
		setInstallationDate(this.assetModel.getQuotation().getPlantInstallationDate());

		this.countField.setText("");
		this.supplementaryCountField.setText("");

		this.imgWarn.setVisible(false);

	}

	@Override
	public void beforeRemoveAsset() {

	}

	/** {@inheritDoc}. */
	@Override
	public void clearAsset() {

		// clear asset items in model
		this.assetModel.removeAssetItem();

		// clear asset pane
		setAssetItemText("");

		// Unlike removeAsset, this does not go through selectAssetItem, so tank bodies are never
		// marked obsolete here.
		setInstallationDate(this.assetModel.getQuotation().getPlantInstallationDate());

		this.countField.setText("");
		this.txtUom.setText("");
		this.supplementaryCountField.setText("");
		this.imgWarn.setVisible(false);

		// Ensure that programmatically clearing values will NOT trigger the validation of
		// selected assets and quantities.
		this.valuesSetProgrammatically = true;
		// So this assetItem is cleared, otherwise it is possible to select the same saved
		// asset item again
		this.selectedAssetItem.set(null);
		this.valuesSetProgrammatically = false;

		// clear the list selection
		this.assetItemListView.disableListeners();
		this.assetItemListView.getSelectionModel().select(null);
		this.assetItemListView.enableListeners();
	}

	/** Check the installed service task frequency is not greater than selected quotation frequency. */
	private void checkAssetFrequency() {
		log.debug("Check Asset Component Service Tasks frequencies.");

		final CoolingQuotation quotation = (CoolingQuotation) assetModel.getQuotation();
		// Without this parameter no frequency check is made.
		final BigDecimal quotationFrequency = quotation.getParameterValue("Param Cooling frequency of visits");
		SfcModel sfc;

		log.debug("Quotation selected visit frequency: {}", quotationFrequency);

		if (quotationFrequency != null) {
			for (final Iterator<SfcModel> iterator = assetModel.getSfcModels().iterator(); iterator.hasNext();) {
				sfc = iterator.next();

				log.debug("Component's Service Task visit frequency: {}", sfc.getFrequency());
				if (sfc.getFrequency() != null) {
					// Compares integer parts only; for example, quotation 4 against task 2 shows
					// the dialog, while 2 against 4 does not.
					if (quotationFrequency.intValue() > sfc.getFrequency().intValue()) {
						final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
						final Optional<ButtonType> result = applicationService.showYesNoDialog(resourceBundle.getString("common.dialog.warn"),
								resourceBundle.getString("common.dialog.warn"), resourceBundle.getString("CoolingAssetEditPane.dialog.warning.frequency"));

						if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.YES) {
							log.debug("Update Quotation visit frequency to {} and save it.", sfc.getFrequency());
							// On YES the quotation takes the task's frequency and the parent tab
							// is saved at once.
							quotation.setParameterValue("Param Cooling frequency of visits", BigDecimal.valueOf(sfc.getFrequency().intValue()));
							section.getMultiSection().getParentTab().save();
						} else {
							log.debug("User chooses to leave Quotation visit frequency as it is now.");
						}

						// only the first service task with a lower frequency is handled
						break;
					}
				}
			}
		}
	}

	/**
	 * Set UI and assetModel values programmatically.
	 *
	 * @param assetItem
	 *            the asset item
	 */
	public void setDefaultAssetItem(final AssetItem assetItem) {
		// Ensure that programmatically setting values will NOT trigger the sanity checks...
		this.valuesSetProgrammatically = true;
		// The flag suppresses tank-body invalidation, displayed default counts and user-driven
		// listener actions during this selection.
		selectAssetItem(assetItem);
		this.valuesSetProgrammatically = false;

		// these are default configuration, which does NOT need sanity check...
	}

	@Override
	public String toString() {
		return "CoolingAssetEditPane{" + "assetModel=" + this.assetModel + '}';
	}

}
