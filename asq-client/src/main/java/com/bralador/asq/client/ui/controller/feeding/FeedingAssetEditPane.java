/*
 * Edit pane for one asset of a feeding subsystem, built on AbstractAssetEditPane and its FXML
 * layout. initializeAttributes drops every control that was not requested and adds count and date
 * validations only for fields still in the grid. initialize attaches weak listeners that push the
 * typed count into the AssetModel and ask the section to recompute child counts. load submits a
 * database task that loads the components, then runs fillDetails once the executor reports its
 * work is done. Selecting a component goes from selectAssetItem to setSelectedAssetItem to
 * calculateDefaultCounts, and the valuesSetProgrammatically and textSetProgrammatically flags stop
 * the listeners from reacting while fields are filled in code.
 */
package com.bralador.asq.client.ui.controller.feeding;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.SubsystemModel;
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
import com.bralador.asq.utils.Constants;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FeedingAssetEditPane extends AbstractAssetEditPane {
	/**
	 * Number of feeding-station assets a CF500 parent may hold; at this count the add-child button
	 * is disabled, and checkChildDisableBySubsystemFeedingStation keeps only this many sibling
	 * panes.
	 */
	private static final int MAX_COUNT_CF500 = 2;
	/**
	 * Number of feeding-station assets a CF1000 parent may hold before its add-child button is
	 * disabled.
	 */
	private static final int MAX_COUNT_CF1000 = 4;
	/**
	 * Number of feeding stations under one parent that may carry a CFR100 or IFS component; once
	 * it is reached, getCompatibleAssetItems hides those components from the other stations.
	 */
	private static final int MAX_COUNT_CFR100_AND_IFS = 2;

	private static final String MODEL_KEY_CF500 = "CF500";
	private static final String MODEL_KEY_CF1000 = "CF1000";

	/**
	 * Passes the feeding FXML layout to the base class, which loads it and then calls back into
	 * initializeAttributes and initializeAssetItemListView.
	 */
	public FeedingAssetEditPane(final AssetModel assetModel, final AssetSection section, ConsumableSection consumableSection, final Integer assetOrdnum, final AssetEditPaneAttributeEnum... attributes) {
		super(assetModel, section, consumableSection, assetOrdnum, "fxml/feeding/assetEditPane.fxml", attributes);
	}

	@Override
	protected final void initializeAttributes(final AssetEditPaneAttributeEnum... attributes) {
		// The varargs are copied into a list so that each attribute block below can use a plain
		// contains check.
		List<AssetEditPaneAttributeEnum> attributesList = new ArrayList<>(Arrays.asList(attributes));
		final SubsystemModel subsystemModel = assetModel.getSubsystem();
		// Set properties
		if (attributesList.contains(AssetEditPaneAttributeEnum.ADD_BUTTON)) {
			log.debug("adding attribute btnAdd");
			// Binding visibility to the inverse of readOnly means a later change to read-only
			// hides the button without running this method again.
			btnAdd.visibleProperty().bind(readOnly.not());
		} else {
			buttonPane.getChildren().remove(btnAdd);
		}

		if (attributesList.contains(AssetEditPaneAttributeEnum.REMOVE_BUTTON)) {
			log.debug("adding attribute btnRemove");
			btnRemove.visibleProperty().bind(readOnly.not());
		} else {
			buttonPane.getChildren().remove(btnRemove);
		}

		if (attributesList.contains(AssetEditPaneAttributeEnum.COUNT_FIELD_LABEL)) {
			log.debug("adding attribute txtCountLabel");
			// The label text depends on the subsystem's instance key; any subsystem other than
			// feed wagon or conveyor gets an empty label.
			if (Utils.isInstanceKeyFound("Subsystem Feed wagon", subsystemModel.getId())) {
				txtCountLabel.setText(resourceBundle.getString("AssetEditPane.label.numberOfFeedWagons"));
			} else if(Utils.isInstanceKeyFound("Subsystem Conveyor", subsystemModel.getId()))
				txtCountLabel.setText(resourceBundle.getString("AssetEditPane.label.numberOfConveyors"));
			else
				txtCountLabel.setText("");
		} else {
			gridPane.getChildren().remove(txtCountLabel);
		}

		if (attributesList.contains(AssetEditPaneAttributeEnum.COUNT_FIELD)) {
			log.debug("adding attribute countField");
		} else {
			gridPane.getChildren().remove(countField);
		}

		if (attributesList.contains(AssetEditPaneAttributeEnum.SUPPLEMENTARY_COUNT_FIELD_LABEL)) {
			log.debug("adding attribute txtSupplementaryCountLabel");
			if (Utils.isInstanceKeyFound("Subsystem Feed wagon", subsystemModel.getId())) {
				txtSupplementaryCountLabel.setText(resourceBundle.getString("AssetEditPane.label.numberOfDriveBoogies"));
				// The drive-bogie label gets a narrow wrapping width so its text wraps, while the
				// conveyor label gets a wider one.
				txtSupplementaryCountLabel.setWrappingWidth(65.0);
			} else if(Utils.isInstanceKeyFound("Subsystem Conveyor", subsystemModel.getId())) {
				txtSupplementaryCountLabel.setText("");
				txtSupplementaryCountLabel.setWrappingWidth(115.0);
			} else
				txtSupplementaryCountLabel.setText("");
		} else {
			gridPane.getChildren().remove(txtSupplementaryCountLabel);
		}

		if (attributesList.contains(AssetEditPaneAttributeEnum.SUPPLEMENTARY_COUNT_FIELD)) {
			log.debug("adding attribute supplementaryCountField");
		} else {
			gridPane.getChildren().remove(supplementaryCountField);
		}

		if (attributesList.contains(AssetEditPaneAttributeEnum.UNITS_OF_MEASURE)) {
			log.debug("adding attribute txtUom");
			txtUom.setText("");
		} else {
			gridPane.getChildren().remove(txtUom);
		}

		if(attributesList.contains(AssetEditPaneAttributeEnum.CALENDAR)) {
			log.debug("adding attributes imageCalendar and installationDateField");
		}	else {
			gridPane.getChildren().remove(imageCalendar);
			gridPane.getChildren().remove(installationDateField);
		}

		// These validations must be added after the removals above, because only count and date
		// fields still in the grid are checked against the asset item text.
		String prompt = resourceBundle.getString("assetEditPane.prompt.validation.countMandatoryWhenComponentIsFilled");
		if (gridPane.getChildren().contains(countField))
			validator.addAssetValidation(countField, txtAssetItem, prompt, GraphicOptionEnum.SET_PROMPT_TEXT);
		if (gridPane.getChildren().contains(supplementaryCountField))
			validator.addAssetValidation(supplementaryCountField, txtAssetItem, prompt, GraphicOptionEnum.SET_PROMPT_TEXT);

		prompt = resourceBundle.getString("assetEditPane.prompt.validation.dateMandatoryWhenComponentIsFilled");
		if (gridPane.getChildren().contains(installationDateField))
			validator.addAssetValidation(installationDateField, txtAssetItem, prompt, GraphicOptionEnum.SET_PROMPT_TEXT);

		if (attributesList.contains(AssetEditPaneAttributeEnum.ADD_CHILD_BUTTON)) {
			log.debug("adding attribute btnAddChild");
			btnAddChild.visibleProperty().bind(readOnly.not());
			// The add-child button starts disabled once a feeding station's parent already holds
			// its maximum number of stations; see checkDisableBySubsystem.
			btnAddChild.setDisable(checkDisableBySubsystem(subsystemModel));
		} else {
			buttonPane.getChildren().remove(btnAddChild);
		}

		if (attributesList.contains(AssetEditPaneAttributeEnum.REMOVE_CHILD_BUTTON)) {
			log.debug("adding attribute btnRemoveChild");
			btnRemoveChild.visibleProperty().bind(readOnly.not());
		} else {
			buttonPane.getChildren().remove(btnRemoveChild);
		}
	}

	@Override
	protected final void initializeAssetItemListView() {
		// The feeding list view takes this pane so that its cells can call back into it; the
		// height cap limits the size of the dropdown.
		assetItemListView = new FeedingAssetListView(this);
		assetItemListView.setMaxHeight(210);
	}

	@Override
	public void initialize(final URL url, final ResourceBundle resourceBundle) {
		super.initialize(url, resourceBundle);
		// The regex accepts only digits with at most one dot or comma as decimal separator, for
		// example "12", "1.5", "3," or ",5". For any other input, such as typing "a" after "1",
		// the field goes back to "1", and the textSetProgrammatically guard stops that reset from
		// re-entering this listener.
		weak.<String> addChangeListener(countTextProperty(), (ObservableValue<? extends String> observableValue, String oldVal, String newVal) -> {
			if(!textSetProgrammatically && newVal != null) {
				// check for the entered value
				if(!StringUtils.isEmpty(newVal) && !newVal.matches("([0-9]+\\.[0-9]*)|([0-9]*\\.[0-9]+)|([0-9]+\\,[0-9]*)|([0-9]*\\,[0-9]+)|([0-9]+)")) {
					textSetProgrammatically = true;
					setCountText(oldVal);
					textSetProgrammatically = false;
				} else if(!StringUtils.isEmpty(getCountText())) {
					BigDecimal newValue = StringUtils.parseBigDecimal(getCountText());
					if(newValue != null) {
						assetModel.setQuantity(newValue);
						section.setChildSubsystemsCounts(assetModel);
						section.refreshDefaultCountsForDependencyChildren(assetModel);
					}
				}
			}
		});

		// When the field loses focus, the count is committed. An empty field sets the quantity to
		// null, and unlike the text listener this one refreshes the child and dependency counts
		// even if parsing fails.
		weak.<Boolean>addChangeListener(countField.focusedProperty(), (ObservableValue<? extends Boolean> observableValue, Boolean oldBoolean, Boolean newBoolean) -> {
			if(!newBoolean) {
				if(!StringUtils.isEmpty(getCountText())) {
					BigDecimal newValue = StringUtils.parseBigDecimal(getCountText());
					if(newValue != null) {
						assetModel.setQuantity(newValue);
					}
				} else {
					assetModel.setQuantity(null);
				}
				section.setChildSubsystemsCounts(assetModel);
				section.refreshDefaultCountsForDependencyChildren(assetModel);
			}
		});

		// Ignored while fillDetails or refreshCompatibilityList select an item in code. Otherwise
		// the multi-section is refreshed each time, and child subsystem counts are set only when
		// an item is selected.
		weak.<AssetItem>addChangeListener(selectedAssetItemProperty(), (observable, oldValue, newValue) -> {
			if(valuesSetProgrammatically)
				return;

			log.debug("in selectedAssetItemProperty() changeListener assetItem={}", newValue);
			section.refreshMultiSection();
			if(newValue != null)
				section.setChildSubsystemsCounts(assetModel);
			assetItemListView.refreshListCells();
		});
	}

	/**
	 * Loads and processes component data, then fills the details once the database work has completed.
	 */
	@Override
	public void load() {
		// Components are loaded only when there is a model, but the completion listener is
		// registered in either case, so fillDetails still runs.
		if(assetModel != null)
			loadAndProcessComponents();

		// The listener is created once and reused across load calls. On the first true value of
		// the executor's work-completed flag it unregisters itself and hands fillDetails to
		// PlatformHelper, so each registration fills the pane once.
		if(dataLoadedListener == null) {
			final Runnable task = this::fillDetails;
			dataLoadedListener = new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
					log.debug("workCompletedProperty {}->{}", oldValue, newValue);
					if(newValue) {
						DatabaseExecutor.getInstance().unregisterWorkCompletedListener(FeedingAssetEditPane.this.dataLoadedListener);
						PlatformHelper.run(task, true);
					}
				}
			};
		}
		DatabaseExecutor.getInstance().registerWorkCompletedListener(dataLoadedListener);
	}

	/**
	 * Loads the associated Components and uses them in the model.
	 * @see #fillDetails()
	 */
	private void loadAndProcessComponents() {
		// load the component for the selected asset
		final LoadAssetComponentsTask loadAssetComponentsTask = new LoadAssetComponentsTask();
		// The task takes its criteria from this pane's AssetModel.
		loadAssetComponentsTask.setAssetCriteria(assetModel);

		final EventHandler<WorkerStateEvent> successEventHandler = event -> {
			// list of loaded components
			final List<Component> componentList = loadAssetComponentsTask.getValue();
			log.debug("Getting component list. {} component(s) found", componentList.size());
      // The loaded components become the model's compatible list, which fillDetails later reads
      // through getAssetItemList.
      assetModel.prepareComponentCompatibleList(componentList);
		};

		// Submitting only queues the task; executeSubmittedTasks starts the queued work whose
		// completion the load listener waits for.
		DatabaseExecutor.getInstance().submitDbTask(loadAssetComponentsTask, successEventHandler);
		DatabaseExecutor.getInstance().executeSubmittedTasks();
	}

	@Override
	public final void fillDetails() {
		// The list view's listeners are off for the whole fill, so selecting items in code does
		// not trigger its handlers; they are turned back on at the end.
		assetItemListView.disableListeners();

		// The whole pane is disabled while it is read-only.
		setDisable(readOnly.getValue());

		if(assetModel != null) {
			ObservableList<AssetItem> compatibleComponents;
			// A model with no item list shows an empty list instead of failing.
			if(assetModel.getAssetItemList() == null)
				compatibleComponents = FXCollections.observableArrayList();
			else
				compatibleComponents = FXCollections.observableArrayList(assetModel.getAssetItemList().getCompatibleAssetItems());

			setAssetItems(compatibleComponents);

			final Long subsystemModelId = assetModel.getSubsystem().getId();
			// Feeding station and feeding station hose counts cannot be edited here;
			// setSelectedAssetItem keeps the same rule.
			if(Utils.isInstanceKeyFound("Subsystem Feeding Station", subsystemModelId) || Utils.isInstanceKeyFound("Subsystem Feeding Station Hose", subsystemModelId))
				countField.setDisable(true);

			// Stored quantities are shown with scale 0, while default counts computed in
			// calculateDefaultCounts are written with scale 3.
			if(assetModel.getQuantity() != null)
				countField.setText(StringUtils.convertBigDecimal(assetModel.getQuantity(), 0));
			else
				countField.setText("");

			if(assetModel.getSupplementaryQuantity() != null)
				supplementaryCountField.setText(StringUtils.convertBigDecimal(assetModel.getSupplementaryQuantity(), 0));
			else
				supplementaryCountField.setText("");

			final Component newComponent = assetModel.getComponent();

			if(newComponent != null) {
				// The guard makes the selection listener return early and stops
				// calculateDefaultCounts from overwriting the counts just loaded; compatibility is
				// then checked for the selected component.
				valuesSetProgrammatically = true;
				selectAssetItem(newComponent);
				valuesSetProgrammatically = false;

				verifyAssetCompatibility();
			} else {
				txtAssetItem.setText("");
				selectAssetItem(null);
				imgWarn.setVisible(false);
			}

			// With no date of its own, the asset shows the quotation's plant installation date.
			if (assetModel.getInstallationDate() != null) {
				setInstallationDate(assetModel.getInstallationDate());
			} else {
				setInstallationDate(assetModel.getQuotation().getPlantInstallationDate());
		  }
		}
		assetItemListView.enableListeners();
		// Runs after the listeners are turned back on so that the base asset reflects the filled
		// values.
		updateBaseAsset();
	}

	@Override
	public final void setSelectedAssetItem(final AssetItem value) {
		// Set only when a different component replaces an existing one; the feeding-station limits
		// are then checked again after the property is updated.
		boolean checkAddChildBtnDisable = false;
		if(value != null) {
			if(value instanceof Component) {
				final Component component = (Component) value;
				final Component currentComponent = assetModel.getComponent();
				checkAddChildBtnDisable = currentComponent != null && !currentComponent.equals(component);
				assetModel.setComponent(component);
				// Count and date stay disabled when the component forbids editing or the pane is
				// read-only. Feeding station and feeding station hose counts stay disabled too.
				final Long subsystemModelId = assetModel.getSubsystem().getId();
				countField.setDisable(!component.getCountEditable() || readOnly.getValue()
						|| Utils.isInstanceKeyFound("Subsystem Feeding Station", subsystemModelId)
						|| Utils.isInstanceKeyFound("Subsystem Feeding Station Hose", subsystemModelId));
				imageCalendar.setDisable(!component.getInstallationDateEditable() || readOnly.getValue());
				installationDateField.setDisable(!component.getInstallationDateEditable() || readOnly.getValue());

				// calculate the default counts based on their formula expression
				calculateDefaultCounts(component);
			}
		} else {
			// Clearing the selection removes the model's component only for assets of component
			// type.
			if(Asset.ASSET_TYPE_COMPONENT.equals(assetModel.getAssetType()))
				assetModel.setComponent(null);
		}

		// Setting the property fires the selectedAssetItemProperty listener from initialize,
		// unless valuesSetProgrammatically is set.
		selectedAssetItem.set(value);
		if(checkAddChildBtnDisable)
			checkChildDisableBySubsystemFeedingStation(assetModel.getSubsystem());

		// we also need to set the data in the ListView
		assetItemListView.disableListeners();
		// The list view is synced with its listeners off, so its selection does not call back into
		// this method.
		assetItemListView.getSelectionModel().select(value);
		assetItemListView.enableListeners();
	}

	@Override
	public final void selectAssetItem(final AssetItem value) {
		log.debug("In selectAssetItem value= {}", value);
		// A null value clears the text, unit, warning and trash icon; a component shows its
		// formatted text, and the trash icon appears only when the pane is editable. Both cases
		// then go through setSelectedAssetItem.
		if(value == null) {
			setAssetItemText("");
			txtUom.setText("");
			imgWarn.setVisible(false);
			fxAssetItemTrash.setVisible(false);
		} else {
			setAssetItemText(formatter.format(value));
			fxAssetItemTrash.setVisible(!isReadOnly());
		}

		setSelectedAssetItem(value);
	}

	@Override
	protected void calculateDefaultCounts(Component component) {
		// if the countField is empty, calculate the default count for the component
		if(!StringUtils.isEmpty(component.getDefaultCountFormula()) && countField.getText().isEmpty()) {
			log.debug("in calculateDefaultCounts component.getDefaultCountFormula()= {}", component.getDefaultCountFormula());
			// Runs only when the component has a default formula and the count field is empty, so
			// a count the user typed is never replaced. During a fill done in code the value is
			// computed but not written.
			BigDecimal defaultCountValue = assetModel.calculateDefaultCount(component);
			if(!valuesSetProgrammatically)
				countField.setText(StringUtils.convertBigDecimal(defaultCountValue, 3));
		}

		// if subsystem Feed wagon and default supplementary count formula exists, calculate the default supplementary count for the component
		if(Utils.isInstanceKeyFound("Subsystem Feed wagon", assetModel.getSubsystem().getId()) && !StringUtils.isEmpty(component.getSupplementaryDefaultCountFormula()) && supplementaryCountField.getText().isEmpty()) {
			// The supplementary (drive bogie) default applies only to feed wagons, under the same
			// rule that the field must be empty.
			BigDecimal supplementaryDefaultCountValue = assetModel.calculateSupplemantaryDefaultCount(component);
			if(!valuesSetProgrammatically)
				supplementaryCountField.setText(StringUtils.convertBigDecimal(supplementaryDefaultCountValue, 3));
		}

		// update the counts of the dependent children
		if(!valuesSetProgrammatically)
			section.refreshDefaultCountsForDependencyChildren(assetModel);
	}

	/**
	 * Verifies the component associated with the {@code AssetModel} for compatibility with other assets and displays a warning if an incompatibility is found.
	 */
	private void verifyAssetCompatibility() {
		log.debug("calling verifyAssetCompatibility()...");
		// Only an installed component is checked; otherwise any visible warning is hidden.
		if(assetModel.isComponentInstalled()) {
			final VerifyAssetCompatibilityTask verifyAssetCompatibilityTask = new VerifyAssetCompatibilityTask();
			verifyAssetCompatibilityTask.setAssetModelCriteria(assetModel);
			final EventHandler<WorkerStateEvent> successEventHandler = event -> {
				// The model's compatible flag becomes 1 when the task finds no incompatibility and
				// 2 when it finds one.
				final boolean incompatible = verifyAssetCompatibilityTask.getValue();
				final List<Long> subsystemIds = verifyAssetCompatibilityTask.getIncompatibleSubsystems();
				log.debug("Asset {} is incompatible={}", assetModel.getAssetItemName(), incompatible);
				if(!incompatible)
					assetModel.setCompatibleFlag(1);
				else
					assetModel.setCompatibleFlag(2);

				// Warning icon updates are handed to PlatformHelper, separate from the task's
				// success handler.
				PlatformHelper.run(() -> {
					log.debug("Will flag {} as incompatible={}", assetModel.getAssetItemName(), incompatible);
					if(incompatible && !subsystemIds.isEmpty())
						initImgWarnByIncompatibleSubsystems(subsystemIds);
					imgWarn.setVisible(incompatible);
					// We need to take into account incompatible animal type
					if(UserSession.getInstance().getActiveUser().getCountry().isEnforceAnimalCompatibility()) {
						final String incompatibleAnimalType = verifyAssetCompatibilityTask.getIncompatibleAnimalType();
						if(!incompatibleAnimalType.isEmpty()) {
							initImgWarnByIncompatibleAnimalType(incompatibleAnimalType);
						}
					}
				});

			}; // end successEventHandler
			DatabaseExecutor.getInstance().submitDbTask(verifyAssetCompatibilityTask, successEventHandler);
			DatabaseExecutor.getInstance().executeSubmittedTasks();
		} else if(imgWarn.isVisible()){
			imgWarn.setVisible(false);
		}
	}

	@Override
	public void refresh() {
		log.debug("calling refresh()...");
		// A refresh only re-runs the compatibility check; the component list is not reloaded.
		verifyAssetCompatibility();
	}

	@Override
	public void refreshCompatibilityList() {
		log.debug("calling refreshCompatibilityList()...");
		log.debug("getSelectedAssetItem()= {}", getSelectedAssetItem());
		// The current selection is kept before the list is replaced, so it can be selected again
		// afterwards.
		AssetItem newSelectedAssetItem = getSelectedAssetItem();

		assetItemListView.disableListeners();
		ObservableList<AssetItem> compatibleAssetItems = FXCollections.observableArrayList(assetModel.getAssetItemList().getCompatibleAssetItems());
		setAssetItems(compatibleAssetItems);
		assetItemListView.refresh();

		if(newSelectedAssetItem != null) {
			// The search runs over every asset item, not just the compatible ones, and matches by
			// id. The guard keeps the selection listener and the default-count writes quiet during
			// this selection.
			for(AssetItem assetItem :assetModel.getAssetItemList().getAssetItems()) {
				if(newSelectedAssetItem.getId().compareTo(assetItem.getId()) == 0) {
					valuesSetProgrammatically = true;
					selectAssetItem(assetItem);
					valuesSetProgrammatically = false;
				}
			}
		}
		verifyAssetCompatibility();
		assetItemListView.enableListeners();
		log.debug("getSelectedAssetItem()= {}", getSelectedAssetItem());
	}

	@Override
	public void disposeReferences() {
		// Releases the weak listeners added in initialize and drops the date popup references.
		weak.dispose();

		popupDate = null;
		calendarView = null;
	}

	@Override
	public void beforeRemoveAsset() {}

	@Override
	public void removeAsset() {
		// remove the assetItem before calling assetModel.removeAssetItem()
		selectAssetItem(null);
		assetModel.removeAssetItem();

		// After the component is removed, the date goes back to the quotation's plant date and
		// both counts are cleared.
		setInstallationDate(assetModel.getQuotation().getPlantInstallationDate());

		countField.setText("");
		supplementaryCountField.setText("");
		imgWarn.setVisible(false);
	}

	@Override
	public void clearAsset() {
		// Unlike removeAsset, this skips selectAssetItem and setSelectedAssetItem, so no default
		// counts or add-child limit checks run. The property is cleared under the guard so that
		// its listener returns early.
		assetModel.removeAssetItem();

		setAssetItemText("");
		setInstallationDate(assetModel.getQuotation().getPlantInstallationDate());
		countField.setText("");
		txtUom.setText("");
		supplementaryCountField.setText("");
		imgWarn.setVisible(false);

		valuesSetProgrammatically = true;
		selectedAssetItem.set(null);
		valuesSetProgrammatically = false;

		assetItemListView.disableListeners();
		assetItemListView.getSelectionModel().select(null);
		assetItemListView.enableListeners();
	}

	@Override
  public String toString() {
		// Built from the model only, which keeps log lines such as those in initialize short.
		StringBuilder str = new StringBuilder();
		str.append("FeedingAssetEditPane");
		str.append("{assetModel=").append(assetModel);
		str.append('}');
		return str.toString();
  }

	@Override
	protected List<AssetItem> getCompatibleAssetItems() {
		// For a feeding station, counts how many stations under the same parent use CFR100 or IFS,
		// not counting this asset's own component. With a limit of 2 and two such stations
		// including this one, 2 - 1 = 1 < 2, so nothing is hidden. If this one is not among them,
		// 2 >= 2, and CFR100 and IFS are removed from its list.
		final List<AssetItem> compatibleAssetItems = super.getCompatibleAssetItems();

		final SubsystemModel subsystem = assetModel.getSubsystem();
		if(Utils.isInstanceKeyFound("Subsystem Feeding Station", subsystem.getId())) {
			// An ordnum above BASIC_ASSET_ORDNUM marks a child asset, which uses its parent's
			// ordnum; otherwise the asset counts as its own parent.
			Integer parentAssetOrdnum = (assetOrdnum > Constants.BASIC_ASSET_ORDNUM ? assetModel.getParentAssetOrdnum() : assetOrdnum);
			final long count =  subsystem.getAssetsByParentAssetOrdnum(parentAssetOrdnum, true).stream().map(AssetModel::getComponent).filter(this::isComponentCfr100OrIfs).count();
			final int currentComponentCfr100OrIfs = isComponentCfr100OrIfs(assetModel.getComponent()) ? 1 : 0;

			if(count - currentComponentCfr100OrIfs >= MAX_COUNT_CFR100_AND_IFS) {
				// The filter casts each item to Component, so this path expects the base list to
				// hold only components.
				return compatibleAssetItems.stream().filter(component -> !isComponentCfr100OrIfs((Component) component)).collect(Collectors.toList());
			}
		}

		return compatibleAssetItems;
	}

	private boolean isComponentCfr100OrIfs(final Component component) {
		// A null component counts as neither CFR100 nor IFS.
		return component != null && (Utils.isInstanceKeyFound("Component CFR100", component.getId()) || Utils.isInstanceKeyFound("Component IFS", component.getId()));
	}

	private void checkChildDisableBySubsystemFeedingStation(final SubsystemModel subsystemModel) {
		// Disable Add child button for Subsystem Feeding Station
		if(Utils.isInstanceKeyFound("Subsystem Calf feeder", subsystemModel.getId())) {
			List<FeedingAssetEditPane> feedingAssetEditPanes = section.getSectionChildren().stream()
					.filter(node -> {
						if(node instanceof FeedingAssetEditPane) {
							FeedingAssetEditPane assetEditPane = (FeedingAssetEditPane) node;
							AssetModel childAssetModel = assetEditPane.getAssetModel();
							return Utils.isInstanceKeyFound("Subsystem Feeding Station", childAssetModel.getSubsystem().getId());
						} else {
							return false;
						}
					}).map(node -> (FeedingAssetEditPane) node)
					.collect(Collectors.toList());

			// Takes the first collected pane whose asset ordnum equals this pane's ordnum.
			Optional<FeedingAssetEditPane> optionalFeedingAssetEditPane = feedingAssetEditPanes.stream()
					.filter(assetEditPane -> assetEditPane.getAssetModel().getAssetOrdnum().equals(assetOrdnum)).findFirst();

			if(optionalFeedingAssetEditPane.isPresent()) {
				final FeedingAssetEditPane feedingAssetEditPane = optionalFeedingAssetEditPane.get();
				// The limit is checked with this subsystem's asset at this ordnum as the parent.
				// For CF500 with four collected panes, skip(2) removes the last two from the
				// multi-section, which leaves two.
				final AssetModel currentAssetModel = subsystemModel.getAsset(assetOrdnum);
				boolean disableBySubsystem = checkDisableBySubsystem(feedingAssetEditPane.getAssetModel().getSubsystem(), currentAssetModel);
				feedingAssetEditPane.setBtnAddChildDisable(disableBySubsystem);
				if(disableBySubsystem && currentAssetModel.getComponent().getModelKey().equals(MODEL_KEY_CF500) && feedingAssetEditPanes.size() > MAX_COUNT_CF500) {
					feedingAssetEditPanes.stream().skip(MAX_COUNT_CF500).forEach(assetEditPane -> section.getMultiSection().removeChild(section, assetEditPane.getAssetModel()));
				}
			}
		}
	}

	/**
	 * Only feeding stations have a limit, and their parent is the asset of the section's root
	 * pane; every other subsystem returns false.
	 */
	private boolean checkDisableBySubsystem(final SubsystemModel subsystemModel) {
		if(Utils.isInstanceKeyFound("Subsystem Feeding Station", subsystemModel.getId())) {
			final AssetModel parentAssetModel = section.getRootAssetEditPane().getAssetModel();
			return checkDisableBySubsystem(subsystemModel, parentAssetModel);
		}

		return false;
	}

	private boolean checkDisableBySubsystem(final SubsystemModel subsystemModel, final AssetModel parentAssetModel) {
		// Counts the parent's assets in the subsystem and compares them with the limit for its
		// model key. For example, CF1000 with 4 assets returns true, and any other model key
		// returns false.
		final String modelKey = parentAssetModel.getComponent().getModelKey();
		int subsystemAssetsCount = subsystemModel.getAssetsByParentAssetOrdnum(parentAssetModel.getAssetOrdnum(), true).size();
		if(modelKey.equals(MODEL_KEY_CF500))
			return subsystemAssetsCount >= MAX_COUNT_CF500;

		if(modelKey.equals(MODEL_KEY_CF1000))
			return subsystemAssetsCount >= MAX_COUNT_CF1000;
		return false;
	}
}
