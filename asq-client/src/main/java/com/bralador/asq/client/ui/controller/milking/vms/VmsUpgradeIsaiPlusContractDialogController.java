/*
 * Backs a dialog that lists VMS instances and lets the user pick those eligible for an ISAI+
 * upgrade. initialize builds the table and binds the upgrade button to the current selection.
 * beforeShow fills the rows from the dialog stage, and afterShow preselects every row. On upgrade,
 * the eligible selected instances of the quotation get a new contract end date and are flagged for
 * recalculation. The quotation is then saved on a background thread, and on success the parent
 * pane starts its renewal flow for those instances. The table selection is the shared state: it
 * drives the button, the upgrade list and the close confirmation.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.component.table.TableColumnResizer;
import com.bralador.asq.client.ui.component.table.cell.VmsInstanceCheckboxSelectionCell;
import com.bralador.asq.client.ui.controller.milking.MilkingSystemPane;
import com.bralador.asq.client.ui.dialog.VmsUpgradeIsaiPlusContractDialog;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.client.util.WeakAdapter;

import java.net.URL;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

public class VmsUpgradeIsaiPlusContractDialogController extends AbstractController {

    private static final double CHECKBOX_COLUMN_WIDTH_WEIGHT = 1.0;
    private static final double VMS_MODEL_NAME_COLUMN_WIDTH_WEIGHT = 3.0;
    private static final double VMS_INSTANCE_NAME_COLUMN_WIDTH_WEIGHT = 6.0;

    private static final String MORE_ONE_YEAR_SINCE_CONTRACT_START = "vmsUpgradeIsaiPlusContractDialogController.imgView.message.moreOneYearSinceContractStart";
    private static final String VMS_ISAI_PLUS_NOT_ENABLED = "vmsUpgradeIsaiPlusContractDialogController.imgView.message.vmsIsaiPlusNotEnabled";

    private final ObservableList<VmsInstanceModel> observableVmsInstanceModels = FXCollections.observableArrayList();

    private QuotationModel quotationModel;

    @FXML
    private StackPane vmsInstanceTablePane;
    @FXML
    private TableView<VmsInstanceModel> vmsInstanceTable;
    @FXML
    private TableColumn<VmsInstanceModel, Boolean> checkboxWithImgWarnColumn;
    @FXML
    private TableColumn<VmsInstanceModel, String> vmsModelNameColumn;
    @FXML
    private TableColumn<VmsInstanceModel, String> vmsInstanceNameColumn;

    @FXML
    private HBox buttonPane;
    @FXML
    private Button btnSelectAll;
    @FXML
    private Button btnUpgradeVmsIsaiPlus;

    private ApplicationService applicationService;
    private MilkingSystemPane parentPane;
    private BooleanProperty somethingSelected;
    private WeakAdapter weak;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        super.initialize(url, resourceBundle);
        applicationService = ApplicationContext.getBean(ApplicationService.class);

        somethingSelected = new SimpleBooleanProperty(this, "somethingSelected", false);
        // The upgrade button stays disabled until the selection listener below reports at least
        // one eligible instance.
        btnUpgradeVmsIsaiPlus.disableProperty().bind(somethingSelected.not());

        initVmsInstanceTable();

        weak = WeakAdapter.instantiate(weak);
        weak.addListChangeListener(vmsInstanceTable.getSelectionModel().getSelectedItems(),
                change -> {
                    // Selecting only ineligible rows therefore keeps somethingSelected false, so
                    // the button stays disabled and cancel closes without asking.
                    somethingSelected.set(change.getList().stream().anyMatch(VmsUtils::isVmsIsaiPlusUpgradeEnable));
                });
    }

    private void initVmsInstanceTable() {
        // Every row gets the same checkbox value from this factory, and afterShow and
        // handleSelectAllAction later swap it.
        checkboxWithImgWarnColumn.setCellValueFactory(cellData -> {
            return new ReadOnlyObjectWrapper<>(Boolean.FALSE);
        });

        checkboxWithImgWarnColumn.setCellFactory(column -> {
            return new VmsInstanceCheckboxSelectionCell() {
                @Override
                protected String getImgWarnMessage() {
                    // Checks run in priority order: no support contract, then an instance without
                    // a contract, then a contract a full year old. If none applies, the superclass
                    // message is kept.
                    String result = super.getImgWarnMessage();
                    VmsInstanceModel vmsInstance = getTableRow().getItem();
                    
                    // A null Boolean here would throw NullPointerException on unboxing in the next
                    // check.
                    Boolean supportContractAvailable = vmsInstance.getComponent().getSupportContractAvailable();
                    if (!supportContractAvailable) {
                        result = resourceBundle.getString(VMS_ISAI_PLUS_NOT_ENABLED);
                    } else if (!Utils.isExistVmsInstance(vmsInstance)) {
                        result = resourceBundle.getString("vmsRenewalContractDialogController.imgView.message.vmsInstanceDoesNotInitContractDate");
                    } else {
                        LocalDate contractStartDate = vmsInstance.getContractStartDate();
                        // ChronoUnit counts only whole years, so a start 11 months back gives 0
                        // and no warning, while 12 months back gives 1. Math.abs makes a future
                        // start date count the same way.
                        long yearsBetween = Math.abs(ChronoUnit.YEARS.between(contractStartDate, LocalDate.now()));
                        if (yearsBetween > 0) {
                            result = resourceBundle.getString(MORE_ONE_YEAR_SINCE_CONTRACT_START);
                        }
                    }
                    return result;
                }
                
                @Override
                protected void setNotUpdated() {
                    VmsInstanceModel vmsInstance = getTableRow().getItem();
                    // Empty rows have no item and pass false; filled rows are flagged when they
                    // are not eligible for the upgrade.
                    super.setNotUpdated(Boolean.valueOf(vmsInstance != null && !VmsUtils.isVmsIsaiPlusUpgradeEnable(vmsInstance)));
                }
            };
        });

        vmsModelNameColumn.setCellValueFactory(cellData -> {
            VmsInstanceModel vmsInstanceItem = cellData.getValue();
            String vmsModelName = vmsInstanceItem.getVmsModel().getName();
            return new ReadOnlyObjectWrapper<>(vmsModelName);
        });

        vmsInstanceNameColumn.setCellValueFactory(cellData -> {
            return new ReadOnlyObjectWrapper<>(cellData.getValue().getComponentName());
        });

        TableColumnResizer.forTable(vmsInstanceTable)
                .withColumn(checkboxWithImgWarnColumn, CHECKBOX_COLUMN_WIDTH_WEIGHT)
                .withColumn(vmsModelNameColumn, VMS_MODEL_NAME_COLUMN_WIDTH_WEIGHT)
                .withColumn(vmsInstanceNameColumn, VMS_INSTANCE_NAME_COLUMN_WIDTH_WEIGHT)
                .withWeakAdapter(weak)
                .resize()
                .preventColumnReorder();

        // Multiple selection lets select-all and the upgrade act on several instances at once.
        vmsInstanceTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        vmsInstanceTable.setItems(observableVmsInstanceModels);
    }

    @Override
    public void beforeShow() {
        VmsUpgradeIsaiPlusContractDialog vmsUpgradeIsaiPlusContractDialog = (VmsUpgradeIsaiPlusContractDialog) getStage();
        parentPane = vmsUpgradeIsaiPlusContractDialog.getParentPane();

        List<VmsInstanceModel> vmsInstanceModels = vmsUpgradeIsaiPlusContractDialog.getVmsInstanceModels();
        // Eligible instances come first and the non-upgradable ones are appended, so
        // isCheckboxColumnAllSelected compares against both lists together.
        observableVmsInstanceModels.addAll(vmsInstanceModels);
        observableVmsInstanceModels.addAll(vmsUpgradeIsaiPlusContractDialog.getNotUpgradeInstanceModels());
        // The quotation is read from the first eligible instance, so that list must not be empty
        // or get(0) throws.
        quotationModel = vmsInstanceModels.get(0).getQuotation();
    }

    @Override
    public void afterShow() {
        // Selecting all fires the selection listener, which enables the button when any row is
        // eligible. The factory swap and refresh make the checkbox cells show checked.
        vmsInstanceTable.getSelectionModel().selectAll();
        checkboxWithImgWarnColumn.setCellValueFactory(cellData -> {
            return new ReadOnlyObjectWrapper<>(Boolean.TRUE);
        });
        vmsInstanceTable.refresh();
    }

    @FXML
    protected void handleCancelAction(ActionEvent event) {
        // Closes at once when nothing eligible is selected; otherwise it closes only if the user
        // confirms discarding the changes.
        if (isCloseCurrentStage()) {
            getStage().close();
        }
    }

    @FXML
    protected void handleSelectAllAction(ActionEvent event) {
        TableView.TableViewSelectionModel<VmsInstanceModel> tableViewSelectionModel = vmsInstanceTable.getSelectionModel();

        // Acts as a toggle: a full selection is cleared, and anything less becomes a full
        // selection.
        if (isCheckboxColumnAllSelected(tableViewSelectionModel.getSelectedItems())) {
            tableViewSelectionModel.clearSelection();
        } else {
            tableViewSelectionModel.selectAll();
        }
        Boolean allSelected = tableViewSelectionModel.getSelectedItems().isEmpty() ? Boolean.FALSE : Boolean.TRUE;
        // The lambda captures allSelected, so the factory is replaced and the table refreshed for
        // the cells to show the new state.
        checkboxWithImgWarnColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(allSelected));
        vmsInstanceTable.refresh();
    }

    @FXML
    protected void handleUpgradeVmsIsaiPlusAction(ActionEvent event) {
        List<Integer> renewalVmsInstanceOrdnums = getRenewalVmsInstanceOrdnums();
        // Matches by ordnum against the quotation's own instance list, so the changes land on the
        // quotation's objects rather than only on the table rows.
        quotationModel.getVmsInstances().forEach(vmsInstance -> {
            if (renewalVmsInstanceOrdnums.contains(vmsInstance.getOrdnum())) {
                LocalDate yesterdayLocalDate = VmsUtils.getUpgradeIsaiPlusContractEndDate(vmsInstance.getContractStartDate());
                vmsInstance.setContractEndDate(yesterdayLocalDate);
                // Marking the plan changed and not calculated makes it be recalculated with the
                // shortened contract.
                vmsInstance.getMaintenancePlan().setParamsChanged(true);
                vmsInstance.getMaintenancePlan().setCalculated(false);
            }
        });

        // Quotation-wide delivery dates and maintenance parameters are refreshed only after every
        // instance has been updated.
        quotationModel.updateConsumablesDeliveryDate();

        MaintenancePlan maintenancePlan = quotationModel.getMaintenancePlan();
        maintenancePlan.actualizeMaintenanceParameters();

        SaveQuotationTask task = new SaveQuotationTask("saving origin quotation before upgrade ISAI+", resourceBundle) {
            @Override
            protected void handleSuccess() {
                parentPane.refresh();
                parentPane.getRenewalQuotationService().initRenewalVmsInstanceOrdnums(renewalVmsInstanceOrdnums);
                handleOnRenewalContractAction();
            }

            @Override
            protected void finalizeTask() {
                quotationModel.setImported(false);
                getStage().close();
            }
        };
        task.setQuotationModelCriteria(quotationModel);

        // Runs the save off the JavaFX thread. The renewal flow starts from handleSuccess, after
        // the parent is refreshed and given the ordnums.
        new Thread(task).start();
    }

    private List<Integer> getRenewalVmsInstanceOrdnums() {
        // Ineligible selected rows are filtered out, so only upgradable instances are changed and
        // passed on to the renewal service.
        return vmsInstanceTable.getSelectionModel().getSelectedItems()
                .stream()
                .filter(VmsUtils::isVmsIsaiPlusUpgradeEnable)
                .map(VmsInstanceModel::getOrdnum)
                .collect(Collectors.toList());
    }

    private void handleOnRenewalContractAction() {
        parentPane.handleOnRenewalContractAction(null, 48, isVmsContractSigned(), null, true);
    }

    private boolean isVmsContractSigned() {
        // Uses the whole selection, ineligible rows included, unlike getRenewalVmsInstanceOrdnums.
        return VmsUtils.isVmsContractSigned(vmsInstanceTable.getSelectionModel().getSelectedItems());
    }

    private boolean isCloseCurrentStage() {
        // The confirm dialog appears only when something eligible is selected; the &&
        // short-circuits it otherwise.
        return (somethingSelected.getValue() && applicationService.showConfirmDialog(resourceBundle.getString("applyOtherVmsDialog.confirm.cancelChanges")))
                || !somethingSelected.getValue();
    }

    private Boolean isCheckboxColumnAllSelected(ObservableList<VmsInstanceModel> selectedItems) {
        // Compares counts only, so it is true whenever as many rows are selected as the table
        // holds.
        return observableVmsInstanceModels.size() == selectedItems.size();
    }
}
