/*
 * Shows a quotation's VMS instances in a fee table, with the emergency co-payment fee and the sum
 * of all contract totals below it. setQuotation reads the fee articles from the quotation into
 * fields, and setVmsInstances then wraps each instance model with those fees, so the quotation has
 * to be set first or the wrappers are built with null fees. Editing a row's yearly support fee
 * recalculates that row and then the grand total. merge forwards to every wrapper, and
 * containsZeroYearlySupportFees checks the same rows.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.ui.UiUtils;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.component.table.TableColumnResizer;
import com.bralador.asq.client.ui.component.table.cell.holder.ValueHolder;
import com.bralador.asq.client.ui.component.table.selection.NullTableViewSelectionModel;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.client.util.WeakAdapter;

import java.math.BigDecimal;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Skin;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.skin.TableHeaderRow;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class VmsSupportSummaryTab extends AbstractComponent {

    /**
     * The header row's minimum height; its maximum is this times the multiplier below (24 × 2 =
     * 48), and its preferred height is bound to that maximum.
     */
    private static final int MINIMUM_HEADER_HEIGHT = 24;
    private static final int MAXIMUM_HEADER_HEIGHT_MULTIPLIER = 2;

    /**
     * Relative width weights handed to TableColumnResizer; the name column has the largest weight
     * at 2 and the serial number 1.5, while the other four columns share 1.
     */
    private static final double VMS_NAME_COLUMN_WIDTH_WEIGHT = 2;
    private static final double SERIAL_NR_COLUMN_WIDTH_WEIGHT = 1.5;
    private static final double SUPPORT_CONTRACT_COLUMN_WIDTH_WEIGHT = 1;
    private static final double YEARLY_EMERGENCY_FEE_COLUMN_WIDTH_WEIGHT = 1;
    private static final double YEARLY_SUPPORT_FEE_COLUMN_WIDTH_WEIGHT = 1;
    private static final double CONTRACT_TOTAL_COLUMN_WIDTH_WEIGHT = 1;

    @FXML
    private TableView<VmsInstanceModelWrapper> vmsInstanceTable;
    @FXML
    private TableColumn<VmsInstanceModelWrapper, String> vmsNameColumn;
    @FXML
    private TableColumn<VmsInstanceModelWrapper, String> serialNrColumn;
    @FXML
    private TableColumn<VmsInstanceModelWrapper, String> supportContractColumn;
    @FXML
    private TableColumn<VmsInstanceModelWrapper, ValueHolder<BigDecimal>> yearlyEmergencyFeeColumn;
    @FXML
    private TableColumn<VmsInstanceModelWrapper, ValueHolder<BigDecimal>> yearlySupportFeeColumn;
    @FXML
    private TableColumn<VmsInstanceModelWrapper, ValueHolder<BigDecimal>> contractTotalColumn;
    @FXML
    private Text txtEmergencyServiceCoPaymentFee;
    @FXML
    private Text txtTotalSum;

    /**
     * Rows backing the table, replaced wholesale by setVmsInstances; the total, merge and the
     * zero-fee check all iterate this list.
     */
    private ObservableList<VmsInstanceModelWrapper> observableVmsInstances;

    /**
     * Fee fields stay null until setQuotation runs loadFees; wrappers copy them in only when they
     * are created.
     */
    private BigDecimal coPaymentFee;
    private BigDecimal serviceFeeNoSand;
    private BigDecimal serviceFeeWithSand;
    private BigDecimal serviceFeeHN100NoSand;
    private BigDecimal serviceFeeHN100WithSand;
    private BigDecimal serviceFeeRenewalNoSand;
    private BigDecimal serviceFeeRenewalWithSand;
    private BigDecimal serviceFeeRenewalHN100NoSand;
    private BigDecimal serviceFeeRenewalHN100WithSand;

    private MilkingQuotation quotation;

    private WeakAdapter weak;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        this.resourceBundle = rb;

        weak = WeakAdapter.instantiate(weak);

        UiUtils.setNoContentText(vmsInstanceTable, rb.getString("VmsSupportSummaryTab.placeholder.noVmsInstances")); // $NON-NLS-1$

        vmsNameColumn.setCellValueFactory(new PropertyValueFactory<>("componentName")); //$NON-NLS-1$
        serialNrColumn.setCellValueFactory(new PropertyValueFactory<>("serialNumber")); //$NON-NLS-1$
        supportContractColumn.setCellValueFactory(new PropertyValueFactory<>("supportContractType")); //$NON-NLS-1$
        // The cell value is a fresh ValueHolder built on each call from the wrapper's current
        // value plus two flags, here false and the row's premium flag.
        yearlyEmergencyFeeColumn.setCellValueFactory(features -> new ReadOnlyObjectWrapper<>(new ValueHolder<>(features.getValue().getYearlyEmergencyFee(), false, features.getValue().isPremium())));
        // For the support fee the second flag is true when the row has no support contract and the
        // third is always true; the commit handler below reads only the holder's value.
        yearlySupportFeeColumn.setCellValueFactory(features -> new ReadOnlyObjectWrapper<>(new ValueHolder<>(features.getValue().getYearlySupportFee(), !features.getValue().isSupportContract(), true)));

        // A commit writes the new fee into the row's wrapper and recalculates it, then queues a
        // table refresh and a total recalculation; any exception is logged and swallowed, so a
        // failed commit does not reach the table.
        yearlySupportFeeColumn.setOnEditCommit((TableColumn.CellEditEvent<VmsInstanceModelWrapper, ValueHolder<BigDecimal>> event) -> {
            final TableView<VmsInstanceModelWrapper> tableView = event.getTableView();
            // The wrapper is fetched by the edited row index from the table's current items.
            final int row = event.getTablePosition().getRow();
            try {
                final VmsInstanceModelWrapper rowWrapper = tableView.getItems().get(row);
                rowWrapper.setYearlySupportFee(event.getNewValue().getValue());
                // Must follow the setter so the row's contract total includes the new fee before
                // the grand total is summed.
                rowWrapper.calculate();

                // Refresh comes first so the recomputed contract total cell is redrawn, then the
                // sum label is updated.
                PlatformHelper.run(tableView::refresh, true);
                PlatformHelper.run(() -> calculateTotal(), true);
            } catch (Exception ex) {
                log.error("Failed to commit edit event. Error message: {}", ex.getMessage()); // $NON-NLS-1$
                log.debug(ex.getMessage(), ex);
            }
        });

        contractTotalColumn.setCellValueFactory(features -> new ReadOnlyObjectWrapper<>(new ValueHolder<>(features.getValue().getContractTotal(), false, true)));

        TableColumnResizer.forTable(vmsInstanceTable)
                .withColumn(vmsNameColumn, VMS_NAME_COLUMN_WIDTH_WEIGHT)
                .withColumn(serialNrColumn, SERIAL_NR_COLUMN_WIDTH_WEIGHT)
                .withColumn(supportContractColumn, SUPPORT_CONTRACT_COLUMN_WIDTH_WEIGHT)
                .withColumn(yearlyEmergencyFeeColumn, YEARLY_EMERGENCY_FEE_COLUMN_WIDTH_WEIGHT)
                .withColumn(yearlySupportFeeColumn, YEARLY_SUPPORT_FEE_COLUMN_WIDTH_WEIGHT)
                .withColumn(contractTotalColumn, CONTRACT_TOTAL_COLUMN_WIDTH_WEIGHT)
                .withWeakAdapter(weak)
                .resize()
                .preventColumnReorder();

        // Init observable list
        observableVmsInstances = FXCollections.observableArrayList();
        vmsInstanceTable.setItems(observableVmsInstances);
        vmsInstanceTable.setSelectionModel(new NullTableViewSelectionModel<>(vmsInstanceTable));
        // The TableHeaderRow node only exists once a skin is installed, so the header sizing runs
        // from a skin listener; with min 24 and max bound to 24 × 2, the preferred height ends up
        // at 48.
        vmsInstanceTable.skinProperty().addListener((ChangeListener<Skin<?>>) (observable, oldSkin, newSkin) -> {
            TableHeaderRow headerRow = (TableHeaderRow) vmsInstanceTable.lookup("TableHeaderRow"); // $NON-NLS-1$
            headerRow.setMinHeight(MINIMUM_HEADER_HEIGHT);
            headerRow.maxHeightProperty().bind(headerRow.minHeightProperty().multiply(MAXIMUM_HEADER_HEIGHT_MULTIPLIER));
            headerRow.prefHeightProperty().bind(headerRow.maxHeightProperty());
            // Columns are made non-reorderable again on each skin change, alongside the resizer's
            // own preventColumnReorder.
            vmsInstanceTable.getColumns().forEach(col -> col.setReorderable(false));
        });
    }

    @Override
    public String getSceneFile() {
        return "fxml/milking/vms/vmsSupportSummaryTab.fxml"; //$NON-NLS-1$
    }

    /**
     * Each model is wrapped with the eight service fees currently loaded and the localized "not
     * available" contract label; an empty list leaves only the placeholder and a total of zero.
     */
    public void setVmsInstances(List<VmsInstanceModel> vmsInstances) {
        observableVmsInstances.clear();
        for (VmsInstanceModel vmsInstance : vmsInstances) {
            observableVmsInstances.add(new VmsInstanceModelWrapper(vmsInstance,
                    serviceFeeNoSand, serviceFeeWithSand, serviceFeeHN100NoSand, serviceFeeHN100WithSand,
                    serviceFeeRenewalNoSand, serviceFeeRenewalWithSand, serviceFeeRenewalHN100NoSand, serviceFeeRenewalHN100WithSand,
                    resourceBundle.getString("VmsSupportSummaryTab.supportContract.na"))); // $NON-NLS-1$
        }

        PlatformHelper.run(() -> calculateTotal(), true);
    }

    /**
     * Must be called before setVmsInstances; rows already in the table keep the fees they were
     * built with.
     */
    public void setQuotation(MilkingQuotation quotation) {
        this.quotation = quotation;
        loadFees();
    }

    /**
     * Looks up nine fee articles by code; only the co-payment fee is shown directly, the other
     * eight are passed to wrappers created afterwards.
     */
    private void loadFees() {
        coPaymentFee = VmsUtils.getServiceFeeByArticle(quotation, "ESCPF");

        serviceFeeNoSand = VmsUtils.getServiceFeeByArticle(quotation, "ESFNSB");
        serviceFeeWithSand = VmsUtils.getServiceFeeByArticle(quotation, "ESFWSB");

        serviceFeeHN100NoSand = VmsUtils.getServiceFeeByArticle(quotation, "ESFHNSB");
        serviceFeeHN100WithSand = VmsUtils.getServiceFeeByArticle(quotation, "ESFHWSB");

        serviceFeeRenewalNoSand = VmsUtils.getServiceFeeByArticle(quotation, "EFRENEWNSB");
        serviceFeeRenewalWithSand = VmsUtils.getServiceFeeByArticle(quotation, "EFRENEWWSB");

        serviceFeeRenewalHN100NoSand = VmsUtils.getServiceFeeByArticle(quotation, "EFRENEWNSBHN100");
        serviceFeeRenewalHN100WithSand = VmsUtils.getServiceFeeByArticle(quotation, "EFRENEWWSBHN100");

        txtEmergencyServiceCoPaymentFee.setText(ExtendedStringUtils.formatActiveCurrencySum(coPaymentFee));
    }

    /**
     * Sums every row's contract total starting from zero, so an empty table shows a formatted
     * zero.
     */
    private void calculateTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (VmsInstanceModelWrapper instance : observableVmsInstances) {
            total = total.add(instance.getContractTotal());
        }
        txtTotalSum.setText(ExtendedStringUtils.formatActiveCurrencySum(total));
    }

    public void merge() {
        for (VmsInstanceModelWrapper instance : observableVmsInstances) {
            instance.merge();
        }
    }

    /**
     * Returns true at the first row that has a support contract and a yearly support fee equal to
     * zero; compareTo ignores scale, so 0.00 counts. Rows [contract, 100], [no contract, 0],
     * [contract, 0.00] give true at the third row, and an empty list gives false.
     */
    public boolean containsZeroYearlySupportFees() {
        boolean result = false;
        for (VmsInstanceModelWrapper instance : observableVmsInstances) {
            result = instance.isSupportContract() && BigDecimal.ZERO.compareTo(instance.getYearlySupportFee()) == 0;
            if (result) {
                break;
            }
        }

        return result;
    }
}
