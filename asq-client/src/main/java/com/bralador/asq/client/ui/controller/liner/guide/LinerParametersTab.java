/*
 * Lets the user pick a claw and a shell, narrows the liner list to compatible liners, and ranks
 * those liners in a table by score against the chosen customer-preference options and the herd
 * matrix. initializeControls builds a milking quotation and a VMS quotation once, then
 * initializeCombos picks one of them by vmsProperty and starts chained database tasks: claw and
 * shell components, then liner consumables, whose success loads the liner options and the liner
 * metadata. The metadata load ends in filterList, which sets the table predicate and queues
 * scoring. The valuesSetProgrammatically flag is shared by all listeners and is raised around
 * programmatic selection changes so they do not re-trigger filtering or scoring. reportAction
 * renders two herd charts to images and opens a report dialog for the selected liner.
 */
package com.bralador.asq.client.ui.controller.liner.guide;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.milking.LinerModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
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
import com.bralador.asq.client.ui.controller.milking.AbstractLinerGuideSubTab;
import com.bralador.asq.client.ui.task.CalculateLinerGuideScoreAndRankTask;
import com.bralador.asq.client.util.ChartHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.QuotationGenerator;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsInstanceBuilder;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadAssetComponentsTask;
import com.bralador.asq.database.concurrency.LoadAssetConsumablesTask;
import com.bralador.asq.database.concurrency.LoadLinerGuideMetaDataTask;
import com.bralador.asq.database.concurrency.LoadLinerGuideParametersTask;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.database.entities.LinerGuideParameter;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.TranslatableEntity;
import com.bralador.asq.liner.guide.compatibility.LinerOptionCompatibilityHelper;
import com.bralador.asq.liner.guide.enumeration.LinerGuideParameterTypeEnum;
import com.bralador.asq.liner.guide.model.herd.HerdMatrix;
import com.bralador.asq.utils.CollectionUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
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
import javafx.scene.control.Skin;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.skin.TableHeaderRow;

import lombok.extern.slf4j.Slf4j;

/**
 * {@link LinerParametersTab} describes the control to enter all necessary information to calculate the score
 * for all compatible liners.
 */
@Slf4j
public class LinerParametersTab extends AbstractLinerGuideSubTab {

    /**
     * Used both as the chart width passed to ChartHelper and as the size of the Scene each report
     * chart is placed in before it is rendered.
     */
    public static final int CHART_WIDTH = 800;
    public static final int CHART_HEIGHT = 600;

    /**
     * Applied to the header row every time a new skin is installed on the liner table.
     */
    private final static int MINIMUM_HEADER_HEIGHT = 30;
    /**
     * Relative width weights for TableColumnResizer, so the article name column gets far more room
     * than the rank column (10 against 2).
     */
    private final static double RANK_COLUMN_WIDTH_WEIGHT = 2D;
    private final static double SCORE_COLUMN_WIDTH_WEIGHT = 3D;
    private final static double ARTICLE_NUMBER_COLUMN_WIDTH_WEIGHT = 3D;
    private final static double ARTICLE_NAME_COLUMN_WIDTH_WEIGHT = 10D;

    /**
     * Holds every claw item loaded for the claw asset; the filtered view is what comboClaw shows.
     * Its accept-all predicate is replaced by filterAndSelectCombo with the compatible items.
     */
    private final ObservableList<AssetItem> clawList = FXCollections.observableArrayList();
    private final FilteredList<AssetItem> filteredClawData = new FilteredList<>(clawList, c -> true);

    /**
     * Same pair for shells. The filtered view is also the set of shells used to narrow the liner
     * consumables in loadAndProcessConsumables.
     */
    private final ObservableList<AssetItem> shellList = FXCollections.observableArrayList();
    private final FilteredList<AssetItem> filteredShellData = new FilteredList<>(shellList, c -> true);

    /**
     * Filled from the liner metadata load. The filtered view feeds the table through a SortedList,
     * and scoring works on a copy of it.
     */
    private final ObservableList<LinerModel> linerList = FXCollections.observableArrayList();
    private final FilteredList<LinerModel> filteredLinerData = new FilteredList<>(linerList, c -> true);

    /**
     * Options shown in the customer-preference control; also read once to initialize the shared
     * compatibility helper.
     */
    private final ObservableList<LinerGuideParameter> linerGuideOptionList = FXCollections.observableArrayList();

    /**
     * Supplies the herd matrix for both scoring and the report charts.
     */
    private final LinerGuideController linerGuideController;

    /**
     * True in VMS mode. It is read by initializeCombos to choose the quotation and it locks the
     * claw combo.
     */
    private SimpleBooleanProperty vmsProperty;

    /**
     * Built by prepareFakeVmsClaw and used in VMS mode instead of loading claws from the database;
     * they stay unset if that method hits a ServiceException.
     */
    private SubsystemModel vmsClawSubsystem;
    private AssetModel vmsClawAssetModel;
    private Component vmsClawComponent;

    /**
     * Reassigned from the active quotation on every initializeCombos call; the combo listeners and
     * filterList read whatever is current.
     */
    private AssetModel clawAssetModel;
    private AssetModel shellAssetModel;
    private AssetModel linerAssetModel;

    /**
     * Raised while code changes selections itself, so the selection listeners skip their own
     * filtering and scoring.
     */
    private boolean valuesSetProgrammatically;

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

    @FXML
    private AsqCheckBoxControl checkBoxCompatibilityEnabled;

    @FXML
    private AsqTableView<LinerModel> linerTable;

    @FXML
    private TableColumn<LinerModel, Integer> rankColumn;

    @FXML
    private TableColumn<LinerModel, BigDecimal> scoreColumn;

    @FXML
    private TableColumn<LinerModel, String> articleNumberColumn;

    @FXML
    private TableColumn<LinerModel, String> articleNameColumn;

    @FXML
    private TextArea textAreaDescription;

    @FXML
    private ToggleButton tbtnVms;

    @FXML
    private Button btnReport;

    /**
     * Built once on first initializeControls and kept; activeQuotation points at whichever one the
     * VMS toggle selects.
     */
    private MilkingQuotation milkingQuotation;
    private MilkingQuotation vmsQuotation;
    private MilkingQuotation activeQuotation;

    /**
     * Found only in the milking quotation; its components are reloaded before each report.
     */
    private AssetModel clusterCleanerAssetModel;

    /**
     * Looked up at the end of initialize and used only to get the main stage for the report
     * dialog.
     */
    private ApplicationService applicationService;

    public LinerParametersTab(final LinerGuideController linerGuideController) {
        // The controller is stored before loadFxml so that it is already set for any code reached
        // from the FXML load.
        this.linerGuideController = linerGuideController;
        loadFxml();
    }

    @Override
    public String getSceneFile() {
        return "fxml/main/linerParametersTab.fxml";
    }

    /*
     * (non-Javadoc)
     * 
     * @see javafx.fxml.Initializable#initialize(java.net.URL, java.util.ResourceBundle)
     */
    @Override
    public void initialize(final URL url, final ResourceBundle rb) {
        super.initialize(url, rb);

        // Keeps an existing property so its value and bindings survive a repeated initialize;
        // otherwise starts in non-VMS mode.
        if (vmsProperty == null) {
            vmsProperty = new SimpleBooleanProperty(false);
        }

        // The claw combo is also locked in VMS mode, because that mode offers only the single
        // prebuilt claw.
        comboClaw.disableProperty().bind(readOnly.or(vmsProperty));
        comboShell.disableProperty().bind(readOnly);
        multiChoiceCustomerPreference.disableProperty().bind(readOnly);
        checkBoxCompatibilityEnabled.disableProperty().bind(readOnly);

        // Use the translation for the empty table label
        UiUtils.setNoContentText(linerTable, rb.getString("LinerParametersTab.placeholder.noCompatibleLiners"));
        // The header row only exists once a skin is installed, so it is looked up on each skin
        // change, and the lookup can return null.
        linerTable.skinProperty().addListener((ChangeListener<Skin<?>>) (observable, oldSkin, newSkin) -> {
            TableHeaderRow headerRow = (TableHeaderRow) linerTable.lookup("TableHeaderRow");
            if (headerRow != null) {
                headerRow.setMinHeight(MINIMUM_HEADER_HEIGHT);
            }
        });

        // Bind the table columns
        rankColumn.setCellValueFactory(
                cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getRanking().getRank()));
        // Each column reads straight from the model's ranking or liner; rank and score change when
        // scoring replaces the ranking.
        scoreColumn.setCellValueFactory(
                cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getRanking().getTotalScore()));
        articleNumberColumn.setCellValueFactory(
                cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLiner().getConsumableArticleNumber()));
        articleNameColumn.setCellValueFactory(
                cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLiner().getName()));

        // Weights are registered before resize so the first layout already uses them; the weak
        // adapter ties the resize listeners to this tab's weak listener helper.
        TableColumnResizer.forTable(linerTable)
                // Add each column with the right width weight (the default weight is 1)
                .withColumn(rankColumn, RANK_COLUMN_WIDTH_WEIGHT)
                .withColumn(scoreColumn, SCORE_COLUMN_WIDTH_WEIGHT)
                .withColumn(articleNumberColumn, ARTICLE_NUMBER_COLUMN_WIDTH_WEIGHT)
                .withColumn(articleNameColumn, ARTICLE_NAME_COLUMN_WIDTH_WEIGHT)
                // Add the weak adapter
                .withWeakAdapter(weak).resize()
                // Prevent columns from being reordered
                .preventColumnReorder();

        // Temporary source; initializeControls replaces it with a SortedList over the same
        // filtered data.
        linerTable.setItems(filteredLinerData);
        // Each row's tooltip is the liner description, the same text shown in the description area
        // on selection.
        linerTable.setRowFactory(tableView -> new TooltipTableRow<>(lm -> lm.getLiner().getDescription()));

        // Bind the multi choice (Customer preferences)
        multiChoiceCustomerPreference.setItems(linerGuideOptionList);

        // Enable checkbox compatibility by default
        checkBoxCompatibilityEnabled.setSelected(true);

        // Stays empty until a row is selected.
        textAreaDescription.setText("");

        // Bind events
        weak.addChangeListener(comboClaw.selectedItemProperty(),
                (ObservableValue<? extends AssetItem> observable, AssetItem oldValue, final AssetItem newValue) -> {
                    // A user pick updates the claw model and then re-filters shell, claw and shell
                    // again, so a claw that the middle pass clears is reflected in the final shell
                    // list. The liners are filtered last, which queues a rescore. The flag keeps
                    // the setSelectedItem calls from re-entering this listener.
                    if (!valuesSetProgrammatically) {
                        // A cleared combo yields null, which clears the model's component;
                        // otherwise the item is used as a Component.
                        Component newComponent = newValue == null ? null : (Component) newValue;
                        clawAssetModel.setComponent(newComponent);
                        valuesSetProgrammatically = true;
                        filterAndSelectCombo(filteredShellData, shellAssetModel, comboShell);
                        filterAndSelectCombo(filteredClawData, clawAssetModel, comboClaw);
                        filterAndSelectCombo(filteredShellData, shellAssetModel, comboShell);
                        filterList(filteredLinerData, linerAssetModel);

                        valuesSetProgrammatically = false;
                    }
                });

        weak.addChangeListener(comboShell.selectedItemProperty(),
                (ObservableValue<? extends AssetItem> observable, AssetItem oldValue, final AssetItem newValue) -> {
                    // Mirror of the claw listener with the roles swapped: claw, shell, claw, then
                    // liners.
                    if (!valuesSetProgrammatically) {
                        Component newComponent = newValue == null ? null : (Component) newValue;
                        shellAssetModel.setComponent(newComponent);
                        valuesSetProgrammatically = true;
                        filterAndSelectCombo(filteredClawData, clawAssetModel, comboClaw);
                        filterAndSelectCombo(filteredShellData, shellAssetModel, comboShell);
                        filterAndSelectCombo(filteredClawData, clawAssetModel, comboClaw);
                        filterList(filteredLinerData, linerAssetModel);

                        valuesSetProgrammatically = false;
                    }
                });

        weak.addListChangeListener(linerTable.getSelectionModel().getSelectedItems(),
                (ListChangeListener<LinerModel>) (final ListChangeListener.Change<? extends LinerModel> c) -> {
                    // Only the first selected liner drives the description and the report button;
                    // an empty selection clears the text and disables the report.
                    ObservableList<? extends LinerModel> list = c.getList();
                    if (CollectionUtils.isEmpty(list)) {
                        textAreaDescription.setText("");
                        btnReport.setDisable(true);
                    } else {
                        Liner liner = list.get(0).getLiner();
                        textAreaDescription.setText(liner.getDescription());
                        btnReport.setDisable(false);
                    }
                });

        weak.addListChangeListener(multiChoiceCustomerPreference.getSelectionModel().getSelectedItems(), c -> {
            // Disabled options are recomputed on every selection change, including programmatic
            // ones, while scoring runs only for user changes.
            multiChoiceCustomerPreference.setDisabledItems(calculateDisabledItems());
            if (!valuesSetProgrammatically) {
                calculateLinerGuideScoreAndRank();
            }
        });

        // bind checkbox compatibility enabled
        weak.addChangeListener(checkBoxCompatibilityEnabled.selectedProperty(),
                (ObservableValue<? extends Boolean> observable, Boolean oldValue, final Boolean newValue) -> {
                    // Runs regardless of the flag; filterList itself queues a rescore, so toggling
                    // compatibility always rescores.
                    filterList(filteredLinerData, linerAssetModel);
                });

        weak.addChangeListener(tbtnVms.selectedProperty(),
                (ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) -> {
                    // The property is set first because initializeCombos reads it. The combos are
                    // rebuilt with the flag raised, then scoring is started explicitly since the
                    // rebuild itself does not score.
                    if (!valuesSetProgrammatically) {
                        vmsProperty.setValue(newValue);
                        valuesSetProgrammatically = true;
                        initializeCombos();
                        valuesSetProgrammatically = false;
                        calculateLinerGuideScoreAndRank();
                    }
                });

        applicationService = ApplicationContext.getBean(ApplicationService.class);
    }

    @FXML
    protected void reportAction(ActionEvent event) throws IOException, InterruptedException {
        // Refreshes the cluster cleaner's compatible components before the report is built; the
        // load goes through the database executor like the other loads.
        if (clusterCleanerAssetModel != null) {
            loadAndProcessComponents(clusterCleanerAssetModel);
        }
        // Both charts are drawn from the same herd matrix used for scoring.
        HerdMatrix herdMatrix = linerGuideController.getHerdMatrix();
        BarChart barChart = ChartHelper.prepareBarChart(herdMatrix, resourceBundle, false, CHART_WIDTH);
        // Each chart is placed in its own Scene of the chart size before being rendered to an
        // image; the scene is only traced in the log afterwards.
        Scene scene = new Scene(barChart, CHART_WIDTH, CHART_HEIGHT);
        BufferedImage barChartImage = ChartHelper.reportAsImage(barChart);
        log.trace(scene.toString());

        BubbleChart bubbleChart = ChartHelper.prepareCustomBubbleChart(herdMatrix, resourceBundle, false, CHART_WIDTH);
        scene = new Scene(bubbleChart, CHART_WIDTH, CHART_HEIGHT);
        log.trace(scene.toString());
        BufferedImage bubbleChartImage = ChartHelper.reportAsImage(bubbleChart);

        // The dialog gets the selected liner; the report button is enabled only while a liner is
        // selected.
        AsqDialogBuilder
                .createLinerGuideReportDialog(applicationService.getMainSceneController().getStage(), barChartImage,
                        bubbleChartImage, clawAssetModel, shellAssetModel, clusterCleanerAssetModel, linerTable
                                .getSelectionModel().getSelectedItem())
                .show();
    }

    @Override
    public void initializeControls() {
        // Raised for the whole setup so selection changes caused by filling the combos do not
        // start filtering or scoring.
        valuesSetProgrammatically = true;

        // Built only once; later calls reuse the same quotations and the selections stored in
        // their asset models.
        if (milkingQuotation == null) {
            milkingQuotation = QuotationGenerator.createQuotation("System Milking").withAnyStyleTypeModel()
                    .buildMilking();
        }

        // The VMS quotation gets all components plus a claw component and asset built by
        // prepareFakeVmsClaw, since the claw combo is fixed in that mode.
        if (vmsQuotation == null) {
            vmsQuotation = QuotationGenerator.createVmsQuotation().buildVms();
            VmsInstanceBuilder.newVmsInstance(vmsQuotation).withAllComponents();
            prepareFakeVmsClaw();
        }

        initializeCombos();

        // Must follow initializeCombos, which sets activeGroup used in this lookup; with no such
        // subsystem the cluster cleaner model keeps its previous value.
        SubsystemModel clusterCleanerSubsystem = milkingQuotation.findSubsystemInGroup("Subsystem Cluster Cleaner",
                activeGroup);
        if (clusterCleanerSubsystem != null) {
            clusterCleanerAssetModel = milkingQuotation.findComponentAsset(activeGroup.getId(),
                    clusterCleanerSubsystem.getId(), 0);
        }

        // Wrapping the filtered data in a SortedList bound to the table comparator lets header
        // clicks sort while the predicate still filters.
        SortedList<LinerModel> sortedData = new SortedList<>(filteredLinerData);
        sortedData.comparatorProperty().bind(linerTable.comparatorProperty());
        linerTable.setItems(sortedData);

        // Rank is the default sort column, so rescored liners appear in rank order.
        linerTable.getSortOrder().add(rankColumn);
        // Refreshes once immediately and once more through PlatformHelper.
        PlatformHelper.run(() -> linerTable.refresh(), true);
        linerTable.refresh();

        valuesSetProgrammatically = false;
    }

    /**
     * Initializes the combo in the parameters tab.
     */
    public void initializeCombos() {
        SubsystemModel clawSubsystem;
        // VMS mode uses the prebuilt claw: its compatible list is limited to that one component
        // and no claw load is started. Otherwise the claw asset comes from the milking quotation
        // and its components are loaded from the database.
        if (vmsProperty.get()) {
            activeGroup = vmsQuotation.getGroupsMap().get(Utils.getInstanceId("Grouping VMS Cluster"));
            activeQuotation = vmsQuotation;
            clawSubsystem = vmsClawSubsystem;

            comboClaw.select(vmsClawComponent);
            clawAssetModel = vmsClawAssetModel;
            clawAssetModel.prepareComponentCompatibleList(new ArrayList<>(Arrays.asList(vmsClawComponent)));
        } else {
            activeGroup = milkingQuotation.getGroupsMap().get(Utils.getInstanceId("Grouping Cluster"));
            activeQuotation = milkingQuotation;

            clawSubsystem = activeQuotation.findSubsystemInGroup("Subsystem Claw", activeGroup);
            clawAssetModel = activeQuotation.findComponentAsset(activeGroup.getId(), clawSubsystem.getId(), 0);

            loadAndProcessComponents(clawAssetModel, clawList, filteredClawData, comboClaw);
        }

        // In VMS mode the label comes from the prebuilt subsystem, otherwise from the quotation's
        // claw subsystem.
        lblComboClaw.setText(clawSubsystem.getName());
        comboClaw.setFormatter(TranslatableEntity::getName);

        // The shell is always loaded from whichever quotation is active.
        SubsystemModel shellSubsystem = activeQuotation.findSubsystemInGroup("Subsystem Shell", activeGroup);
        shellAssetModel = activeQuotation.findComponentAsset(activeGroup.getId(), shellSubsystem.getId(), 0);

        lblComboShell.setText(shellSubsystem.getName());
        comboShell.setFormatter(TranslatableEntity::getName);

        loadAndProcessComponents(shellAssetModel, shellList, filteredShellData, comboShell);

        // The liner asset is found by consumable type; loading its consumables starts the chain
        // that ends in the liner table being filtered and scored.
        linerAssetModel = activeQuotation
                .findNonAdditionalConsumableAssetByConsumableType(ConsumableTypeEnum.LINER.getConsumableTypeId());
        loadAndProcessConsumables(linerAssetModel);

    }

    /**
     * Hide consumables filtered by asset to the list of consumables
     *
     * @param listToFilter
     * @param assetModel
     */
    private void filterList(FilteredList<LinerModel> listToFilter, AssetModel assetModel) {
        List<AssetItem> compatibleAssetItems;
        // With compatibility on, only the compatible liner items pass; with it off, every active
        // item passes, whatever the claw and shell.
        if (checkBoxCompatibilityEnabled.isSelected()) {
            compatibleAssetItems = assetModel.getAssetItemList().getCompatibleAssetItems(true);
        } else {
            compatibleAssetItems = assetModel.getAssetItemList().getAssetItems().stream()
                    .filter(item -> item.getActive())
                    .collect(Collectors.toList());
        }
        // The predicate captures this list, so later model changes need another filterList call to
        // take effect. Matching relies on the LinerModel's liner equaling an asset item.
        listToFilter.setPredicate(linerModel -> compatibleAssetItems.contains(linerModel.getLiner()));
        // Every refilter queues a rescore over the newly visible liners.
        calculateLinerGuideScoreAndRank();
    }

    /**
     * Apply filter and initialize combo with filtered values
     *
     * @param listToFilter
     * @param assetModel
     * @param assetControl
     */
    private void filterAndSelectCombo(FilteredList<AssetItem> listToFilter, AssetModel assetModel,
            AsqComboBoxControl<AssetItem> assetControl) {
        // If the current component is no longer compatible it is cleared, and the combo shows that
        // cleared value. For example, a shell chosen earlier that drops out after a claw change
        // leaves the shell combo empty.
        List<AssetItem> compatibleAssetItems = assetModel.getAssetItemList().getCompatibleAssetItems(true);
        listToFilter.setPredicate(compatibleAssetItems::contains);
        if (!compatibleAssetItems.contains(assetModel.getComponent())) {
            assetModel.setComponent(null);
        }
        assetControl.setSelectedItem(assetModel.getComponent());
    }

    private void loadAndProcessComponents(AssetModel assetModel, ObservableList<AssetItem> valueList,
            FilteredList<AssetItem> filteredValueList,
            AsqComboBoxControl<AssetItem> combo) {
        // Loads the asset's components, rebuilds its compatible list, and refills the combo on
        // success.
        LoadAssetComponentsTask loadAssetComponentsTask = new LoadAssetComponentsTask();
        loadAssetComponentsTask.setAssetCriteria(assetModel);

        final EventHandler<WorkerStateEvent> successEventHandler = event -> {
            List<Component> componentList = loadAssetComponentsTask.getValue();
            log.debug("Getting component list. {} component(s) found", componentList.size());
            assetModel.prepareComponentCompatibleList(componentList);
            // This handler runs after the caller has reset the flag, so the selection changes made
            // here are marked programmatic; the liners are filtered once their own list has loaded.
            boolean setProgrammatically = valuesSetProgrammatically;
            valuesSetProgrammatically = true;
            // Replaces the backing list's contents, and then points the combo at the filtered view
            // on every load.
            valueList.setAll(assetModel.getAssetItemList().getAssetItems());
            combo.setItems(filteredValueList);
            filterAndSelectCombo(filteredValueList, assetModel, combo);
            // Restores the previous flag value instead of clearing it, so a caller that had the
            // flag raised keeps it raised.
            valuesSetProgrammatically = setProgrammatically;
        };

        // Each load submits its task and immediately asks the executor to run the submitted tasks.
        DatabaseExecutor.getInstance().submitDbTask(loadAssetComponentsTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Variant that only refreshes the model's compatible list and touches no combo; used for the
     * cluster cleaner before a report.
     */
    private void loadAndProcessComponents(AssetModel assetModel) {
        LoadAssetComponentsTask loadAssetComponentsTask = new LoadAssetComponentsTask();
        loadAssetComponentsTask.setAssetCriteria(assetModel);

        final EventHandler<WorkerStateEvent> successEventHandler = event -> {
            List<Component> componentList = loadAssetComponentsTask.getValue();
            log.debug("Getting component list. {} component(s) found", componentList.size());
            assetModel.prepareComponentCompatibleList(componentList);
        };

        DatabaseExecutor.getInstance().submitDbTask(loadAssetComponentsTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    private void loadAndProcessConsumables(AssetModel assetModel) {
        LoadAssetConsumablesTask loadAssetConsumablesTask = new LoadAssetConsumablesTask();
        loadAssetConsumablesTask.setAssetCriteria(assetModel);
        // Marks the load as being for the liner guide.
        loadAssetConsumablesTask.setLinerGuide(true);

        final EventHandler<WorkerStateEvent> successEventHandler = event -> {
            List<Consumable> consumableList = loadAssetConsumablesTask.getValue();
            log.debug("Getting consumable list. {} consumable(s) found", consumableList.size());

            /* filter with shell compatibility and create list of consumables */
            List<Consumable> compatibilityConsumables = new ArrayList<>();
            // Shell narrowing applies only with compatibility on, at least one visible shell and
            // at least one consumable; the consumable type is taken from the first consumable.
            if (checkBoxCompatibilityEnabled.isSelected() && !filteredShellData.isEmpty()
                    && !consumableList.isEmpty()) {
                compatibilityConsumables.addAll(filterConsumableByAllShellCompatibility(consumableList,
                        consumableList.get(0).getConsumableType())); // get compatibilityConsumables
            }

            /*
             * prepare the asset model for the liner. If no compatibility apply use the full liner list
             */
            assetModel.prepareConsumableCompatibleList(compatibilityConsumables.isEmpty() ? consumableList
                    : compatibilityConsumables);

            // Options and metadata are loaded only after the liner model is prepared; the metadata
            // load reads the liner model's asset items.
            loadAndProcesLinerOptions();
            loadAndProcesLinerGuideMetadata();
        };

        DatabaseExecutor.getInstance().submitDbTask(loadAssetConsumablesTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * @return compatibilityConsumables compatible with all shells in filteredShellData
     */
    private final List<Consumable> filterConsumableByAllShellCompatibility(List<Consumable> consumables,
            ConsumableType consumableType) {
        // Collects the liners compatible with any shell currently visible and keeps the
        // consumables in that union, in their loaded order. For example, shells A→{L1} and B→{L2}
        // with consumables L1, L2, L3 give L1, L2.
        GroupModel group = shellAssetModel.getGroup();

        ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);

        Set<Consumable> compatibilityConsumables = filteredShellData.stream()
                .map(assetItem -> consumableService
                        .getCompatibleLinersForComponent((Component) assetItem, group, consumableType))
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());

        // An empty union returns an empty list, which the caller treats as "use every consumable".
        if (!compatibilityConsumables.isEmpty()) {
            return consumables.stream().filter(compatibilityConsumables::contains).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    private void loadAndProcesLinerOptions() {
        LoadLinerGuideParametersTask loadLinerGuideParametersTask = new LoadLinerGuideParametersTask();
        loadLinerGuideParametersTask.setCriteria(LinerGuideParameterTypeEnum.LINER_OPTION);

        final EventHandler<WorkerStateEvent> successEventHandler = event -> {
            List<LinerGuideParameter> linerGuideParameters = loadLinerGuideParametersTask.getValue();
            log.debug("Getting liner option list. {} liner option(s) found", linerGuideParameters.size());
            // The option list is set before the helper is obtained, so a first-time initialization
            // sees the loaded ids.
            linerGuideOptionList.setAll(linerGuideParameters);
            String tooltipTextTemplate = resourceBundle
                    .getString("LinerParametersTab.linerOption.tooltip.notCompatibleWith");

            /* build tooltip message */
            LinerOptionCompatibilityHelper compatibilityHelper = obtainLinerOptionCompatibilityHelper();
            for (LinerGuideParameter linerGuideParameter : linerGuideParameters) {
                // For each option, the names of the options it cannot combine with are formatted
                // with the tooltip template and joined with ", "; an option with no conflicts gets
                // an empty message.
                Set<Long> incompatible = compatibilityHelper.getIncompatible(linerGuideParameter.getId());
                List<String> incompatibleNames = incompatible.stream()
                        .map(index -> MessageFormat.format(tooltipTextTemplate,
                                linerGuideParameters.stream().filter(lgp -> lgp.getId().equals(index)).findAny().get()
                                        .getName()))
                        .collect(Collectors.toList());
                linerGuideParameter.setIncompatibilityTooltipMessage(String.join(", ", new ArrayList(incompatibleNames)));
            }
        };

        DatabaseExecutor.getInstance().submitDbTask(loadLinerGuideParametersTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    private void loadAndProcesLinerGuideMetadata() {
        LoadLinerGuideMetaDataTask loadLinerGuideMetaDataTask = new LoadLinerGuideMetaDataTask();
        // Metadata is requested for every liner item of the asset, not only the compatible ones;
        // filtering happens afterwards.
        loadLinerGuideMetaDataTask.setCriteria(CollectionUtils
                .castCollection(linerAssetModel.getAssetItemList().getAssetItems(), Liner.class));

        final EventHandler<WorkerStateEvent> successEventHandler = event -> {
            List<LinerModel> linerModels = loadLinerGuideMetaDataTask.getValue();
            log.debug("Lodaded Liner Guide Metadata for {} liner(s).", linerModels.size());
            linerList.setAll(linerModels);

            // Filtering after the list is replaced also queues the first scoring for the new
            // liners.
            filterList(filteredLinerData, linerAssetModel);
        };

        DatabaseExecutor.getInstance().submitDbTask(loadLinerGuideMetaDataTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    private void prepareFakeVmsClaw() {

        try {
            // Creates a claw component with the model's translation key, wraps it in an asset of
            // the VMS cluster group, and appends it to the stored quotation's asset list. The
            // subsystem model is then built over that list, and its first asset becomes the claw
            // asset model.
            GroupModel groupModel = vmsQuotation.getGroupsMap().get(Utils.getInstanceId("Grouping VMS Cluster"));
            Quotation storedQuotation = vmsQuotation.getStoredQuotation();
            List<Asset> assetList = storedQuotation.getAssetList();

            long clawSubsystemId = Utils.getInstanceId("Subsystem Claw");

            // Create claw in vms quotation
            vmsClawComponent = new Component(-1L, vmsQuotation.getModel().getTranslationKeyId(), clawSubsystemId, null,
                    1, 0, BigDecimal.ZERO, false, false, null, false, null, false, false, false);
            // The name is resolved once for the user's locale, so the combo formatter shows a
            // translated name.
            vmsClawComponent.setName(vmsClawComponent.getName(AsqLocale.getUserAsqLocale()));

            Asset asset = new Asset(storedQuotation, vmsClawComponent, groupModel.getId());
            asset.setSubsystemId(clawSubsystemId);
            asset.setAssetOrdnum(0);

            // Appended before the subsystem model is built so the model includes this asset.
            assetList.add(asset);

            SubsystemService subsystemService = new SubsystemService();
            vmsClawSubsystem = new SubsystemModel(groupModel, subsystemService.getSubsystem(clawSubsystemId), assetList,
                    true);
            vmsClawAssetModel = vmsClawSubsystem.getAssets().get(0);

        } catch (ServiceException ex) {
            // The failure is only logged; the VMS claw fields then stay unset.
            log.error("Failed to create fake claw and component for calculations", ex);
        }
    }

    /**
     * Calculate liner score and apply explicit sort order.
     */
    private void calculateLinerGuideScoreAndRank() {
        CalculateLinerGuideScoreAndRankTask task = new CalculateLinerGuideScoreAndRankTask(
                "calculateLinerGuideScoreAndRank", resourceBundle) {
            @Override
            protected void handleSuccess() {
                // The sort order is copied, cleared and restored after a refresh so the table
                // re-sorts by the new ranks instead of keeping the old row order.
                List<TableColumn<LinerModel, ?>> sortOrder = new ArrayList<>(linerTable.getSortOrder());
                PlatformHelper.run(() -> {
                    linerTable.getSortOrder().clear();
                    linerTable.refresh();
                    linerTable.getSortOrder().setAll(sortOrder);
                }, true);
            }
        };

        ObservableList<LinerGuideParameter> selectedItems = multiChoiceCustomerPreference.getSelectionModel()
                .getSelectedItems();
        // The task receives copies of the selection and of the visible liners, so later UI changes
        // do not alter a queued task's input.
        task.setLinerPreferences(FXCollections.observableArrayList(selectedItems));
        task.setHerdMatrix(linerGuideController.getHerdMatrix());
        task.setLinerModels(FXCollections.observableArrayList(filteredLinerData));

        // Scoring runs on a single background thread, so rapid changes queue their tasks one after
        // another. The task gets copies of the filtered liner list and the selection.
        SCORE_EXECUTOR.execute(task);
    }

    /**
     * Returns the shared liner option compatibility helper, initializing it with the loaded option ids on first use.
     * 
     * @return the compatibility helper
     */
    private LinerOptionCompatibilityHelper obtainLinerOptionCompatibilityHelper() {
        // The helper is a shared instance initialized only once, so the ids it gets on the first
        // call are kept for later calls; it is first obtained after the option list has loaded.
        LinerOptionCompatibilityHelper result = LinerOptionCompatibilityHelper.getInstance();
        if (!result.isInitialized()) {
            // Stored the IDs of the parameters
            Long extraDurableId = null;
            Long extraLongLifeId = null;
            Long lowSlipId = null;
            Long completeShutOffId = null;
            Long fastMilkingId = null;
            Long extraGentleId = null;
            // Each loaded option is matched against the known parameter ids; unmatched ids are
            // logged, and any known option that is not loaded stays null.
            for (LinerGuideParameter item : linerGuideOptionList) {
                Long id = item.getId();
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

            result.initialize(extraDurableId, extraLongLifeId, lowSlipId, completeShutOffId, fastMilkingId,
                    extraGentleId);
        }

        return result;
    }

    /**
     * Collects the liner options that are incompatible with the currently selected ones.
     * 
     * @return the options to disable
     */
    private ObservableList<LinerGuideParameter> calculateDisabledItems() {
        // Returns a new list with every option that conflicts with at least one selected option.
        // For example, selecting A (conflicts with B) and C (conflicts with D) disables B and D.
        ObservableList<LinerGuideParameter> allItems = multiChoiceCustomerPreference.getItems();
        ObservableList<LinerGuideParameter> selectedItems = multiChoiceCustomerPreference.getSelectionModel()
                .getSelectedItems();

        LinerOptionCompatibilityHelper compatibilityHelper = obtainLinerOptionCompatibilityHelper();
        ObservableList<LinerGuideParameter> disabledItems = FXCollections.observableArrayList();
        Set<Long> allIncompatible = new HashSet<>();
        for (LinerGuideParameter selectedItem : selectedItems) {
            Set<Long> incompatible = compatibilityHelper.getIncompatible(selectedItem.getId());
            allIncompatible.addAll(incompatible);
        }

        disabledItems
                .setAll(allItems.stream().filter(i -> allIncompatible.contains(i.getId())).collect(Collectors.toList()));
        return disabledItems;
    }

    @Override
    public void setPersisted(boolean isPersisted) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void persist() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
