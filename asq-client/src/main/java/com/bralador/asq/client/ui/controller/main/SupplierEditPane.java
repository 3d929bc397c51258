package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ui.AbstractForm;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.database.entities.UserSupplier;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * Edits a list of suppliers one at a time. The fields always show the selected supplier, and their
 * text is copied back into it before the selection moves or the list is read.
 */
@Slf4j
public class SupplierEditPane extends AbstractForm {

    // holds the suppliers being edited together with their selection
    private SupplierSelectionList suppliers;

    @FXML
    private AsqTextFieldControl txtCompanyName;
    @FXML
    private AsqTextFieldControl txtCompanyRegNo;
    @FXML
    private AsqTextFieldControl txtAddress;
    @FXML
    private AsqTextFieldControl txtMainPhone;
    @FXML
    private AsqTextFieldControl txtMobilePhone;
    @FXML
    private Text txtSuppliersSize;
    @FXML
    private StackPane addSupplierPane;

    /**
     * Creates a new instance of {@link SupplierEditPane} where
     * the related supplier data are to be displayed and edited.
     */
    public SupplierEditPane() {
        // The controls are loaded here, so initialize can use the injected fields.
        super("fxml/main/supplierEditPane.fxml");
        // initialize the default controls
        loadFxml();
    }

    @Override
    public void initialize(final URL url, final ResourceBundle rb) {
       super.initialize(url, rb);

       // clear the supplier text of size
        txtSuppliersSize.setText("");
        // The company name is mandatory, so add, previous and next all do nothing while it is
        // empty.
        validator.addMandatoryRequirement(
            txtCompanyName,
            resourceBundle.getString("supplierEditPane.prompt.validation.specifyCompanyName"),
            GraphicOptionEnum.HIGHLIGHT_CAPTION,
            GraphicOptionEnum.SET_PROMPT_TEXT
        );
        // Disable the text components in read-only mode
        txtCompanyName.disableProperty().bind(readOnly);
        txtCompanyRegNo.disableProperty().bind(readOnly);
        txtAddress.disableProperty().bind(readOnly);
        txtMainPhone.disableProperty().bind(readOnly);
        txtMobilePhone.disableProperty().bind(readOnly);
        // hide pane when not editable
        addSupplierPane.visibleProperty().bind(readOnly.not());
    }    

    /**
     * Handle the add supplier button action event by adding a new user supplier instance
     * to the list of user suppliers.
     */
    @FXML
    protected void handleAddSupplier() {
        // In read-only mode the add action is ignored, even if the button is fired.
        if(!readOnly.getValue()) {
            log.debug("Adding new supplier...");
            if (isInputValid()) {
                refreshSelectedSupplierDetails();
                addNewSupplier();
            }
        }
    }

    /**
     * Handle the previous supplier button action to view previous user supplier instance
     * from the list of user suppliers.
     */
    @FXML
    protected void handlePreviousSupplier() {
        log.debug("Go to previous supplier...");
        if (isInputValid()) {
            // The fields must be written back before moving, because filling the next supplier
            // overwrites them and would lose the typed text.
            refreshSelectedSupplierDetails();
            suppliers.getSelectionModel().selectPrevious();
            fillSelectedSupplierDetails();
        }
    }

    /**
     * Handle the next supplier button action to view next user supplier instance
     * from the list of user suppliers.
     */
    @FXML
    protected void handleNextSupplier() {
        log.debug("Go to next supplier...");
        if (isInputValid()) {
            refreshSelectedSupplierDetails();
            suppliers.getSelectionModel().selectNext();
            fillSelectedSupplierDetails();
        }
    }

    /**
     * @return the user suppliers
     */
    public List<UserSupplier> getUserSuppliers() {
        // Writes back any text typed since the last navigation, so the returned list includes
        // unsaved edits.
        refreshSelectedSupplierDetails();
        return suppliers.getSuppliers();
    }

    /**
     * Sets the user suppliers to be adjusted later.
     * @param suppliers the list of user supplier instances
     */
    public void setSuppliers(final List<UserSupplier> suppliers) {
        // The entries are copied into a new list, so suppliers added later appear only in this
        // list and reach callers through getUserSuppliers.
        this.suppliers = new SupplierSelectionList(suppliers);
        // On an empty list nothing gets selected; fillSelectedSupplierDetails then creates and
        // selects a blank supplier.
        this.suppliers.getSelectionModel().selectFirst();
        fillSelectedSupplierDetails();
    }

    /**
     * Fills out the details of current selected supplier.
     */
    private void fillSelectedSupplierDetails() {
        // This never leaves the list empty. An empty list gets one blank supplier, so there is
        // always a selected item to write back into.
        if (!suppliers.getSuppliers().isEmpty()) {
            final UserSupplier supplier = suppliers.getSelectionModel().getSelectedItem();
            txtCompanyName.setText(supplier.getCompanyName());
            txtCompanyRegNo.setText(supplier.getCompanyRegNumber());
            txtAddress.setText(supplier.getAddress());
            txtMainPhone.setText(supplier.getMainPhone());
            txtMobilePhone.setText(supplier.getMobilePhone());

            // The index is zero-based but shown one-based. Index 2 of 5 suppliers reads "3 of 5",
            // with the localized word in between.
            final int idx = suppliers.getSelectionModel().getSelectedIndex() + 1;
            txtSuppliersSize.setText(new StringBuilder()
                .append(idx)
                .append(" ")
                .append(resourceBundle.getString("supplierEditPane.label.of"))
                .append(" ")
                .append(suppliers.getSuppliers().size())
                .toString()
            );
        } else { // in case of empty supplier, an empty should be added
            txtCompanyName.setText("");
            txtCompanyRegNo.setText("");
            txtAddress.setText("");
            txtMainPhone.setText("");
            txtMobilePhone.setText("");
            // This is fixed to "1 of 1" because the blank supplier added below is the only entry.
            txtSuppliersSize.setText(
                new StringBuilder()
                    .append("1 ")
                    .append(resourceBundle.getString("supplierEditPane.label.of"))
                    .append(" 1")
                    .toString()
                );

            // create an empty supplier then select it
            suppliers.getSelectionModel().select(suppliers.add());
        }

        // clear the validation error graphics
        clearValidations();
    }

    /**
     * Adds a new supplier and set as current selection.
     */
    private void addNewSupplier() {
        log.debug("Add new supplier...");
        if (isInputValid()) {
            refreshSelectedSupplierDetails();
            // The new supplier already carries the current user's id; its fields start empty.
            suppliers.add();
            // New suppliers have no id yet and equal each other by id, so the appended one is
            // selected by position.
            suppliers.getSelectionModel().selectLast();
            fillSelectedSupplierDetails();
        }
    }

    /**
     * Refreshes the selected item based on the filled out details.
     */
    private void refreshSelectedSupplierDetails() {
        // No selection means there is nothing to write back.
        final UserSupplier supplier = suppliers.getSelectionModel().getSelectedItem();
        if (supplier != null) {
            supplier.setCompanyName(txtCompanyName.getText());
            supplier.setCompanyRegNumber(txtCompanyRegNo.getText());
            supplier.setAddress(txtAddress.getText());
            supplier.setMainPhone(txtMainPhone.getText());
            supplier.setMobilePhone(txtMobilePhone.getText());
        }
    }
}
