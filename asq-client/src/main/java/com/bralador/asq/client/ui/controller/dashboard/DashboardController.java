package com.bralador.asq.client.ui.controller.dashboard;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.dashboard.DashboardCalculator;
import com.bralador.asq.client.model.dashboard.DashboardQuotationData;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.DashboardService;
import com.bralador.asq.client.transfer.DashboardData;
import com.bralador.asq.client.transfer.DashboardExporter;
import com.bralador.asq.client.transfer.ExportTypeEnum;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqLabelControl;
import com.bralador.asq.client.ui.component.AsqTableView;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.controller.main.MainSceneController;
import com.bralador.asq.client.ui.controller.main.MainStatusPane;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.FileHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.web.service.DashboardSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadDashboardDealersTask;
import com.bralador.asq.database.concurrency.LoadDashboardQuotationsTask;
import com.bralador.asq.database.entities.DashboardCustomer;
import com.bralador.asq.database.entities.DashboardDealer;
import com.bralador.asq.database.entities.DashboardDealerGroup;
import com.bralador.asq.database.entities.DashboardQuotation;
import com.bralador.asq.database.entities.District;
import com.bralador.asq.database.entities.Region;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.utils.StringUtils;

import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.application.Platform;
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
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DashboardController extends AbstractController implements WeakContainer {
    
    @Generated
    private static final Logger log = LoggerFactory.getLogger(DashboardController.class);
    private static final double LARGE_WIDTH = 1260;
    private static final double PROGRESS_BAR_HEIGHT = 16;
    private static final double FONT_SIZE = 14;

    private final ObservableList<DashboardDealer> dashboardDealers = FXCollections.observableArrayList();
    private final ObservableList<DashboardQuotation> dashboardQuotations = FXCollections.observableArrayList();
    private final FilteredList<DashboardQuotation> filteredDashboardQuotations = new FilteredList<>(dashboardQuotations, q -> true);
    private final Map<DashboardModeEnum, double[]> dividerPositionMap = new HashMap<>();
    private final SimpleBooleanProperty dashboardSelectionChanged = new SimpleBooleanProperty(false);
    private ObservableList<DashboardDealer> selectedDashboardDealers = FXCollections.observableArrayList();
    private ObservableList<DashboardQuotation> selectedDashboardQuotations = FXCollections.observableArrayList();
    private DashboardSyncService dashboardSyncService;
    private ApplicationService applicationService;
    private DashboardService dashboardService;
    private User activeUser;
    @FXML
    private Button refreshButton;
    @FXML
    private SplitMenuButton exportButton;
    private MenuItem exportToPdfMenuItem;
    private MenuItem exportToExcelMenuItem;
    @FXML
    private AsqTextFieldControl customerName;
    @FXML
    private Button searchButton;
    private WeakAdapter weak;
    @FXML
    private AnchorPane dealerAnchorPane;
    @FXML
    private SplitPane splitPane;
    @FXML
    private GridPane gpDataSelection;
    @FXML
    private AsqComboBoxControl<Region> cbRegion;
    @FXML
    private AsqComboBoxControl<District> cbDistrict;
    @FXML
    private AsqComboBoxControl<DashboardDealerGroup> cbDealerGroup;
    @FXML
    private AsqTableView<DashboardDealer> dealerTable;
    @FXML
    private TableColumn<DashboardDealer, DashboardDealerWrapper> dealerColumn;
    @FXML
    private TableColumn<DashboardDealer, Integer> customerCountColumn;
    @FXML
    private TableColumn<DashboardDealer, Integer> quotationCountColumn;
    @FXML
    private TableColumn<DashboardDealer, Integer> contractCountColumn;
    @FXML
    private AsqTableView<DashboardQuotation> quotationTable;
    @FXML
    private TableColumn<DashboardQuotation, DashboardCustomer> customerColumn;
    @FXML
    private TableColumn<DashboardQuotation, String> quotationColumn;
    @FXML
    private AsqLabelControl lblTotalNumberOfCustomers;
    @FXML
    private AsqLabelControl lblTotalNumberOfContracts;
    @FXML
    private AsqLabelControl lblNumberOfCows;
    @FXML
    private AsqLabelControl lblNumberOfMilkingPoints;
    @FXML
    private AsqLabelControl lblNumberOfPerformedServices;
    @FXML
    private AsqLabelControl lblNumberOfRemainingServices;
    @FXML
    private AsqLabelControl lblTotalNumberOfServices;
    @FXML
    private AsqLabelControl lblTotalNumberOfVmsMilkingSystems;
    @FXML
    private AsqLabelControl lblTotalNumberOfParlorMilkingSystems;
    @FXML
    private AsqLabelControl lblTotalNumberOfRotaryMilkingSystems;
    @FXML
    private AsqLabelControl lblTotalNumberOfStanchionRtsMilkingSystems;
    @FXML
    private AsqLabelControl lblTotalNumberOfFeedingSystems;
    @FXML
    private AsqLabelControl lblTotalNumberOfCoolingSystems;
    @FXML
    private AsqLabelControl lblLabourCostPerCustomer;
    @FXML
    private AsqLabelControl lblTotalLabourCost;
    @FXML
    private AsqLabelControl lblTotalContractValue;
    @FXML
    private MainStatusPane statusPaneBackgroundSync;
    @FXML
    private StackPane menuButtonPane;
    private DashboardModeEnum dashboardMode = DashboardModeEnum.ADMIN_MODE;

    //indicates if the table selection is changed automatically or by user interaction (programmatically == true /  manually == false)
    private boolean setProgrammatically = false;

    private static final int SPLIT_INDEX_0 = 0;
    private static final int SPLIT_INDEX_1 = 1;
    private static final int SPLIT_INDEX_2 = 2;

    private boolean disabledDashboardView;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        this.dashboardSyncService = ApplicationContext.getBean(DashboardSyncService.class);
        this.applicationService = ApplicationContext.getBean(ApplicationService.class);
        this.dashboardService = ApplicationContext.getBean(DashboardService.class);
        this.activeUser = UserSession.getInstance().getActiveUser();
        this.weak = new WeakAdapter();

        exportToPdfMenuItem = new MenuItem();
        exportToPdfMenuItem.setText(rb.getString("dashboardTab.button.exportToPdf"));
        exportToPdfMenuItem.setMnemonicParsing(false);
        exportToPdfMenuItem.setOnAction(event -> exportAction(event, ExportTypeEnum.PDF));
        exportButton.getItems().add(exportToPdfMenuItem);

        exportToExcelMenuItem = new MenuItem();
        exportToExcelMenuItem.setText(rb.getString("dashboardTab.button.exportToExcel"));
        exportToExcelMenuItem.setMnemonicParsing(false);
        exportToExcelMenuItem.setOnAction(event -> exportAction(event, ExportTypeEnum.EXCEL));
        exportButton.getItems().add(exportToExcelMenuItem);

        exportButton.setOnAction(event -> exportAction(event, ExportTypeEnum.PDF));

        initializeSplitPaneDividerPositions();

        if (activeUser.isDashboardAdministrator()) {
            disableSelections();
            ObservableList<DashboardDealerGroup> data = FXCollections.observableArrayList();
            data.addAll(dashboardService.getDashboardDealerGroups());

            if (data.isEmpty()) {
                changeDashboardMode(DashboardModeEnum.LOCAL_MODE);
            } else {
                cbDealerGroup.setItems(data);
                cbDealerGroup.setSelectedItem(data.get(0));

                weak.addChangeListener(cbDealerGroup.selectedItemProperty(), (ObservableValue<? extends DashboardDealerGroup> observable, DashboardDealerGroup oldValue, DashboardDealerGroup newValue) -> {
                    if (! setProgrammatically) {
                        reloadDealerData();
                    }
                });

                if (cbRegion.isVisible()) {
                    weak.addChangeListener(cbRegion.selectedItemProperty(), (ObservableValue<? extends Region> observable, Region oldValue, Region newValue) -> {
                        if (! setProgrammatically) {
                            reloadRegionData();
                        }
                    });
                }

                if (cbDistrict.isVisible()) {
                    weak.addChangeListener(cbDistrict.selectedItemProperty(), (ObservableValue<? extends District> observable, District oldValue, District newValue) -> {
                        if (! setProgrammatically) {
                            reloadDistrictData();
                        }
                    });
                }

                changeDashboardMode(DashboardModeEnum.ADMIN_MODE);
            }
        } else {
            changeDashboardMode(DashboardModeEnum.LOCAL_MODE);
        }

        // define the values of the table cells
        dealerColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(new DashboardDealerWrapper(cellData.getValue(), rb)));
        customerCountColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getCustomerCount()));
        quotationCountColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getQuotationCount()));
        contractCountColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getContractCount()));

        customerColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getCustomer()));
        quotationColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getQuotationName()));

        Label placeholderLabel = new Label(rb.getString("DashboardController.table.dealers.noData"));
        dealerTable.setPlaceholder(new StackPane(placeholderLabel));

        SortedList<DashboardDealer> sortedDashboardDealers = new SortedList<>(dashboardDealers);
        sortedDashboardDealers.comparatorProperty().bind(dealerTable.comparatorProperty());
        dealerTable.setItems(sortedDashboardDealers);

        dealerTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        dealerTable.getSortOrder().add(dealerColumn);
        selectedDashboardDealers = dealerTable.getSelectionModel().getSelectedItems();

        placeholderLabel = new Label(rb.getString("DashboardController.table.quotations.noData"));
        quotationTable.setPlaceholder(new StackPane(placeholderLabel));

        weak.addListChangeListener(dealerTable.getSelectionModel().getSelectedItems(), c -> {
            log.debug("dealerTable selectedItems size: {}", c.getList().size());
            loadDashboardQuotationsFromDatabase((List<DashboardDealer>) c.getList());
            // signal data change
            dashboardSelectionChanged.setValue(true);
        });


        SortedList<DashboardQuotation> sortedDashboardQuotations = new SortedList<>(filteredDashboardQuotations);
        sortedDashboardQuotations.comparatorProperty().bind(quotationTable.comparatorProperty());
        quotationTable.setItems(sortedDashboardQuotations);

        quotationTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        quotationTable.getSortOrder().add(customerColumn);
        selectedDashboardQuotations = quotationTable.getSelectionModel().getSelectedItems();

        weak.addChangeListener(quotationTable.widthProperty(), (ObservableValue<? extends Double> observable, Double oldValue, Double newValue) -> {
            double almostHalfWidth = newValue * 0.45;
            customerColumn.setPrefWidth(almostHalfWidth);
            quotationColumn.setPrefWidth(almostHalfWidth);
        });

        weak.addListChangeListener(quotationTable.getSelectionModel().getSelectedItems(), c -> {
            log.debug("quotationTable selectedItems size: {}", c.getList().size());
            // signal data change
            dashboardSelectionChanged.setValue(true);
        });

        weak.addChangeListener(customerName.textFieldFocusedProperty(), (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if (newValue) {
                searchButton.setDefaultButton(true);
            }
        });

        refreshButton.setTooltip(new Tooltip());
        updateRefreshButtonTooltip();

        weak.addChangeListener(dashboardSelectionChanged, (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if (! Objects.equals(oldValue, newValue) && newValue) {
                refreshQuotationData();
                dashboardSelectionChanged.setValue(false);
            }
        });
        MainSceneController mainSceneController = applicationService.getMainSceneController();
        weak.addChangeListener(mainSceneController.syncCheckDashboardUpdateProperty(), ((observable, oldValue, newValue) -> {
            disabledDashboardView = newValue;
            Platform.runLater(this::refreshVisiblePane);
        }));
        disabledDashboardView = mainSceneController.isSyncCheckDashboardUpdateProperty();

        statusPaneBackgroundSync.showLargeGlobalProgressBar("SynchronizeBackgroundProgressWindow.syncDashboardUpdate.title", PROGRESS_BAR_HEIGHT, FONT_SIZE, LARGE_WIDTH);

        refreshVisiblePane();
    }

    private void updateRefreshButtonTooltip() {
        final String localDataExportTimestamp = ExtendedStringUtils.convertDateTime(UserSession.getInstance().getLocalDataExportTimestamp());
        final String lastDashboardSyncTimestamp = ExtendedStringUtils.convertDateTime(UserSession.getInstance().getLastDashboardSyncTimestamp());
        final String tooltipText = resourceBundle.getString("DashboardController.button.tooltip.refresh");
        refreshButton.getTooltip().setText(MessageFormat.format(tooltipText, localDataExportTimestamp, lastDashboardSyncTimestamp));
    }

    private void loadDashboardDealersFromDatabase() {
        log.debug("loadDashboardDealersFromDatabase()");
        final LoadDashboardDealersTask dashboardDealersTask = new LoadDashboardDealersTask();
        if (DashboardModeEnum.LOCAL_MODE == dashboardMode) {
            dashboardDealersTask.setDealerUsername(UserSession.getInstance().getActiveUser().getUsername());
        } else if (cbDealerGroup.getSelectedItem() == null) {
            return;
        } else {
            dashboardDealersTask.setDealerGroup(cbDealerGroup.getSelectedItem());
        }
        EventHandler<WorkerStateEvent> successEventHandler = event -> {
            final List<DashboardDealer> resultList = dashboardDealersTask.getValue();
            log.debug("{} dashboard dealer(s) found", resultList.size());
            PlatformHelper.run(() -> {
                refreshButton.setDisable(! UserSession.getInstance().isOnline());
                applicationService.hideStatusMessage();
                changeCursor(Cursor.DEFAULT);
                dashboardDealers.setAll(resultList);

                switch (dashboardMode) {
                    case LOCAL_MODE:
                        dealerTable.getSelectionModel().selectAll();
                        break;
                    case ADMIN_MODE:
                        updateTableHeight(dealerTable, (dashboardDealers.size() * 58.0 + 26.0));
                        break;
                    default:
                        throw new AssertionError("Unsupported mode: " + dashboardMode.name());
                }

                refreshQuotationData();
            });
        };
        DatabaseExecutor.getInstance().submitDbTask(dashboardDealersTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    private void loadDashboardQuotationsFromDatabase(final List<DashboardDealer> selectedDashboardDealers) {
        log.debug("loadDashboardQuotationsFromDatabase");
        final LoadDashboardQuotationsTask dashboardQuotationsTask = new LoadDashboardQuotationsTask();
        dashboardQuotationsTask.setDashboardDealers(selectedDashboardDealers);
        EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                final List<DashboardQuotation> resultList = dashboardQuotationsTask.getValue();
                log.debug("{} dashboard quotation(s) found", resultList.size());
                PlatformHelper.run(() -> {
                    dashboardQuotations.setAll(resultList);
                    updateTableHeight(quotationTable, (dashboardQuotations.size() * 58.0 + 26.0));
                });
            }
        };

        DatabaseExecutor.getInstance().submitDbTask(dashboardQuotationsTask, successEventHandler);

        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    private void updateTableHeight(AsqTableView<?> table, double newHeight) {
        log.debug("updateTableHeight = {}", newHeight);

        table.setMinHeight(newHeight);
        table.setMaxHeight(newHeight);
        table.setPrefHeight(newHeight);
        table.getSelectionModel().clearSelection();
    }

    /**
     * Executes calculation of quotation data and returns result
     *
     * @return dashboard quotation data containing all calculation results
     */
    private DashboardQuotationData calculateQuotationData() {
        log.debug("calculateQuotationData. {} dashboardDealers, {} selectedDashboardDealers, {} selectedDashboardQuotations", dashboardDealers.size(), selectedDashboardDealers.size(), selectedDashboardQuotations.size());
        DashboardQuotationData dashboardQuotationData = null;

        try {
            DashboardCalculator calculator = new DashboardCalculator(dashboardDealers, selectedDashboardDealers, selectedDashboardQuotations);
            dashboardQuotationData = calculator.calculateSummarizedData();
        } catch (Exception e) {
            log.error("Error while calculating quotation data", e);
        }

        return dashboardQuotationData == null ? new DashboardQuotationData() : dashboardQuotationData;
    }

    private void refreshVisiblePane() {
        statusPaneBackgroundSync.setVisible(disabledDashboardView);
        menuButtonPane.setVisible(! disabledDashboardView);
        splitPane.setVisible(! disabledDashboardView);
        if (!disabledDashboardView) {
            PlatformHelper.run(() -> loadDashboardData("dashboardController.error.loadDashboardData"));
        }
    }
    
    private void refreshQuotationData() {
        final DashboardQuotationData quotationData = calculateQuotationData();

        lblTotalNumberOfCustomers.setValue(quotationData.getTotalNumberOfCustomers());
        lblNumberOfCows.setValue(quotationData.getNumberOfCows());
        lblNumberOfMilkingPoints.setValue(quotationData.getNumberOfMilkingPoints());
        lblNumberOfPerformedServices.setValue(quotationData.getNumberOfPerformedServices());
        lblNumberOfRemainingServices.setValue(quotationData.getNumberOfRemainingServices());
        lblTotalNumberOfServices.setValue(quotationData.getTotalNumberOfServices());
        lblTotalNumberOfVmsMilkingSystems.setValue(quotationData.getTotalNumberOfVmsMilkingSystems());
        lblTotalNumberOfParlorMilkingSystems.setValue(quotationData.getTotalNumberOfParlorMilkingSystems());
        lblTotalNumberOfRotaryMilkingSystems.setValue(quotationData.getTotalNumberOfRotaryMilkingSystems());
        lblTotalNumberOfStanchionRtsMilkingSystems.setValue(quotationData.getTotalNumberOfStanchionRtsMilkingSystems());
        lblTotalNumberOfFeedingSystems.setValue(quotationData.getTotalNumberOfFeedingSystems());
        lblTotalNumberOfCoolingSystems.setValue(quotationData.getTotalNumberOfCoolingSystems());
        lblLabourCostPerCustomer.setValue(quotationData.getLabourCostPerCustomer());
        lblTotalLabourCost.setValue(quotationData.getTotalLabourCost());
        lblTotalContractValue.setValue(quotationData.getTotalContractValue());
        lblTotalNumberOfContracts.setValue(quotationData.getTotalNumberOfContracts());
    }

    @Override
    public void disposeReferences() {
        this.weak.dispose();
    }

    @FXML
    protected void refreshAction(ActionEvent event) {
        loadDashboardData("DashboardController.error.refreshDashboardData");
    }
    
    private void loadDashboardData(String resourceBundleKey) {
        changeCursor(Cursor.WAIT);
        refreshButton.setDisable(true);

        AsqCommonTask<Void> dashboardRefreshTask = new AsqCommonTask<Void>("saving customer", resourceBundle.getString(resourceBundleKey), resourceBundle.getString(resourceBundleKey)) {
            @Override
            protected Void call() throws Exception {

                try {

                    PlatformHelper.run(() -> {
                        applicationService.getGlobalProgressBar().progressProperty().unbind();
                        applicationService.getGlobalProgressBar().progressProperty().setValue(ProgressBar.INDETERMINATE_PROGRESS);
                        applicationService.showGlobalProgressBar();
                    });

                    if (UserSession.getInstance().isOnline()) {
                        final ExecutionResult result = new ExecutionResult();
                        dashboardSyncService.getDashboardData(result);
                    }
                    PlatformHelper.run(() -> updateRefreshButtonTooltip());
                } catch (ServiceException exception) {
                    log.debug("Failed to fetch dashboard data from Central Application.", exception);
                }

                PlatformHelper.run(DashboardController.this::reloadDealerData);
                PlatformHelper.run(applicationService::hideGlobalProgressBar);

                return null;
            }
        };

        final Thread dashboardRefreshThread = new Thread(dashboardRefreshTask);
        dashboardRefreshThread.start();
    }

    private void disableSelections() {
        cbRegion.setItems(FXCollections.observableArrayList());
        cbRegion.setSelectedItem(null);
        cbRegion.setVisible(false);
        cbDistrict.setItems(FXCollections.observableArrayList());
        cbDistrict.setSelectedItem(null);
        cbDistrict.setVisible(false);
        cbDealerGroup.setVisible(false);
    }

    private void reloadRegionData() {
        setProgrammatically = true;
        Region selectedRegion = cbRegion.getSelectedItem();

        ObservableList<District> districts = FXCollections.observableArrayList();
        if (selectedRegion != null) {
            districts.addAll(dashboardService.getDashboardDistricts(selectedRegion.getId(), activeUser.getDistrictList()));
        }
        cbDistrict.setItems(districts);

        if (! districts.isEmpty()) {
            cbDistrict.setSelectedItem(districts.get(0));
        } else {
            cbDistrict.setSelectedItem(null);
        }

        reloadDistrictData();
    }

    private void reloadDistrictData() {
        setProgrammatically = true;
        District selectedDistrict = cbDistrict.getSelectedItem();

        ObservableList<DashboardDealerGroup> data = FXCollections.observableArrayList();
        if (selectedDistrict != null) {
            data.addAll(dashboardService.getDashboardDealerGroups(selectedDistrict.getId()));
        } else if ((cbRegion.getSelectedItem() == null && activeUser.isGlobalAdministrator()) || activeUser.isCountryAdministrator()) {
            // this can only happen at global administrator & country administrator level
            data.addAll(dashboardService.getDashboardDealerGroups());
        }
        cbDealerGroup.setItems(data);
        if (! data.isEmpty()) {
            cbDealerGroup.setSelectedItem(data.get(0));
        } else {
            cbDealerGroup.setSelectedItem(null);
        }

        reloadDealerData();
    }

    private void reloadDealerData() {
        // first reset dealer table
        dealerTable.getSelectionModel().clearSelection();
        dashboardDealers.clear();

        setProgrammatically = false;

        PlatformHelper.run(DashboardController.this::loadDashboardDealersFromDatabase);
    }

    /**
     * Initializes the divider positions.
     */
    private void initializeSplitPaneDividerPositions() {
        final String dashboardSplitPos = UserSession.getInstance().getDashboardTabSplitPos();
        final String[] splittedString = dashboardSplitPos.split(";");

        double[] positions = {Double.parseDouble(splittedString[SPLIT_INDEX_0])};
        dividerPositionMap.put(DashboardModeEnum.LOCAL_MODE, positions);

        positions = new double[]{
                Double.parseDouble(splittedString[SPLIT_INDEX_1]),
                Double.parseDouble(splittedString[SPLIT_INDEX_2])};
        dividerPositionMap.put(DashboardModeEnum.ADMIN_MODE, positions);
        splitPane.setDividerPositions(dividerPositionMap.get(dashboardMode));
    }

    /**
     * Returns the divider positions of split pane collected for both modes of the dashboard.
     *
     * @return divider positions
     */
    public String getDividerPositions() {
        StringBuilder sb = new StringBuilder();

        switch (dashboardMode) {
            case LOCAL_MODE:
                final double[] lPaneDividerPositions = splitPane.getDividerPositions();
                sb.append(lPaneDividerPositions[SPLIT_INDEX_0]);
                final double[] lMapDividerPositions = dividerPositionMap.get(DashboardModeEnum.ADMIN_MODE);
                for (double dividerPosition : lMapDividerPositions) {
                    sb.append(';').append(dividerPosition);
                }
                break;
            case ADMIN_MODE:
                final double[] aMapDividerPositions = dividerPositionMap.get(DashboardModeEnum.LOCAL_MODE);
                sb.append(aMapDividerPositions[SPLIT_INDEX_0]);
                final double[] aPaneDividerPositions = splitPane.getDividerPositions();
                for (double dividerPosition : aPaneDividerPositions) {
                    sb.append(';').append(dividerPosition);
                }
                break;
            default:
                throw new AssertionError("Unsupported mode: " + dashboardMode.name());
        }

        return sb.toString();
    }

    /**
     * Changes the dashboard mode and displays the appropriate GUI components.
     *
     * @param newMode mode to switch to
     */
    private void changeDashboardMode(DashboardModeEnum newMode) {
        if (dashboardMode != newMode) {

            dividerPositionMap.put(dashboardMode, splitPane.getDividerPositions());

            switch (newMode) {
                case LOCAL_MODE:
                    splitPane.getItems().remove(dealerAnchorPane);
                    gpDataSelection.setVisible(false);
                    contractCountColumn.setVisible(false);
                    break;
                case ADMIN_MODE:
                    splitPane.getItems().add(SPLIT_INDEX_0, dealerAnchorPane);
                    gpDataSelection.setVisible(true);
                    contractCountColumn.setVisible(true);
                    break;
                default:
                    throw new AssertionError("Unsupported mode: " + dashboardMode.name());
            }

            splitPane.setDividerPositions(dividerPositionMap.get(newMode));

            dashboardMode = newMode;

            reloadDealerData();
        }
    }

    protected void exportAction(ActionEvent event, final ExportTypeEnum exportType) {
        File file = getExportFile(exportType);
        if (FileHelper.fileChosen(file)) {

            applicationService.showGlobalProgressBar("DashboardController.progress.exporting");
            changeCursor(Cursor.WAIT);
            applicationService.updateDefaultFolder(file.getParent());

            AsqCommonTask<Void> task = new AsqCommonTask<Void>("export" + exportType, resourceBundle.getString("DashboardController.error.export"), resourceBundle.getString("DashboardController.error.export")) {
                @Override
                protected Void call() throws Exception {

                    DashboardQuotationData quotationData = calculateQuotationData();

                    DashboardData dashboardData = new DashboardData(dealerTable.getSelectionModel().getSelectedItems(), quotationTable.getSelectionModel().getSelectedItems(), quotationData);

                    DashboardExporter exporter = new DashboardExporter(exportType, file, DashboardModeEnum.ADMIN_MODE == dashboardMode, dashboardData);

                    final boolean resultSave = exporter.export();

                    PlatformHelper.run(() -> {
                        applicationService.hideGlobalProgressBar();
                        changeCursor(Cursor.DEFAULT);
                        if (resultSave) {
                            applicationService.showInfoDialog(resourceBundle.getString("DashboardController.message.exportFinished"));
                        } else {
                            applicationService.showErrorDialog(resourceBundle.getString("DashboardController.error.export"));
                        }
                    });

                    return null;
                }

                @Override
                protected void finalizeTask() {
                    applicationService.hideGlobalProgressBar();
                    changeCursor(Cursor.DEFAULT);
                }
            };

            final Thread thread = new Thread(task);
            thread.start();
        }
    }

    /**
     * Returns the file that is to be exported (File chooser is opened).
     *
     * @param exportType type of the export
     * @return selected export file
     */
    private File getExportFile(ExportTypeEnum exportType) {
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter;
        final String defaultFolder = applicationService.getDefaultFolder();

        switch (exportType) {
            case PDF:
                extFilter = new FileChooser.ExtensionFilter(resourceBundle.getString("DashboardController.fileChooser.fileTypePdf"), "*.pdf");
                fileChooser.setInitialDirectory(new File(defaultFolder));
                fileChooser.getExtensionFilters().add(extFilter);
                fileChooser.setInitialFileName("dashboard.pdf");
                break;
            case EXCEL:
                extFilter = new FileChooser.ExtensionFilter(resourceBundle.getString("DashboardController.fileChooser.fileTypeXlsx"), "*.xlsx");
                fileChooser.setInitialDirectory(new File(defaultFolder));
                fileChooser.getExtensionFilters().add(extFilter);
                fileChooser.setInitialFileName("dashboard.xlsx");
                break;
            default:
                throw new AssertionError("Unsupported export type: " + exportType.name());
        }

        return fileChooser.showSaveDialog(getStage());
    }


    private void changeCursor(Cursor cursor) {
        if (getStage() != null) {
            getStage().getScene().setCursor(cursor);
        }
    }
    
    /**
     * Triggers the search of a {@link DashboardQuotation} by Customer
     */
    @FXML
    protected void searchAction(ActionEvent event) {
        refilterData();
    }

    private void setDashboardQuotationTableHeight(double newHeight) {
        log.debug("setDashboardQuotationTableHeight = {}", newHeight);
        this.quotationTable.setMinHeight(newHeight);
        this.quotationTable.setMaxHeight(newHeight);
        this.quotationTable.setPrefHeight(newHeight);
    }


    public void refilterData() {
        filteredDashboardQuotations.setPredicate(quotation -> {
            String customerNameFilter = this.customerName.getText();
            AsqLocale activeLocale = UserSession.getInstance().getActiveLocale();
            return StringUtils.isEmpty(customerNameFilter) || (quotation.getCustomer() != null && quotation.getCustomer().getCustomerName().toLowerCase(activeLocale.toLocale()).contains(customerNameFilter.toLowerCase(activeLocale.toLocale())));
        });
        quotationTable.refreshCells();
        this.setDashboardQuotationTableHeight((filteredDashboardQuotations.size() * 58.0 + 26.0));
    }

    private enum DashboardModeEnum {
        LOCAL_MODE, ADMIN_MODE
    }

}
