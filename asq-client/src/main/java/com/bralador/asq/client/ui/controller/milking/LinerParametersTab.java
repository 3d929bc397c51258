/*
 * Lets the user pick a liner for the active group's milking quotation. It works on a deep clone of
 * that quotation: claw and shell combo boxes and the liner table are filtered by component
 * compatibility, and the chosen liner options (customer preferences) feed a background task that
 * scores and ranks the visible liners. The constructor loads the FXML, which runs initialize to
 * bind controls and register listeners; initializeControls then loads components, consumables,
 * options, saved selections and liner metadata through database tasks. The
 * valuesSetProgrammatically flag is shared by the listeners so that programmatic selection changes
 * do not re-trigger filtering or mark the form unsaved. selectInQuotationAction copies the claw,
 * shell and liner choices from the clone into the real quotation's asset models, and persist saves
 * the selected options.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.milking.LinerModel;
import com.bralador.asq.client.model.milking.MilkingCalculator;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.LinerGuideReport;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.quotation.SubsystemService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.UiUtils;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqMultiChoiceControl;
import com.bralador.asq.client.ui.component.AsqTableView;
import com.bralador.asq.client.ui.component.table.TableColumnResizer;
import com.bralador.asq.client.ui.component.table.row.TooltipTableRow;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.task.CalculateLinerGuideScoreAndRankTask;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.ChartHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadAssetComponentsTask;
import com.bralador.asq.database.concurrency.LoadAssetConsumablesTask;
import com.bralador.asq.database.concurrency.LoadLinerGuideMetaDataTask;
import com.bralador.asq.database.concurrency.LoadLinerGuideParametersTask;
import com.bralador.asq.database.concurrency.LoadQuotationLinerGuideDataTask;
import com.bralador.asq.database.concurrency.SaveQuotationLinerGuideDataTask;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.database.entities.LinerGuideParameter;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationLinerGuideData;
import com.bralador.asq.database.entities.TranslatableEntity;
import com.bralador.asq.liner.guide.compatibility.LinerOptionCompatibilityHelper;
import com.bralador.asq.liner.guide.enumeration.LinerGuideParameterTypeEnum;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.ObjectUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.BubbleChart;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextArea;
import javafx.scene.control.skin.TableHeaderRow;

import lombok.extern.slf4j.Slf4j;

/**
 * This Tab is used to facilitate the choice of a range of liners based on the quotation specifications as well as the
 * liner options the user requests.
 *
 */
@Slf4j
public class LinerParametersTab extends AbstractLinerGuideSubTab {

    /** The chart width. */
    public static final int CHART_WIDTH = 800;

    /** The chart height. */
    public static final int CHART_HEIGHT = 600;

    /** The fake component id. */
    public static final long FAKE_COMPONENT_ID = -1;

    /** The minimum header height for the liner table. */
    private static final int MINIMUM_HEADER_HEIGHT = 30;

    /** The width weight for the rank column. */
    private static final double RANK_COLUMN_WIDTH_WEIGHT = 2.0;

    /** The width weight for the score column. */
    private static final double SCORE_COLUMN_WIDTH_WEIGHT = 3.0;
    
    /** The width weight for the quotation liner column. */
    private static final double QUOTATION_LINER_COLUMN_WIDTH_WEIGHT = 3.0;

    /** The width weight for the article number column. */
    private static final double ARTICLE_NUMBER_COLUMN_WIDTH_WEIGHT = 3.0;

    /** The width weight for the article name column. */
    private static final double ARTICLE_NAME_COLUMN_WIDTH_WEIGHT = 7.0;

    /** The claw assets */
    private final ObservableList<AssetItem> clawList = FXCollections.observableArrayList();

    /** Wrapper component with selection logic */
    private final FilteredList<AssetItem> filteredClawData = new FilteredList<>(clawList, p -> true);

    /** The shell assets */
    private final ObservableList<AssetItem> shellList = FXCollections.observableArrayList();

    /** Wrapper component with selection logic */
    private final FilteredList<AssetItem> filteredShellData = new FilteredList<>(shellList, p -> true);

    /** List including all liners. */
    private final ObservableList<LinerModel> linerList = FXCollections.observableArrayList();

    /** Wrapper component with selection logic */
    private final FilteredList<LinerModel> filteredLinerData = new FilteredList<>(linerList, p -> true);

    /**
     * This list stores the available data for the liner options.
     */
    private final ObservableList<LinerGuideParameter> linerGuideOptionList = FXCollections.observableArrayList();

    /**
     * Created once in initialize if still null and set from the quotation's voluntary flag in
     * initializeControls; while true, the claw combo is disabled and the fake VMS claw below
     * replaces the quotation's claw subsystem.
     */
    private SimpleBooleanProperty vmsProperty;
    /**
     * Built by prepareFakeVmsClaw for voluntary quotations; these three stay null if that method
     * catches a ServiceException.
     */
    private SubsystemModel vmsClawSubsystem;
    private AssetModel vmsClawAssetModel;
    private Component vmsClawComponent;

    /**
     * Deep clone of the active quotation; claw, shell and liner edits made in this tab land here
     * until selectInQuotationAction copies them to the quotation* asset models.
     */
    private MilkingQuotation clonedQuotation;

    /**
     * Each claw, shell and liner concern has a pair: the quotation* model belongs to the real
     * quotation, the other to clonedQuotation.
     */
    private AssetModel quotationClawAssetModel;
    private AssetModel clawAssetModel;

    private AssetModel quotationShellAssetModel;
    private AssetModel shellAssetModel;

    /**
     * Only set when the group has a cluster cleaner subsystem; reportAction loads its components
     * and passes it, possibly null, to the report.
     */
    private AssetModel clusterCleanerAssetModel;
    
    private AssetModel quotationLinerAssetModel;
    /**
     * Only the real quotation's cartridge asset is kept; it receives the special cartridge liner
     * in place of the liner asset and may be null.
     */
    private AssetModel quotationCartrigeAssetModel;
    private AssetModel linerAssetModel;

    /**
     * True while the code itself changes combo or option selections, so the change listeners skip
     * their user-driven reactions.
     */
    private boolean valuesSetProgrammatically;

    /** The application service. */
    private ApplicationService applicationService;

    /** The controls. */
    @FXML
    private Label lblComboClaw;
    @FXML
    private AsqComboBoxControl<AssetItem> comboClaw;
    @FXML
    private Label lblComboShell;
    @FXML
    private AsqComboBoxControl<AssetItem> comboShell;
    @FXML
    private AsqMultiChoiceControl<LinerGuideParameter> multiChoiceCustomerPreference;
    /**
     * When selected, the liner table shows only compatible liners; when cleared, every active
     * liner of the liner asset.
     */
    @FXML
    private AsqCheckBoxControl checkBoxCompatibilityEnabled;
    @FXML
    private AsqTableView<LinerModel> linerTable;
    @FXML
    private TableColumn<LinerModel, Integer> rankColumn;
    @FXML
    private TableColumn<LinerModel, BigDecimal> scoreColumn;
    /**
     * Shows whether a row's liner is the consumable currently held by the real quotation.
     */
    @FXML
    private TableColumn<LinerModel, Boolean> quotationLinerColumn;
    @FXML
    private TableColumn<LinerModel, String> articleNumberColumn;
    @FXML
    private TableColumn<LinerModel, String> articleNameColumn;
    @FXML
    private TextArea textAreaDescription;
    @FXML
    private Label lblLinerReplaceFrequencyDays;

    /** The button report. */
    @FXML
    private Button btnReport;

    /**
     * Instantiates a new liner parameters tab.
     *
     * @param groupController the group controller
     * @param parentTab       the parent tab
     */
    public LinerParametersTab(GroupsControl groupController, LinerGuideTab parentTab) {

        // The fields are assigned before loadFxml because the listeners registered in initialize
        // read activeGroup and parentTab.
        this.groupControl = groupController;
        this.activeGroup = groupControl.getActiveGroup();
        this.parentTab = parentTab;
        loadFxml();
    }

    @Override
    public String getSceneFile() {

        return "fxml/milking/linerParametersTab.fxml";
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Lets the superclass set up its own state (readOnly, weak, resourceBundle) that the
        // bindings below rely on.
        super.initialize(location, resources);

        // A freshly loaded tab has nothing unsaved.
        formPersisted.set(true);

        // Created here only if absent so the claw combo binding below always has a property to
        // observe; initializeControls later sets its value.
        if (vmsProperty == null) {
            vmsProperty = new SimpleBooleanProperty(false);
        }

        // Disable claw combo if VMS is set
        comboClaw.disableProperty().bind(readOnly.or(vmsProperty));
        // Shell, options and compatibility check box lock only in read-only mode; the claw combo
        // also locks for VMS.
        comboShell.disableProperty().bind(readOnly);
        multiChoiceCustomerPreference.disableProperty().bind(readOnly);
        checkBoxCompatibilityEnabled.disableProperty().bind(readOnly);

        UiUtils.setNoContentText(linerTable, resources.getString("LinerParametersTab.placeholder.noCompatibleLiners"));

        // Force min height of the header row after skin change.
        linerTable.skinProperty().addListener((observable, oldSkin, newSkin) -> {
            // The header row exists only once a skin is installed, so it is looked up on each skin
            // change and given a minimum height of 30.
            final TableHeaderRow headerRow = (TableHeaderRow) linerTable.lookup("TableHeaderRow"); //$NON-NLS-1$
            if (headerRow != null) {
                headerRow.setMinHeight(MINIMUM_HEADER_HEIGHT);
            }
        });

        // Set cell value factories.
        rankColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getRanking().getRank()));
        // Rank and total score come from each liner model's ranking, which the scoring task fills
        // in; the table refresh after scoring makes them visible.
        scoreColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getRanking().getTotalScore()));
        // True when the row's liner equals getCellValueFactoryValue, the consumable of the real
        // quotation's liner asset, or of its cartridge asset for the special cartridge article.
        quotationLinerColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(
                ObjectUtils.isEqual(getCellValueFactoryValue(cellData.getValue().getLiner()), cellData.getValue().getLiner())));
        articleNumberColumn
            .setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLiner().getConsumableArticleNumber()));
        articleNameColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLiner().getName()));

        // Column widths follow relative weights 2:3:3:3:7 for rank, score, quotation liner,
        // article number and article name, and columns cannot be reordered.
        TableColumnResizer.forTable(linerTable)
                .withColumn(rankColumn, RANK_COLUMN_WIDTH_WEIGHT)
                .withColumn(scoreColumn, SCORE_COLUMN_WIDTH_WEIGHT)
                .withColumn(quotationLinerColumn, QUOTATION_LINER_COLUMN_WIDTH_WEIGHT)
                .withColumn(articleNumberColumn, ARTICLE_NUMBER_COLUMN_WIDTH_WEIGHT)
                .withColumn(articleNameColumn, ARTICLE_NAME_COLUMN_WIDTH_WEIGHT)
                .withWeakAdapter(weak)
                .resize()
                .preventColumnReorder();
        // Temporary items; initializeControls replaces them with a sorted view of the same
        // filtered list.
        linerTable.setItems(filteredLinerData);
        // Each row shows its liner's description as a tooltip.
        linerTable.setRowFactory(param -> new TooltipTableRow<LinerModel>(item -> item.getLiner().getDescription()));
        multiChoiceCustomerPreference.setItems(linerGuideOptionList);
        // Starts in compatible-only mode.
        checkBoxCompatibilityEnabled.setSelected(true);
        textAreaDescription.setText(""); //$NON-NLS-1$

        // Add listener on combo box claw
        weak.addChangeListener(comboClaw.selectedItemProperty(), (observable, oldValue, newValue) -> {
            // A user choice of claw is stored on the cloned claw model first, so the following
            // passes filter against the new claw.
            if (!valuesSetProgrammatically) {
                clawAssetModel.setComponent(getNewComponent(newValue));
                // Raised before the combos are re-selected so the setSelectedItem calls do not
                // re-enter this or the shell listener.
                valuesSetProgrammatically = true;
                // Shell, claw, shell: filtering one combo may clear its component to null when it
                // is no longer compatible, and the repeated shell pass lets such a change be
                // reflected; the liner list is filtered last and that also starts a new scoring.
                filterAndSelectCombo(filteredShellData, shellAssetModel, comboShell);
                filterAndSelectCombo(filteredClawData, clawAssetModel, comboClaw);
                filterAndSelectCombo(filteredShellData, shellAssetModel, comboShell);
                filterList(filteredLinerData, linerAssetModel);
                valuesSetProgrammatically = false;
            }
        });

        // Add listener on combo box shell
        weak.addChangeListener(comboShell.selectedItemProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically) {
                // Mirror of the claw listener with the roles swapped: claw, shell, claw, then
                // liners.
                shellAssetModel.setComponent(getNewComponent(newValue));
                valuesSetProgrammatically = true;
                filterAndSelectCombo(filteredClawData, clawAssetModel, comboClaw);
                filterAndSelectCombo(filteredShellData, shellAssetModel, comboShell);
                filterAndSelectCombo(filteredClawData, clawAssetModel, comboClaw);
                filterList(filteredLinerData, linerAssetModel);
                valuesSetProgrammatically = false;
            }
        });

        // Shows the first selected liner's description and replacement frequency, and enables the
        // report only while a liner is selected.
        weak.addListChangeListener(linerTable.getSelectionModel().getSelectedItems(), c -> {
            ObservableList<? extends LinerModel> list = c.getList();
            if (CollectionUtils.isEmpty(list)) {
                textAreaDescription.setText("");
                lblLinerReplaceFrequencyDays.setText("");
                btnReport.setDisable(true);
            } else {
                Liner liner = list.get(0).getLiner();
                textAreaDescription.setText(liner.getDescription());
                // Uses the real quotation, not the clone, for the milking units count and
                // calculator.
                MilkingQuotation milkingQuotation = (MilkingQuotation) activeGroup.getQuotation();
                BigDecimal milkingUnitsCount =
                    milkingQuotation.getParameterValue("Param Number Of Milking Units");
                MilkingCalculator milkingCalculator = milkingQuotation.getMilkingCalculator();
                // If the milking units count is not accepted by Utils.isMilkingUnitsCount the
                // hourly interval is zero, and that zero is what the day calculation receives.
                BigDecimal exchangeIntervalInHours = Utils.isMilkingUnitsCount(milkingUnitsCount)
                    ? milkingCalculator.calculateLinerExchangeIntervalInHours(linerAssetModel, liner)
                    : BigDecimal.ZERO;
                BigDecimal exchangeIntervalInDays =
                    milkingCalculator.calculateLinerExchangeIntervalInDays(liner, exchangeIntervalInHours);
                // The day value is inserted into the localized label template with MessageFormat.
                lblLinerReplaceFrequencyDays.setText(MessageFormat.format(
                    resourceBundle.getString("linerParametersTab.label.linerReplaceFrequencyDays"), exchangeIntervalInDays));
                btnReport.setDisable(false);
            }
        });

        // Disabled options are recomputed on every selection change, including programmatic ones,
        // so incompatible choices are greyed out right after saved selections are loaded.
        weak.addListChangeListener(multiChoiceCustomerPreference.getSelectionModel().getSelectedItems(), c -> {
            // Compute disabled items on multi choice control
            multiChoiceCustomerPreference.setDisabledItems(calculateDisabledItems());

            if (!valuesSetProgrammatically) {

                // Only a user change marks the form unsaved and re-runs scoring with the new
                // preferences.
                setPersisted(false);
                calculateLinerGuideScoreAndRank();
            }
        });

        // Add listener on checkbox "use component list"
        weak.addChangeListener((ObservableValue<? super Boolean>) checkBoxCompatibilityEnabled.selectedProperty(),
            (observable, oldValue, newValue) -> {
                // Fill and filter liner table according criteria
                filterList(filteredLinerData, linerAssetModel);
            });

        // Get the application service.
        applicationService = ApplicationContext.getBean(ApplicationService.class);
    }

    @Override
    public void initializeControls() {
        // Held true for the whole load so the combo and option listeners ignore the selections
        // made here; reset at the end of the method.
        valuesSetProgrammatically = true;

        QuotationModel quotation = activeGroup.getQuotation();
        if (quotation instanceof MilkingQuotation quotationModel) {

            // The clone is what the combos and liner table edit, so browsing here leaves the real
            // quotation untouched until selectInQuotationAction.
            clonedQuotation = (MilkingQuotation) Utils.deepCloneSerializable(quotationModel);
            // A voluntary quotation gets a fake claw because the claw subsystem is replaced by one
            // built in memory.
            vmsProperty.set(quotation.isVoluntary());

            // Prepare a fake claw for VMS quotations
            if (vmsProperty.get()) {
                prepareFakeVmsClaw();
            }
        }

        // Get the subsystem "Claw"
        SubsystemModel clawSubsystem = vmsProperty.get() ? vmsClawSubsystem
            : clonedQuotation.findSubsystemInGroup("Subsystem Claw", activeGroup);

        // Assume that there is only one asset for a subsystem
        quotationClawAssetModel = quotation.findComponentAsset(activeGroup.getId(), clawSubsystem.getId(), 0);
        clawAssetModel = vmsProperty.get() ? vmsClawAssetModel
            : clonedQuotation.findComponentAsset(activeGroup.getId(), clawSubsystem.getId(), 0);

        // Set comboClaw label
        lblComboClaw.setText(clawSubsystem.getName());
        comboClaw.setFormatter(TranslatableEntity::getName);

        // Set items in comboClaw
        if (vmsProperty.get()) {
            // The VMS claw's compatible list is just the fake component, so the disabled combo can
            // still show it.
            clawAssetModel.prepareComponentCompatibleList(new ArrayList<>(Arrays.asList(vmsClawComponent)));
        } else {
            loadAndProcessComponents(clawAssetModel);
        }
        // The combo reads the filtered wrapper around clawList, whose predicate
        // filterAndSelectCombo sets to the compatible items.
        clawList.setAll(clawAssetModel.getAssetItemList().getAssetItems());
        comboClaw.setItems(filteredClawData);
        // Applies compatibility and selects the clone's current claw, or nothing if that claw is
        // not compatible.
        filterAndSelectCombo(filteredClawData, clawAssetModel, comboClaw);

        // Get subsystem "Shell"
        SubsystemModel shellSubsystem = clonedQuotation.findSubsystemInGroup("Subsystem Shell", activeGroup);

        // Shell lookup mirrors the claw: the real model for write-back, the cloned model for
        // editing, both at index 0.
        quotationShellAssetModel = quotation.findComponentAsset(activeGroup.getId(), shellSubsystem.getId(), 0);

        shellAssetModel = clonedQuotation.findComponentAsset(activeGroup.getId(), shellSubsystem.getId(), 0);

        // Set lblComboShell label
        lblComboShell.setText(shellSubsystem.getName());
        comboShell.setFormatter(TranslatableEntity::getName);

        // Set items in comboShell
        loadAndProcessComponents(shellAssetModel);
        shellList.setAll(shellAssetModel.getAssetItemList().getAssetItems());
        comboShell.setItems(filteredShellData);
        filterAndSelectCombo(filteredShellData, shellAssetModel, comboShell);

        // A cluster cleaner subsystem is optional; without it clusterCleanerAssetModel is left
        // unassigned.
        SubsystemModel clusterCleanerSubsystem =
            clonedQuotation.findSubsystemInGroup("Subsystem Cluster Cleaner", activeGroup);

        if (clusterCleanerSubsystem != null) {
            clusterCleanerAssetModel =
                clonedQuotation.findComponentAsset(activeGroup.getId(), clusterCleanerSubsystem.getId(), 0);
        }

        // Liner and cartridge assets of the real quotation are the targets of
        // selectInQuotationAction; the cloned liner asset drives the table.
        quotationLinerAssetModel =
            quotation.findNonAdditionalConsumableAssetByConsumableType(ConsumableTypeEnum.LINER.getConsumableTypeId());
        quotationCartrigeAssetModel =
            quotation.findNonAdditionalConsumableAssetByConsumableType(ConsumableTypeEnum.CARTRIDGE.getConsumableTypeId());
        linerAssetModel =
            clonedQuotation.findNonAdditionalConsumableAssetByConsumableType(ConsumableTypeEnum.LINER.getConsumableTypeId());

        // The special cartridge liner is appended before consumables and metadata are loaded, so
        // it is among the asset items passed to the metadata task at the next step.
        addSpecificLiners();

        // Order matters: compatible consumables first, then the options (whose handler loads the
        // saved selections), then metadata, which fills the liner list and filters and scores it.
        loadAndProcessConsumables(linerAssetModel);

        loadAndProcessLinerOptions();

        loadAndProcessLinerGuideMetadata();

        // The sorted view follows the table's column sorting, and rank is the default sort column.
        SortedList<LinerModel> sortedData = new SortedList<>(filteredLinerData);
        sortedData.comparatorProperty().bind(linerTable.comparatorProperty());
        linerTable.setItems(sortedData);
        linerTable.getSortOrder().add(rankColumn);
        // One refresh is handed to PlatformHelper and one runs immediately, so the table redraws
        // with the loaded data.
        PlatformHelper.run(() -> linerTable.refresh(), true);
        
        linerTable.refresh();
        valuesSetProgrammatically = false;
    }


    /**
     * Fill and filter liner table according criteria
     *
     * @param listToFilter
     * @param assetModel
     */
    private void filterList(FilteredList<LinerModel> listToFilter, AssetModel assetModel) {
        // Get compatible or all liners depending of user choice
        List<AssetItem> compatibleAssetItems = checkBoxCompatibilityEnabled.isSelected()
            ? assetModel.getAssetItemList().getCompatibleAssetItems(true)
            : assetModel.getAssetItemList().getAssetItems().stream()
                .filter(AssetItem::getActive)
                .collect(Collectors.toList());
        // The predicate keeps a liner model when its Liner is in the chosen asset items, and every
        // refilter starts a fresh scoring of the visible liners.
        listToFilter.setPredicate(entry -> compatibleAssetItems.contains(entry.getLiner()));
        calculateLinerGuideScoreAndRank();
    }

    /**
     * Filter and select `assetModel` in `assetControl`
     *
     * @param listToFilter
     * @param assetModel
     * @param assetControl
     */
    private void filterAndSelectCombo(FilteredList<AssetItem> listToFilter, AssetModel assetModel,
        AsqComboBoxControl<AssetItem> assetControl) {
        // Compatibility is taken from the asset model's item list, and the combo shows only those
        // items.
        List<AssetItem> compatibleAssetItems = assetModel.getAssetItemList().getCompatibleAssetItems(true);
        listToFilter.setPredicate(compatibleAssetItems::contains);
        // component can be inactive
        if (!compatibleAssetItems.contains(assetModel.getComponent())) {
            assetModel.setComponent(null);
        }
        assetControl.setSelectedItem(assetModel.getComponent());
    }

    /**
     * Gets the component compatible list.
     *
     * @param model the model
     */
    private void loadAndProcessComponents(AssetModel model) {

        // Loads the components matching the asset model; the success handler fills the model's
        // compatible list used by filterAndSelectCombo.
        LoadAssetComponentsTask loadAssetComponentsTask = new LoadAssetComponentsTask();
        loadAssetComponentsTask.setAssetCriteria(model);

        EventHandler<WorkerStateEvent> successEventHandler = successEvent -> {
            List<Component> componentList = loadAssetComponentsTask.getValue();
            log.debug("Getting component list. {} component(s) found", componentList.size());

            model.prepareComponentCompatibleList(componentList);
        };

        // Each loader submits its task together with its success handler and then asks the
        // executor to run the submitted tasks.
        DatabaseExecutor.getInstance().submitDbTask(loadAssetComponentsTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Loads consumables for asset
     *
     * @param model
     */
    private void loadAndProcessConsumables(AssetModel model) {

        LoadAssetConsumablesTask loadAssetConsumablesTask = new LoadAssetConsumablesTask();
        loadAssetConsumablesTask.setAssetCriteria(model);
        // Marks the consumable load as made for the liner guide before it is submitted.
        loadAssetConsumablesTask.setLinerGuide(true);

        EventHandler<WorkerStateEvent> successEventHandler = successEvent -> {
            List<Consumable> consumableList = loadAssetConsumablesTask.getValue();
            log.debug("Getting consumable list. {} consumable(s) found", consumableList.size());

            model.prepareConsumableCompatibleList(consumableList);
            
        };

        DatabaseExecutor.getInstance().submitDbTask(loadAssetConsumablesTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Loads liner options
     */
    private void loadAndProcessLinerOptions() {

        // Loads all LINER_OPTION parameters, fills the multi-choice list, builds each option's
        // "not compatible with" tooltip and then loads the quotation's saved selections.
        LoadLinerGuideParametersTask loadLinerGuideParametersTask = new LoadLinerGuideParametersTask();
        loadLinerGuideParametersTask.setCriteria(LinerGuideParameterTypeEnum.LINER_OPTION);

        EventHandler<WorkerStateEvent> successEventHandler = successEvent -> {
            List<LinerGuideParameter> linerGuideParameters = loadLinerGuideParametersTask.getValue();
            log.debug("Getting liner option list. {} liner option(s) found", linerGuideParameters.size());

            linerGuideOptionList.setAll(linerGuideParameters);

            // Each incompatible option's name is formatted into this template; for an option
            // incompatible with two others the tooltip holds both formatted names joined by ", ".
            String tooltipTextTemplate = resourceBundle.getString("LinerParametersTab.linerOption.tooltip.notCompatibleWith");

            // Make liner option compatibility helper available
            LinerOptionCompatibilityHelper compatibilityHelper = obtainLinerOptionCompatibilityHelper();

            // Build "not compatible with" message for option
            for (LinerGuideParameter linerGuideParameter : linerGuideParameters) {

                Set<Long> incompatible = compatibilityHelper.getIncompatible(linerGuideParameter.getId());
                List<String> incompatibleNames = incompatible.stream()
                    .map(index -> MessageFormat.format(tooltipTextTemplate, linerGuideParameters.stream()
                        .filter(lgp -> lgp.getId().equals(index))
                        .findAny().get().getName()))
                    .collect(Collectors.toList());
                linerGuideParameter.setIncompatibilityTooltipMessage(String.join(", ", new ArrayList<>(incompatibleNames)));
            }

            // Chained here so saved selections are applied only after the options they refer to
            // are in the list.
            loadQuotationLinerGuideData();
        };

        DatabaseExecutor.getInstance().submitDbTask(loadLinerGuideParametersTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Gets the liner guide metadata.
     */
    private void loadAndProcessLinerGuideMetadata() {

        LoadLinerGuideMetaDataTask loadLinerGuideMetaDataTask = new LoadLinerGuideMetaDataTask();
        // The cloned liner asset's items, including the special liner, are cast to Liner and used
        // as the metadata criteria.
        loadLinerGuideMetaDataTask.setCriteria(CollectionUtils.castCollection(linerAssetModel.getAssetItemList().getAssetItems(), Liner.class));

        EventHandler<WorkerStateEvent> successEventHandler = successEvent -> {
            List<LinerModel> linerModels = loadLinerGuideMetaDataTask.getValue();
            log.debug("Loaded Liner Guide Metadata for {} liner(s).", linerModels.size());

            // The loaded liner models become the source of the filtered and sorted table, and
            // filtering them also starts the first scoring.
            linerList.setAll(linerModels);

            // Fill liner table according criteria
            filterList(filteredLinerData, linerAssetModel);
        };

        DatabaseExecutor.getInstance().submitDbTask(loadLinerGuideMetaDataTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Handles action on the report button.
     *
     * @param evt the evt
     * @throws IOException          Signals that an I/O exception has occurred.
     * @throws InterruptedException the interrupted exception
     */
    @FXML
    protected void reportAction(ActionEvent evt) throws IOException, InterruptedException {

        // Cluster cleaner components are loaded only when the report is requested and only if that
        // subsystem exists.
        if (clusterCleanerAssetModel != null) {
            loadAndProcessComponents(clusterCleanerAssetModel);
        }

        // Generate the liner guide chart and the bubble liner guide chart.
        BarChart barChart = ChartHelper.prepareBarChart(parentTab.getModifiedHerdMatrix(), resourceBundle, false, CHART_WIDTH);
        Scene scene = new Scene(barChart, CHART_WIDTH, CHART_HEIGHT);
        BufferedImage barChartImage = ChartHelper.reportAsImage(barChart);
        log.trace(scene.toString());

        BubbleChart bubbleChart =
            ChartHelper.prepareCustomBubbleChart(parentTab.getModifiedHerdMatrix(), resourceBundle, false, CHART_WIDTH);
        scene = new Scene(bubbleChart, CHART_WIDTH, CHART_HEIGHT);
        log.trace(scene.toString());
        BufferedImage bubbleChartImage = ChartHelper.reportAsImage(bubbleChart);

        log.debug("Liner Guide report starts...");
        // The report takes the cloned models and the selected row; the report button is enabled
        // only while a liner is selected.
        LinerGuideReport report = new LinerGuideReport(clonedQuotation, clawAssetModel, shellAssetModel, clusterCleanerAssetModel,
            linerAssetModel, linerTable.getSelectionModel().getSelectedItem(), barChartImage, bubbleChartImage);

        AsqDialogBuilder
            .createPreviewReportDialog(applicationService.getMainSceneController().getStage(), report)
            .withTitle(resourceBundle.getString("PreviewReportController.title.previewReport")).show(true);
    }

    /**
     * Selects a Liner in quotation.
     *
     * @param evt the evt
     */
    @FXML
    protected void selectInQuotationAction(ActionEvent evt) {

        // Copies the tab's choices into the real quotation; nothing happens when no liner is
        // selected.
        ObservableList<LinerModel> selectedItems = linerTable.getSelectionModel().getSelectedItems();
        if (!CollectionUtils.isEmpty(selectedItems)) {

            // Update components
            Component clawAsset = clawAssetModel.getComponent();
            // The VMS claw is never written back, since it is the in-memory fake; a null claw or
            // shell leaves the quotation's component unchanged.
            if (!vmsProperty.get() && clawAsset != null) {
                quotationClawAssetModel.setComponent(clawAsset);
            }
            Component shellAsset = shellAssetModel.getComponent();
            if (shellAsset != null) {
                quotationShellAssetModel.setComponent(shellAsset);
            }

            // Update consumable
            Liner liner = selectedItems.get(0).getLiner();
            // The special cartridge liner goes to the cartridge asset and clears the liner asset;
            // any other liner goes to the liner asset and clears the cartridge, so only one of
            // them holds a consumable.
            if (liner.getConsumableArticleNumber().equals(AsqConstants.SPECIFIC_CARTRIDGE_FOR_LINER_1)) {
                quotationLinerAssetModel.setConsumable(null);
                if (quotationCartrigeAssetModel != null) {
                    quotationCartrigeAssetModel.setConsumable(liner);
                }
            } else {
                quotationLinerAssetModel.setConsumable(liner);
                if (quotationCartrigeAssetModel != null) {
                    quotationCartrigeAssetModel.setConsumable(null);
                }
            }
            // Marks the form unsaved, and the cell refresh updates the quotation liner column to
            // the new choice.
            formPersisted.set(false);

            // Refresh linerTable cells
            linerTable.refreshCells();
        }
    }


    @Override
    public void setPersisted(boolean isPersisted) {

        // Called by the options listener with false after a user change.
        formPersisted.set(isPersisted);
    }

    /**
     * Prepare fake vms claw.
     */
    private void prepareFakeVmsClaw() {

        try {
            // Adds an asset holding a fake claw component to the cloned stored quotation, then
            // builds a claw subsystem model over that asset list and keeps its first asset.
            GroupModel groupModel = clonedQuotation.getGroupsMap().get(activeGroup.getId());
            Quotation storedQuotation = clonedQuotation.getStoredQuotation();

            List<Asset> assetList = storedQuotation.getAssetList();

            // Create a fake component for subsystem claw
            long clawSubsystemId = Utils.getInstanceId("Subsystem Claw");

            // The fake component takes the quotation model's translation key and gets its name
            // resolved for the user's locale.
            vmsClawComponent = createComponent(storedQuotation.getModel().getTranslationKeyId(), clawSubsystemId);
            vmsClawComponent.setName(vmsClawComponent.getName(AsqLocale.getUserAsqLocale()));

            Asset asset = new Asset(storedQuotation, vmsClawComponent, groupModel.getId());
            asset.setSubsystemId(clawSubsystemId);
            asset.setAssetOrdnum(0);
            // The asset is added at order number 0 in the claw subsystem, matching the index-0
            // lookups used elsewhere.
            assetList.add(asset);

            // Create a fake Subsystem claw
            SubsystemService subsystemService = new SubsystemService();

            this.vmsClawSubsystem = new SubsystemModel(groupModel, subsystemService.getSubsystem(clawSubsystemId), assetList, true);
            vmsClawAssetModel = vmsClawSubsystem.getAssets().get(0);

        } catch (ServiceException ex) {
            // On failure the VMS fields stay null.
            log.error("Failed to create fake claw and component for calculations", ex);
        }
    }

    /**
     * Create a component into memory.
     *
     * @param translationKeyId the translation key id
     * @param subsystemId      the subsystem id
     * @return a new Component object
     */
    private Component createComponent(Long translationKeyId, long subsystemId) {

        // The id FAKE_COMPONENT_ID (-1) marks the component as built in memory rather than loaded.
        return new Component(FAKE_COMPONENT_ID, translationKeyId, subsystemId, null, 1, 0, BigDecimal.ZERO, false, false, null, false,
            null, false, false, false);
    }

    @Override
    public void persist() {

        // Save Liner Options.
        SaveQuotationLinerGuideDataTask saveQuotationLinerGuideDataTask = new SaveQuotationLinerGuideDataTask();

        QuotationModel quotation = activeGroup.getQuotation();
        saveQuotationLinerGuideDataTask.setQuotationCriteria(quotation);
        saveQuotationLinerGuideDataTask.setLinerGuideParameterTypeCriteria(LinerGuideParameterTypeEnum.LINER_OPTION);

        List<QuotationLinerGuideData> quotationLinerGuideDataList = new ArrayList<>();
        saveQuotationLinerGuideDataTask.setQuotationLinerGuideDataList(quotationLinerGuideDataList);

        ObservableList<LinerGuideParameter> selectedItems = multiChoiceCustomerPreference.getSelectionModel().getSelectedItems();

        for (LinerGuideParameter selectedItem : selectedItems) {
            quotationLinerGuideDataList.add(new QuotationLinerGuideData(quotation.getId(), selectedItem.getId(), null, Boolean.TRUE, null));
        }

        EventHandler<WorkerStateEvent> successEventHandler = successEvent -> {
            log.debug("Customer preferences updated.");
        };

        DatabaseExecutor.getInstance().submitDbTask(saveQuotationLinerGuideDataTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();

    }

    /**
     * Loads quotation liner guide data.
     */
    private void loadQuotationLinerGuideData() {

        // Restores the saved option selections for the active quotation.
        LoadQuotationLinerGuideDataTask loadQuotationLinerGuideDataTask = new LoadQuotationLinerGuideDataTask();
        loadQuotationLinerGuideDataTask.setQuotationCriteria(activeGroup.getQuotation());
        loadQuotationLinerGuideDataTask.setLinerGuideParameterTypeCriteria(LinerGuideParameterTypeEnum.LINER_OPTION);

        EventHandler<WorkerStateEvent> successEventHandler = successEvent -> {
            List<QuotationLinerGuideData> quotationLinerGuideData = loadQuotationLinerGuideDataTask.getValue();
            log.debug("Getting quotation liner guide data list. {} quotation liner guide data found", quotationLinerGuideData.size());

            // Clear the combobox.
            multiChoiceCustomerPreference.getSelectionModel().clearSelection();
            // Select items from the quotation liner guide data.
            for (QuotationLinerGuideData item : quotationLinerGuideData) {
                multiChoiceCustomerPreference.getSelectionModel().select(item.getLinerGuideParameter());
            }
            multiChoiceCustomerPreference.refresh();
        };

        DatabaseExecutor.getInstance().submitDbTask(loadQuotationLinerGuideDataTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Calculates the liner options score and ranking.
     */
    private void calculateLinerGuideScoreAndRank() {

        // The calculation runs on a background thread with copies of the filtered (visible) liners
        // and the selected preferences, one calculation at a time. handleSuccess
        // copies the sort order, clears it, refreshes, and sets it back on the FX thread. This
        // forces the table to re-sort on the new rank and score values.
        CalculateLinerGuideScoreAndRankTask task = new CalculateLinerGuideScoreAndRankTask("calculateLinerGuideScoreAndRank", //$NON-NLS-1$
            resourceBundle) {
            @Override
            protected void handleSuccess() {
                // Re-apply the current sort order after refreshing the liner table.
                List<TableColumn<LinerModel, ?>> sortOrder = new ArrayList<>(linerTable.getSortOrder());
                PlatformHelper.run(() -> {
                    linerTable.getSortOrder().clear();
                    linerTable.refresh();
                    linerTable.getSortOrder().setAll(sortOrder);
                }, true);
            }
        };
        ObservableList<LinerGuideParameter> selectedItems = multiChoiceCustomerPreference.getSelectionModel().getSelectedItems();
        // The task gets copies of the selected preferences and the filtered liners, plus the
        // parent tab's herd matrix.
        task.setLinerPreferences(FXCollections.observableArrayList(selectedItems));
        task.setHerdMatrix(parentTab.getModifiedHerdMatrix());
        task.setLinerModels(FXCollections.observableArrayList(filteredLinerData));

        SCORE_EXECUTOR.execute(task);
    }

    /**
     * Returns the shared compatibility helper, initializing it from linerGuideOptionList when it
     * reports not yet initialized; option ids it does not recognize are logged and ignored, and
     * unmatched roles are passed as null.
     */
    private LinerOptionCompatibilityHelper obtainLinerOptionCompatibilityHelper() {
        
        // Make liner option compatibility helper available
        LinerOptionCompatibilityHelper result = LinerOptionCompatibilityHelper.getInstance();
        
        // Initialization only happens while isInitialized is false, so the option list must
        // already be loaded on the first call.
        if (!result.isInitialized()) {
            
            Long extraDurableId = null;
            Long extraLongLifeId = null;
            Long lowSlipId = null;
            Long completeShutOffId = null;
            Long fastMilkingId = null;
            Long extraGentleId = null;
            
            // Loop through all liner options
            for (LinerGuideParameter item : linerGuideOptionList) {

                Long id = item.getId();

                // Each option id is matched against the instance ids of the six known option
                // names; the first match sets that role's id.
                if (Utils.getInstanceId("Liner Guide Parameter Extra Durable Selected").equals(id)) {
                    extraDurableId = id;
                } else if (Utils.getInstanceId("Liner Guide Parameter Extra Long Life Selected").equals(id)) {
                    extraLongLifeId = id;
                } else if (Utils.getInstanceId("Liner Guide Parameter Low Slip Selected").equals(id)) {
                    lowSlipId = id;
                } else if (Utils.getInstanceId("Liner Guide Parameter Complete Shut Off Selected").equals(id)) {
                    completeShutOffId = id;
                } else if (Utils.getInstanceId("Liner Guide Parameter Fast Milking Selected").equals(id)) {
                    fastMilkingId = id;
                } else if (Utils.getInstanceId("Liner Guide Parameter Extra Gentle Selected").equals(id)) {
                    extraGentleId = id;
                } else {
                    log.warn("Unexpected liner option: {}", id);
                }
            }
            
            result.initialize(extraDurableId, extraLongLifeId, lowSlipId, completeShutOffId, fastMilkingId, extraGentleId);
        }
        
        return result;
    }
    
    /**
     * Calculates disabled items for the multi choice control.
     *
     * @return the observable list
     */
    private ObservableList<LinerGuideParameter> calculateDisabledItems() {

        // The disabled set is the union of options incompatible with any selected option; with A
        // selected and incompatible with {B}, and C selected and incompatible with {B, D}, items B
        // and D are disabled.
        ObservableList<LinerGuideParameter> allItems = multiChoiceCustomerPreference.getItems();
        ObservableList<LinerGuideParameter> selectedItems = multiChoiceCustomerPreference.getSelectionModel().getSelectedItems();

        // Make liner option compatibility helper available
        LinerOptionCompatibilityHelper compatibilityHelper = obtainLinerOptionCompatibilityHelper();

        ObservableList<LinerGuideParameter> disabledItems = FXCollections.observableArrayList();

        // build "all incompatible" list
        Set<Long> allIncompatible = new HashSet<>();
        for (LinerGuideParameter selectedItem : selectedItems) {
            Set<Long> incompatible = compatibilityHelper.getIncompatible(selectedItem.getId());
            allIncompatible.addAll(incompatible);
        }
        // set disabled items
        disabledItems.setAll(allItems.stream().filter(i -> allIncompatible.contains(i.getId())).collect(Collectors.toList()));
        return disabledItems;
    }

    /**
     * Method that maps an {@link AssetItem} from the corresponding combo box to the Component model object.
     *
     * @param newValue                    The newValue.
     * @return a {@link Component} object matching the asset item, null otherwise.
     */
    private Component getNewComponent(AssetItem newValue) {

        // The combo items are components, so a non-null item is cast to Component and an empty
        // selection gives null.
        return newValue != null ? (Component) newValue : null;

    }

    /** Add specific liners to the list */
    private void addSpecificLiners() {
        
        // Looks up the cartridge consumable by the special article number, fetches its liner and
        // appends it to the cloned liner asset's items, so it can appear in the table.
        ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
        
        Consumable cartridgeForLiner1 = consumableService.getByArticleNumber(AsqConstants.SPECIFIC_CARTRIDGE_FOR_LINER_1);
        Liner specialLiner1 = consumableService.getLinerForConsumable(cartridgeForLiner1);
        linerAssetModel.getAssetItemList().getAssetItems().add(specialLiner1);
    }

    /**
     * Get the CellValueFactory Value.
     * 
     * @param liner Liner
     * @return the CellValueFactory Value
     */
    private Consumable getCellValueFactoryValue(Liner liner) {
        
        // For the special cartridge liner the comparison value is the real cartridge asset's
        // consumable when that asset exists; for every other liner it is the real liner asset's
        // consumable.
        return quotationCartrigeAssetModel != null && liner.getConsumableArticleNumber().equals(AsqConstants.SPECIFIC_CARTRIDGE_FOR_LINER_1)
            ? quotationCartrigeAssetModel.getConsumable()
            : quotationLinerAssetModel.getConsumable();
    }
}
