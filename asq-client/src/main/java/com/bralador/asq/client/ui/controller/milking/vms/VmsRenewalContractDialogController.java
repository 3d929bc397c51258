/*
 * Drives a two-step renewal dialog: the user first picks VMS instances from a multi-select table,
 * then picks one renewal term, and the choice is handed to the parent MilkingSystemPane.
 * initialize sets up bindings, contract-type choices and selection listeners. beforeShow loads the
 * instances and the country's renewal block from the owning dialog stage, and afterShow preselects
 * every instance and configures the term tables. Next fills the term tables and swaps the button
 * set, Back swaps it back, and the renewal action turns the selected display text into a month
 * count before closing the stage. Which term table applies depends on whether any selected
 * instance has a premium contract, and the listeners keep a selection in only one term table at a
 * time.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.VmsSupportContractTypeService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.table.TableColumnResizer;
import com.bralador.asq.client.ui.component.table.cell.VmsInstanceCheckboxSelectionCell;
import com.bralador.asq.client.ui.controller.milking.MilkingSystemPane;
import com.bralador.asq.client.ui.dialog.VmsRenewalContractDialog;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.VmsSupportContractType;
import com.bralador.asq.utils.TemporalUtils;

import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Skin;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class VmsRenewalContractDialogController extends AbstractController {

    /**
     * Resource key for the warning shown on rows whose instance fails Utils.isExistVmsInstance.
     */
    public static final String VMS_INSTANCE_DOES_NOT_HAVE_INIT_CONTRACT_DATES =
            "vmsRenewalContractDialogController.imgView.message.vmsInstanceDoesNotInitContractDate";

    /**
     * Relative column weights handed to TableColumnResizer: the instance table uses 1, 3 and 6,
     * and each term table uses 1 and 9, so both sets sum to 10.
     */
    private static final double CHECKBOX_COLUMN_WIDTH_WEIGHT = 1.0D;
    private static final double VMS_MODEL_NAME_COLUMN_WIDTH_WEIGHT = 3.0D;
    private static final double VMS_INSTANCE_NAME_COLUMN_WIDTH_WEIGHT = 6.0D;
    private static final double VMS_RENEWAL_CONTRACT_TERM_COLUMN_WIDTH_WEIGHT = 9.0D;

    /**
     * Backing list of the instance table. It is filled in beforeShow from the dialog stage, and
     * isCheckboxColumnAllSelected compares its size with the selection size.
     */
    private final ObservableList<VmsInstanceModel> observableVmsInstanceModels = FXCollections.observableArrayList();
    /**
     * Items of the contract-type combo, built in initialize from the service list narrowed to the
     * Standard and Plus ids.
     */
    private final ObservableList<VmsSupportContractType> vmsSupportContractTypes = FXCollections.observableArrayList();

    @FXML
    private StackPane vmsInstanceTablePane;

    @FXML
    private TableView<VmsInstanceModel> vmsInstanceTable;

    @FXML
    private TableColumn<VmsInstanceModel, Boolean> checkboxColumn;

    @FXML
    private TableColumn<VmsInstanceModel, String> vmsModelNameColumn;

    @FXML
    private TableColumn<VmsInstanceModel, String> vmsInstanceNameColumn;

    @FXML
    private StackPane vmsRenewalContractTermPane;

    @FXML
    private StackPane vmsRenewalContractTermPlusPane;

    @FXML
    private Text vmsContractDowngradeText;

    /**
     * Shown instead of the Plus term table when the user's country blocks renewals; see
     * beforeShow.
     */
    @FXML
    private StackPane vmsRenewalDisabled;

    /**
     * Bound to contractDowngradeVisible together with the downgrade term table, so both appear and
     * disappear together.
     */
    @FXML
    private StackPane vmsRenewIsaiContractType;

    @FXML
    private TableView<String> vmsRenewalTermTable;

    @FXML
    private TableColumn<String, Boolean> checkboxRenewalTermColumn;

    @FXML
    private TableColumn<String, String> vmsRenewalTermNameColumn;

    @FXML
    private TableView<String> vmsRenewalTermPlusTable;

    @FXML
    private TableColumn<String, Boolean> checkboxRenewalTermPlusColumn;

    @FXML
    private TableColumn<String, String> vmsRenewalTermNamePlusColumn;

    @FXML
    private AsqComboBoxControl<VmsSupportContractType> comboVmsSupportContractType;

    @FXML
    private TableView<String> vmsRenewalTermDownTable;

    @FXML
    private TableColumn<String, Boolean> checkboxRenewalTermDownColumn;

    @FXML
    private TableColumn<String, String> vmsRenewalTermNameDownColumn;

    @FXML
    private HBox buttonPane;

    @FXML
    private Button btnNext;

    @FXML
    private Button btnSelectAll;

    @FXML
    private Button btnBack;

    @FXML
    private Button btnVmsRenewal;

    private ApplicationService applicationService;

    private MilkingSystemPane parentPane;

    /**
     * Plus contract type found in initialize and preselected in the combo. It stays null if no
     * service entry matches that id.
     */
    private VmsSupportContractType defaultVmsSupportContractType;

    /**
     * Flags behind the button disable bindings: somethingSelected gates Next, and Renew stays
     * disabled until at least one of the three term flags is true.
     */
    private BooleanProperty somethingSelected;
    private BooleanProperty somethingRenewalTermSelected;
    private BooleanProperty somethingRenewalTermPlusSelected;
    private BooleanProperty somethingRenewalTermDownSelected;
    /**
     * True while the downgrade section is expanded. It controls that section's visibility and
     * makes the renewal action read the downgrade table and combo instead of the Plus table.
     */
    private BooleanProperty contractDowngradeVisible;

    private WeakAdapter weak;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        applicationService = ApplicationContext.getBean(ApplicationService.class);

        somethingSelected = new SimpleBooleanProperty(this, "somethingSelected", false);
        somethingRenewalTermSelected = new SimpleBooleanProperty(this, "somethingRenewalTermSelected", false);
        somethingRenewalTermPlusSelected = new SimpleBooleanProperty(this, "somethingRenewalTermPlusSelected", false);
        somethingRenewalTermDownSelected = new SimpleBooleanProperty(this, "somethingRenewalTermDownSelected", false);
        contractDowngradeVisible = new SimpleBooleanProperty(this, "contractDowngradeVisible", false);

        btnNext.disableProperty().bind(somethingSelected.not());
        // Renew is enabled when at least one term table has a selection; the listeners below keep
        // that to a single table.
        btnVmsRenewal.disableProperty().bind(somethingRenewalTermSelected.not()
                                                .and(somethingRenewalTermPlusSelected.not())
                                                .and(somethingRenewalTermDownSelected.not()));
        vmsRenewIsaiContractType.visibleProperty().bind(contractDowngradeVisible);
        vmsRenewalTermDownTable.visibleProperty().bind(contractDowngradeVisible);

        VmsSupportContractTypeService vmsSupportContractTypeService =
                ApplicationContext.getBean(VmsSupportContractTypeService.class);
        // Keeps only the types whose id equals the id resolved for the Standard or the Plus name.
        // The Plus one also becomes the default, so the combo opens on it.
        for (VmsSupportContractType contractType : vmsSupportContractTypeService.getVmsSupportContractTypes()) {
            if (contractType.getId().equals(Utils.getInstanceId("VMS Support Contract Type Standard"))) {
                vmsSupportContractTypes.add(contractType);
            }
            else if (contractType.getId().equals(Utils.getInstanceId("VMS Support Contract Type Plus"))) {
                vmsSupportContractTypes.add(contractType);
                defaultVmsSupportContractType = contractType;
            }
        }

        comboVmsSupportContractType.setItems(vmsSupportContractTypes);
        comboVmsSupportContractType.select(defaultVmsSupportContractType);

        // Hide the header row of the downgrade table once its skin is created
        vmsRenewalTermDownTable.skinProperty().addListener((ChangeListener<Skin<?>>)(observable, oldSkin, newSkin) -> {
            // The lookup runs in the skin listener because the header row belongs to the skin and
            // does not exist before the skin is created. Zeroing the min, pref and max height
            // removes the header's space instead of only hiding it.
            Pane header = (Pane)vmsRenewalTermDownTable.lookup("TableHeaderRow");
            header.setMinHeight(0);
            header.setPrefHeight(0);
            header.setMaxHeight(0);
            header.setVisible(false);
        });

        // Only the instance table is set up here; the term tables get their columns in afterShow
        // and their rows on Next.
        initVmsInstanceTable();

        // Start in step one, with Select all and Next in the button bar and the instance table
        // visible.
        initButtonPane(true);

        weak = WeakAdapter.instantiate(weak);

        weak.addListChangeListener(
                vmsInstanceTable.getSelectionModel().getSelectedItems(),
                change -> {
                    // Next depends on selected rows passing isExistVmsInstance, not merely on a
                    // non-empty selection.
                    somethingSelected.set(isSomethingSelected(change.getList()));
                });

        // The three term-table listeners enforce a single choice across the tables: a non-empty
        // selection in one clears the other two. Clearing fires those tables' listeners with an
        // empty list, which only resets their flags and clears nothing further, so the chain stops
        // after one step.
        weak.addListChangeListener(
                vmsRenewalTermTable.getSelectionModel().getSelectedItems(),
                change -> {
                    somethingRenewalTermSelected.set(!change.getList().isEmpty());
                    if (!change.getList().isEmpty()) {
                        vmsRenewalTermPlusTable.getSelectionModel().clearSelection();
                        vmsRenewalTermDownTable.getSelectionModel().clearSelection();
                    }
                });

        weak.addListChangeListener(
                vmsRenewalTermPlusTable.getSelectionModel().getSelectedItems(),
                change -> {
                    somethingRenewalTermPlusSelected.set(!change.getList().isEmpty());
                    if (!change.getList().isEmpty()) {
                        vmsRenewalTermTable.getSelectionModel().clearSelection();
                        vmsRenewalTermDownTable.getSelectionModel().clearSelection();
                        // Picking a Plus term also collapses the downgrade section and restores
                        // its collapsed glyph.
                        contractDowngradeVisible.set(false);
                        hideContractDowngrade();
                    }
                });

        weak.addListChangeListener(
                vmsRenewalTermDownTable.getSelectionModel().getSelectedItems(),
                change -> {
                    somethingRenewalTermDownSelected.set(!change.getList().isEmpty());
                    if (!change.getList().isEmpty()) {
                        vmsRenewalTermTable.getSelectionModel().clearSelection();
                        vmsRenewalTermPlusTable.getSelectionModel().clearSelection();
                    }
                });
    }

    /**
     * True when any given row passes Utils.isExistVmsInstance. For example, two selected rows
     * where only one passes still yield true.
     */
    private boolean isSomethingSelected(ObservableList<? extends VmsInstanceModel> vmsInstanceModels) {
        return vmsInstanceModels.stream().anyMatch(Utils::isExistVmsInstance);
    }

    private void initVmsInstanceTable() {
        // Checkboxes start unchecked. afterShow and handleSelectAllAction replace this factory to
        // check or uncheck every row at once.
        checkboxColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(Boolean.FALSE));
        // Cells are subclassed so that rows failing Utils.isExistVmsInstance are flagged with the
        // missing-contract-dates message.
        checkboxColumn.setCellFactory(column -> new VmsInstanceCheckboxSelectionCell() {
            @Override
            protected String getImgWarnMessage() {
                // Rows that pass the check keep the base cell's message; the others get the text
                // for VMS_INSTANCE_DOES_NOT_HAVE_INIT_CONTRACT_DATES.
                String result = super.getImgWarnMessage();
                VmsInstanceModel vmsInstance = getTableRow().getItem();
                if (!Utils.isExistVmsInstance(vmsInstance)) {
                    result = VmsRenewalContractDialogController.this.resourceBundle.getString(VMS_INSTANCE_DOES_NOT_HAVE_INIT_CONTRACT_DATES);
                }
                return result;
            }

            @Override
            protected void setNotUpdated() {
                VmsInstanceModel vmsInstance = getTableRow().getItem();
                // Empty rows have a null item and are never marked; only rows whose item fails the
                // check are.
                super.setNotUpdated(vmsInstance != null && !Utils.isExistVmsInstance(vmsInstance));
            }
        });

        vmsModelNameColumn.setCellValueFactory(cellData -> {
            VmsInstanceModel vmsInstanceItem = cellData.getValue();
            // Each row must carry a VMS model, because its name is read here without a null check.
            String vmsModelName = vmsInstanceItem.getVmsModel().getName();
            return new ReadOnlyObjectWrapper<>(vmsModelName);
        });
        vmsInstanceNameColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getComponentName()));

        TableColumnResizer.forTable(vmsInstanceTable).withColumn(checkboxColumn, CHECKBOX_COLUMN_WIDTH_WEIGHT)
                .withColumn(vmsModelNameColumn, VMS_MODEL_NAME_COLUMN_WIDTH_WEIGHT)
                .withColumn(vmsInstanceNameColumn, VMS_INSTANCE_NAME_COLUMN_WIDTH_WEIGHT)
                .withWeakAdapter(weak).resize().preventColumnReorder();

        Label placeholderLabel = new Label(resourceBundle.getString("vmsRenewalContractDialog.vmsInstanceTable.noData"));
        vmsInstanceTable.setPlaceholder(new StackPane(placeholderLabel));

        // Multiple selection is what lets selectAll in afterShow and handleSelectAllAction pick
        // every row.
        vmsInstanceTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        vmsInstanceTable.setItems(observableVmsInstanceModels);
    }

    /**
     * Same column layout for the standard term table; its rows are supplied later by
     * initVmsRenewalTermTableItems.
     */
    private void initVmsRenewalTermTable() {
        checkboxRenewalTermColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(Boolean.FALSE));
        vmsRenewalTermNameColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue()));

        TableColumnResizer.forTable(vmsRenewalTermTable).withColumn(checkboxRenewalTermColumn, CHECKBOX_COLUMN_WIDTH_WEIGHT)
                .withColumn(vmsRenewalTermNameColumn, VMS_RENEWAL_CONTRACT_TERM_COLUMN_WIDTH_WEIGHT)
                .withWeakAdapter(weak).resize().preventColumnReorder();
    }

    /**
     * Same column layout for the Plus table; its single row comes from
     * initVmsRenewalTermPlusTableItems.
     */
    private void initVmsRenewalTermPlusTable() {
        checkboxRenewalTermPlusColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(Boolean.FALSE));
        vmsRenewalTermNamePlusColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue()));

        TableColumnResizer.forTable(vmsRenewalTermPlusTable).withColumn(checkboxRenewalTermPlusColumn, CHECKBOX_COLUMN_WIDTH_WEIGHT)
                .withColumn(vmsRenewalTermNamePlusColumn, VMS_RENEWAL_CONTRACT_TERM_COLUMN_WIDTH_WEIGHT)
                .withWeakAdapter(weak).resize().preventColumnReorder();
    }

    /**
     * Same column layout for the downgrade table, whose header row is hidden by the skin listener
     * in initialize.
     */
    private void initVmsRenewalTermDownTable() {
        checkboxRenewalTermDownColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(Boolean.FALSE));
        vmsRenewalTermNameDownColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue()));

        TableColumnResizer.forTable(vmsRenewalTermDownTable).withColumn(checkboxRenewalTermDownColumn, CHECKBOX_COLUMN_WIDTH_WEIGHT)
                .withColumn(vmsRenewalTermNameDownColumn, VMS_RENEWAL_CONTRACT_TERM_COLUMN_WIDTH_WEIGHT)
                .withWeakAdapter(weak).resize().preventColumnReorder();
    }

    @Override
    public void beforeShow() {
        // The stage must be a VmsRenewalContractDialog, which supplies the parent pane and the
        // instances to list.
        VmsRenewalContractDialog vmsRenewalContractDialog = (VmsRenewalContractDialog)getStage();

        parentPane = vmsRenewalContractDialog.getParentPane();

        // Instances are appended to the backing list rather than replacing its contents.
        observableVmsInstanceModels.addAll(vmsRenewalContractDialog.getVmsInstanceModels());

        Country country = UserSession.getInstance().getActiveUser().getCountry();
        boolean renewalDisabled;
        // No block date means renewal is allowed.
        if (country.getDisableIsaiRenewalUntilDate() == null) {
            renewalDisabled = false;
        } else {
            // Adding a day makes the block date inclusive. With a block date of the 10th, on the
            // 10th the 11th is still after today, so renewal stays disabled; from the 11th on it
            // is allowed.
            LocalDate disabledUntilDate = TemporalUtils.asLocalDate(country.getDisableIsaiRenewalUntilDate()).plusDays(1);
            renewalDisabled = disabledUntilDate.isAfter(LocalDate.now());
        }
        // Only one of the two panels is made visible here, so the Plus term table is not shown
        // while renewal is blocked.
        if (renewalDisabled) {
            vmsRenewalDisabled.setVisible(true);
        } else {
            vmsRenewalTermPlusTable.setVisible(true);
        }
    }

    @Override
    public void afterShow() {
        // Every instance starts selected, so Next is enabled at once if any row passes
        // isExistVmsInstance.
        vmsInstanceTable.getSelectionModel().selectAll();
        // The checkbox factory is switched to checked, and refresh makes the visible cells pick up
        // the new value.
        checkboxColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(Boolean.TRUE));
        vmsInstanceTable.refresh();
        initVmsRenewalTermTable();
        initVmsRenewalTermPlusTable();
        initVmsRenewalTermDownTable();
    }

    @FXML
    protected void handleCancelAction(ActionEvent event) {
        // Closes at once when nothing is selected; otherwise it closes only after the user
        // confirms discarding changes.
        if (isCloseCurrentStage()) {
            getStage().close();
        }
    }

    @FXML
    protected void handleNextAction(ActionEvent event) {
        // The term lists are rebuilt from the current instance selection each time, since premium
        // status decides the standard table's contents.
        initVmsRenewalTermTableItems();
        initVmsRenewalTermPlusTableItems();
        initVmsRenewalTermDownTableItems();
        initButtonPane(false);
    }

    @FXML
    protected void handleSelectAllAction(ActionEvent event) {
        TableView.TableViewSelectionModel<VmsInstanceModel> tableViewSelectionModel = vmsInstanceTable.getSelectionModel();
        // Toggle: when every row is selected the selection is cleared, otherwise all rows are
        // selected. For example, with 3 rows and 2 selected, all 3 become selected.
        if (isCheckboxColumnAllSelected(tableViewSelectionModel.getSelectedItems())) {
            tableViewSelectionModel.clearSelection();
        } else {
            tableViewSelectionModel.selectAll();
        }

        // The checkbox value follows the outcome: checked after select-all, and unchecked after
        // clearing or when the table has no rows.
        Boolean allSelected = tableViewSelectionModel.getSelectedItems().isEmpty() ? Boolean.FALSE : Boolean.TRUE;
        checkboxColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(allSelected));
        vmsInstanceTable.refresh();
    }

    @FXML
    protected void handleBackAction(ActionEvent event) {
        // Back only swaps buttons and panes; the instance selection and the term lists built by
        // Next stay as they were.
        initButtonPane(true);
    }

    @FXML
    protected void handleVmsRenewalAction(ActionEvent event) {
        // Instance ordnums are handed over before the term is resolved.
        parentPane.getRenewalQuotationService().initRenewalVmsInstanceOrdnums(getRenewalVmsInstanceOrdnums());
        String selectedVmsRenewalTerm;
        VmsSupportContractType downgradeContractType;
        // The table read here mirrors the pane shown in step two. Premium selections use the Plus
        // table, or the downgrade table when it is expanded; other selections use the standard
        // table. Only the downgrade path passes a contract type.
        if (isPremiumContract()) {
            if (contractDowngradeVisible.get()) {
                selectedVmsRenewalTerm = vmsRenewalTermDownTable.getSelectionModel().getSelectedItem();
                downgradeContractType = comboVmsSupportContractType.getSelectedItem();
            } else {
                selectedVmsRenewalTerm = vmsRenewalTermPlusTable.getSelectionModel().getSelectedItem();
                downgradeContractType = null;
            }
        } else {
            selectedVmsRenewalTerm = vmsRenewalTermTable.getSelectionModel().getSelectedItem();
            downgradeContractType = null;
        }

        // The stage is closed after this call whatever its outcome, including the logged
        // unmatched-term case.
        handleOnRenewalContractAction(selectedVmsRenewalTerm, downgradeContractType);

        getStage().close();
    }

    @FXML
    protected void handleDowngradeClicked(MouseEvent event) {
        // Toggles the downgrade section. Expanding shows one glyph; collapsing clears the
        // downgrade selection and restores the other glyph.
        contractDowngradeVisible.set(!contractDowngradeVisible.get());
        if (contractDowngradeVisible.get()) {
            vmsContractDowngradeText.setText("\u02C5");
        } else {
            hideContractDowngrade();
        }
    }

    /**
     * Collapsing drops the downgrade selection so its flag resets and Renew is not left enabled by
     * a hidden choice.
     */
    private void hideContractDowngrade() {
        vmsRenewalTermDownTable.getSelectionModel().clearSelection();
        vmsContractDowngradeText.setText("\u02C4");
    }

    /**
     * Only selected rows passing Utils.isExistVmsInstance contribute, in selection-list order.
     */
    private List<Integer> getRenewalVmsInstanceOrdnums() {
        return vmsInstanceTable.getSelectionModel().getSelectedItems().stream()
                .filter(Utils::isExistVmsInstance)
                .map(VmsInstanceModel::getOrdnum)
                .collect(Collectors.toList());
    }

    /**
     * Non-premium selections get six months through four years. Premium selections leave this
     * table with only the four-year entry, although its pane is then hidden.
     */
    private void initVmsRenewalTermTableItems() {
        ObservableList<String> observableVmsRenewalTerms = FXCollections.observableArrayList();
        if (!isPremiumContract()) {
            observableVmsRenewalTerms.add(
                    createRenewalContractTerm("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractSixMonths"));
            observableVmsRenewalTerms.add(
                    createRenewalContractTerm("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractOneYear"));
            observableVmsRenewalTerms.add(
                    createRenewalContractTerm("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractTwoYears"));
            observableVmsRenewalTerms.add(
                    createRenewalContractTerm("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractThreeYears"));
        }
        observableVmsRenewalTerms.add(
                createRenewalContractTerm("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractFourYears"));

        // Clearing first drops any choice made before a Back and Next round trip.
        vmsRenewalTermTable.getSelectionModel().clearSelection();
        vmsRenewalTermTable.setItems(observableVmsRenewalTerms);
    }

    /**
     * The Plus table offers only the four-year term.
     */
    private void initVmsRenewalTermPlusTableItems() {
        ObservableList<String> observableVmsRenewalTerms = FXCollections.observableArrayList();
        observableVmsRenewalTerms.add(
                createRenewalContractTerm("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractFourYears"));

        vmsRenewalTermPlusTable.getSelectionModel().clearSelection();
        vmsRenewalTermPlusTable.setItems(observableVmsRenewalTerms);
    }

    /**
     * The downgrade table offers all five terms regardless of the selection.
     */
    private void initVmsRenewalTermDownTableItems() {
        ObservableList<String> observableVmsRenewalTerms = FXCollections.observableArrayList();
        observableVmsRenewalTerms.add(
                createRenewalContractTerm("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractSixMonths"));
        observableVmsRenewalTerms.add(
                createRenewalContractTerm("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractOneYear"));
        observableVmsRenewalTerms.add(
                createRenewalContractTerm("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractTwoYears"));
        observableVmsRenewalTerms.add(
                createRenewalContractTerm("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractThreeYears"));
        observableVmsRenewalTerms.add(
                createRenewalContractTerm("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractFourYears"));

        vmsRenewalTermDownTable.getSelectionModel().clearSelection();
        vmsRenewalTermDownTable.setItems(observableVmsRenewalTerms);
    }

    /**
     * Maps the chosen display text back to its key by rebuilding each term's text and comparing,
     * then takes the matching month count: six months gives 6, one year 12, two years 24, three
     * years 36 and four years 48. selectedVmsRenewalTerm must be non-null, because equals is
     * called on it.
     */
    private void handleOnRenewalContractAction(String selectedVmsRenewalTerm,
                                               VmsSupportContractType downgradeContractType) {
        String vmsRenewalTerm;
        int renewalContractInterval;
        if (selectedVmsRenewalTerm.equals(
                createRenewalContractTerm("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractSixMonths"))) {
            vmsRenewalTerm = "vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractSixMonths";
            renewalContractInterval = 6;
        } else if (selectedVmsRenewalTerm.equals(
                   createRenewalContractTerm("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractOneYear"))) {
            vmsRenewalTerm = "vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractOneYear";
            renewalContractInterval = 12;
        } else if (selectedVmsRenewalTerm.equals(
                   createRenewalContractTerm("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractTwoYears"))) {
            vmsRenewalTerm = "vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractTwoYears";
            renewalContractInterval = 24;
        } else if (selectedVmsRenewalTerm.equals(
                   createRenewalContractTerm("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractThreeYears"))) {
            vmsRenewalTerm = "vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractThreeYears";
            renewalContractInterval = 36;
        } else if (selectedVmsRenewalTerm.equals(
                   createRenewalContractTerm("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractFourYears"))) {
            vmsRenewalTerm = "vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractFourYears";
            renewalContractInterval = 48;
        } else {
            vmsRenewalTerm = null;
            renewalContractInterval = 0;
        }

        // The parent pane receives the bare localized term name, not the formatted row text, along
        // with the month count and the signed state.
        if (vmsRenewalTerm != null) {
            parentPane.handleOnRenewalContractAction(resourceBundle.getString(vmsRenewalTerm),
                                                     renewalContractInterval,
                                                     isVmsContractSigned(),
                                                     downgradeContractType);
        } else {
            // Unmatched text is logged and the dialog returns to step one.
            log.error("handleOnRenewalContractAction({}, {})", selectedVmsRenewalTerm, downgradeContractType);
            initButtonPane(true);
        }
    }

    private boolean isVmsContractSigned() {
        // Computed from the whole current instance selection, including rows that fail
        // isExistVmsInstance.
        return VmsUtils.isVmsContractSigned(vmsInstanceTable.getSelectionModel().getSelectedItems());
    }

    /**
     * Builds a row label by inserting the localized term into the format template. If formatting
     * throws, an English fallback is used and the failure is logged along with the template.
     * handleOnRenewalContractAction rebuilds labels with this method to match rows back to terms,
     * so the same key must keep producing the same text.
     */
    private String createRenewalContractTerm(String renewalContractTerm) {
        String renewalContractText = resourceBundle.getString(renewalContractTerm);

        String result;
        try {
            result = String.format(
                    resourceBundle.getString("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractTerm"),
                    renewalContractText);
        }
        catch (Exception exc) {
            result = "Renewal contract for " + renewalContractText;

            log.error(exc.getMessage(), exc);
            log.error("Invalid translation string for the key vmsRenewalContractDialog.vmsRenewalTermTable.columnName" +
                      ".renewalContractTerm = " +
                      resourceBundle.getString("vmsRenewalContractDialog.vmsRenewalTermTable.columnName.renewalContractTerm"));
        }

        return result;
    }

    private boolean isCloseCurrentStage() {
        // Because of short-circuiting, the confirm dialog appears only when something is selected;
        // with nothing selected, the last operand makes the result true.
        return (somethingSelected.getValue() && applicationService.showConfirmDialog(resourceBundle
                .getString("applyOtherVmsDialog.confirm.cancelChanges"))) || !somethingSelected.getValue();
    }

    /**
     * Swaps the button bar idempotently: each button is removed or appended only when needed, so
     * repeated calls leave no duplicates. The order of appending puts Select all before Next, and
     * Back before Renew.
     */
    private void initButtonPane(boolean firstStep) {
        ObservableList<Node> childrenButtonPane = buttonPane.getChildren();

        if (firstStep) {
            if (childrenButtonPane.contains(btnBack)) {
                childrenButtonPane.remove(btnBack);
            }

            if (childrenButtonPane.contains(btnVmsRenewal)) {
                childrenButtonPane.remove(btnVmsRenewal);
            }

            if (!childrenButtonPane.contains(btnSelectAll)) {
                childrenButtonPane.add(btnSelectAll);
            }

            if (!childrenButtonPane.contains(btnNext)) {
                childrenButtonPane.add(btnNext);
            }

        } else {
            if (childrenButtonPane.contains(btnSelectAll)) {
                childrenButtonPane.remove(btnSelectAll);
            }

            if (childrenButtonPane.contains(btnNext)) {
                childrenButtonPane.remove(btnNext);
            }

            if (!childrenButtonPane.contains(btnBack)) {
                childrenButtonPane.add(btnBack);
            }

            if (!childrenButtonPane.contains(btnVmsRenewal)) {
                childrenButtonPane.add(btnVmsRenewal);
            }
        }

        vmsInstanceTablePane.setVisible(firstStep);

        // In step two exactly one of the two term panes shows, chosen by isPremiumContract on the
        // current selection.
        vmsRenewalContractTermPane.setVisible(!firstStep && !isPremiumContract());

        vmsRenewalContractTermPlusPane.setVisible(!firstStep && isPremiumContract());
    }

    private boolean isPremiumContract() {
        // A single premium instance makes the whole selection count as premium.
        return vmsInstanceTable.getSelectionModel().getSelectedItems().stream()
                .anyMatch(VmsInstanceModel::isPremiumContract);
    }

    private Boolean isCheckboxColumnAllSelected(ObservableList<VmsInstanceModel> selectedItems) {
        // Compares only counts. With 4 rows and 4 selected this is true, which
        // handleSelectAllAction reads as all selected.
        return observableVmsInstanceModels.size() == selectedItems.size();
    }

}
