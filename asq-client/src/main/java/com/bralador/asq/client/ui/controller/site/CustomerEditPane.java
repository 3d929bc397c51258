/*
 * Shows a Customer in a form pane and writes edits back to it. fillDetails copies the customer's
 * fields into the controls, or blanks them when the customer is null. update copies the controls
 * back into the customer and saves it on a background thread. remove submits a delete task to the
 * database executor. One text area shows either the public or the personal notes; the notes not on
 * screen are held in `notes` and swapped in when the toggle changes, so update reads both
 * according to the selected toggle. Bindings made in initialize tie every control to readOnly, and
 * isInputValid runs the registered validation rules together with the contact pane's own check.
 */
package com.bralador.asq.client.ui.controller.site;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.ui.AsqController;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.controller.AbstractContainerEditPane;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.DeleteCustomerTask;
import com.bralador.asq.database.entities.Contact;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CustomerEditPane extends AbstractContainerEditPane<Customer> {

    /**
     * Read-only label for the SAP id, shown only when the active user's country does not allow
     * editing the id; txtFieldCustomerSapId is the editable counterpart.
     */
    @FXML protected Text txtCustomerSapId;
    /**
     * Holds txtFieldCustomerSapId, which initCustomerSapId removes from it when the id is not
     * editable.
     */
    @FXML private VBox fieldContainer;
    @FXML private AsqTextFieldControl txtCustomerName;
    @FXML private AsqCheckBoxControl customerValidated;
    @FXML private AsqCheckBoxControl customerActive;
    @FXML private AddressEditBox addressEditBox;
    @FXML private AsqTextFieldControl txtMainPhoneNumber;
    @FXML private AsqTextFieldControl txtMobilePhoneNumber;
    @FXML private AsqTextFieldControl txtLatitude;
    @FXML private AsqTextFieldControl txtLongitude;
    @FXML private ContactEditPane contactEditPane;
    @FXML private TextArea txtNotes;
    @FXML private ToggleGroup tgNotes;
    @FXML private ToggleButton btnPublicNotes;
    @FXML private ToggleButton btnPersonalNotes;
    @FXML private AsqTextFieldControl txtOrganisationCode;
    @FXML private AsqTextFieldControl txtVatNo;
    @FXML private AsqTextFieldControl txtFieldCustomerSapId;
    @FXML private AsqTextFieldControl txtCustEmail;

    /**
     * Text of the notes kind not currently in txtNotes: personal notes while the public toggle is
     * selected, public notes while the personal toggle is selected.
     */
    private String notes;
    /**
     * Contact list from the last fillDetails, put back into the contact pane by
     * handleCancelContacts.
     */
    private List<Contact> contacts;
    /**
     * Set in fillDetails from the active user; when true the validated checkbox is disabled and
     * shown unchecked.
     */
    private BooleanProperty linerGuideUser;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // Must exist before the binding on customerValidated below combines it with readOnly.
        linerGuideUser = new SimpleBooleanProperty(this, "linerGuideUser", false);

        contactEditPane.setParentForm(this);

        // Listener for toggle button group changed event
        weak.addChangeListener(tgNotes.selectedToggleProperty(), (observable, oldValue, newValue) -> {
            // A null selection means the selected button was clicked off. Selecting the other
            // button fires this listener again with a non-null value, so the texts still get
            // swapped. Example: public is selected and clicked off, personal gets selected, and
            // the second call swaps the texts.
            if (newValue == null) {
                // Keep one of toggle buttons always marked
                if (oldValue == btnPublicNotes) {
                    tgNotes.selectToggle(btnPersonalNotes);
                } else if (oldValue == btnPersonalNotes) {
                    tgNotes.selectToggle(btnPublicNotes);
                }
            } else {
                // Swap notes' texts if another button has been clicked
                String oldNotes = notes;
                // Example: the area shows public text "A" and notes holds personal text "B";
                // choosing personal stores "A" in notes and shows "B".
                notes = txtNotes.getText();
                txtNotes.setText(oldNotes);
            }
        });

        // These rules run in validator.validate(), which isInputValid calls.
        validator.addMandatoryRequirement(txtCustomerName,
                resourceBundle.getString("customerEditPane.prompt.validation.specifyCustomerName"),
                GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SET_PROMPT_TEXT)
                .addPhoneValidation(txtMainPhoneNumber,
                        resourceBundle.getString("common.error.inputInvalid"),
                        GraphicOptionEnum.SHOW_ERROR_CAPTION)
                .addPhoneValidation(txtMobilePhoneNumber,
                        resourceBundle.getString("common.error.inputInvalid"),
                        GraphicOptionEnum.SHOW_ERROR_CAPTION)
                .addMandatoryRequirement(addressEditBox.getComboCountry(),
                        resourceBundle.getString("customerEditPane.prompt.validation.specifyCountry"),
                        GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SHOW_WARNING_TOOLTIP)
                .addLatitudeValidation(txtLatitude,
                        resourceBundle.getString("common.error.inputInvalid"),
                        GraphicOptionEnum.SHOW_ERROR_CAPTION)
                .addLongitudeValidation(txtLongitude,
                        resourceBundle.getString("common.error.inputInvalid"),
                        GraphicOptionEnum.SHOW_ERROR_CAPTION)
                .addEmailValidation(txtCustEmail,
                        resourceBundle.getString("common.error.inputInvalid"),
                        GraphicOptionEnum.SHOW_ERROR_CAPTION);

        txtCustomerName.disableProperty().bind(readOnly);
        txtOrganisationCode.disableProperty().bind(readOnly);
        txtVatNo.disableProperty().bind(readOnly);
        txtCustEmail.disableProperty().bind(readOnly);
        // The validated checkbox is also locked for linerGuideUser users, who cannot change it.
        customerValidated.disableProperty().bind(readOnly.or(linerGuideUser));
        customerActive.disableProperty().bind(readOnly);
        txtMainPhoneNumber.disableProperty().bind(readOnly);
        txtMobilePhoneNumber.disableProperty().bind(readOnly);
        txtNotes.disableProperty().bind(readOnly);
        btnPublicNotes.disableProperty().bind(readOnly);
        btnPersonalNotes.disableProperty().bind(readOnly);
        txtLatitude.disableProperty().bind(readOnly);
        txtLongitude.disableProperty().bind(readOnly);
        addressEditBox.readOnlyProperty().bind(readOnly);
        contactEditPane.readOnlyProperty().bind(readOnly);
    }

    @Override
    protected void fillDetails(Customer customer) {
        // Read from the session on each fill, before its value is used for the validated checkbox
        // below.
        linerGuideUser.set(UserSession.getInstance().getActiveUser().isLinerGuideUser());
        // Selecting public first means txtNotes is the public-notes slot and notes is the personal
        // slot when they are set below. Any swap the listener does on this change is overwritten
        // by those assignments.
        tgNotes.selectToggle(btnPublicNotes);

        // Fill other elements of this pane
        if (customer != null) {
            txtCustomerName.setText(customer.getCustomerName());

            // A linerGuideUser user always sees the box unchecked, whatever the stored flag.
            boolean validatedCustomer = customer.isValidated() && !linerGuideUser.get();
            customerValidated.setSelected(validatedCustomer);

            customerActive.setSelected(customer.getActive());

            addressEditBox.setAddress(customer.getAddress());

            txtMainPhoneNumber.setText(customer.getCustomerMainPhone());
            txtMobilePhoneNumber.setText(customer.getCustomerMobilePhone());

            // Kept so that cancelling contact edits can restore this list.
            contacts = customer.getContactList();
            contactEditPane.setContacts(contacts);

            txtNotes.setText(customer.getPublicNotes());
            notes = customer.getPersonalNotes();

            txtUpdated.setText(resourceBundle.getString("customerEditPane.label.updated") + " "
                    + ExtendedStringUtils.convertDateTime(customer.getUpdated()));
            initCustomerSapId(customer);
            txtUpdatedBy.setText(resourceBundle.getString("label.updatedBy") + " " + getObject().getUpdatedBy());

            txtLatitude.setText(ExtendedStringUtils.convertCoordinates(customer.getSiteLatitude()));
            txtLongitude.setText(ExtendedStringUtils.convertCoordinates(customer.getSiteLongitude()));
            txtOrganisationCode.setText(customer.getOrganisationCode());
            txtVatNo.setText(customer.getCustomerVatNo());

            txtCustEmail.setText(customer.getCustomerEmail());
        } else {
            txtCustomerName.setText("");
            // A new customer starts validated unless the user is a linerGuideUser user.
            customerValidated.setSelected(!linerGuideUser.get());
            addressEditBox.setAddress(null);
            txtMainPhoneNumber.setText("");
            txtMobilePhoneNumber.setText("");
            contactEditPane.setContacts(null);
            txtNotes.setText("");
            notes = "";
            txtCustomerSapId.setText("");
            txtFieldCustomerSapId.setText("");
            txtUpdated.setText("");
            txtUpdatedBy.setText("");
            txtLatitude.setText("");
            txtLongitude.setText("");
            txtOrganisationCode.setText("");
            txtVatNo.setText("");
            txtCustEmail.setText("");
        }

        // Removes validation marks left from the previously shown customer.
        clearValidations();
    }

    @Override
    public void update() {
        // Buttons stay disabled while saving. They are re-enabled in the offline branch at the
        // end, or after the background save through the FX-thread block and finalizeTask.
        if (containerControl != null) {
            containerControl.getButtonPane().disableButtons();
        }

        Customer customer = getObject();

        customer.setCustomerName(txtCustomerName.getText());

        // The area holds the kind named by the selected toggle and notes holds the other. Example:
        // with personal selected, the area goes to personal notes and notes to public.
        if (tgNotes.getSelectedToggle().equals(btnPublicNotes)) {
            customer.setPublicNotes(txtNotes.getText());
            customer.setPersonalNotes(notes);
        } else if (tgNotes.getSelectedToggle().equals(btnPersonalNotes)) {
            customer.setPublicNotes(notes);
            customer.setPersonalNotes(txtNotes.getText());
        }
        customer.setValidated(customerValidated.isSelected());
        customer.setActive(customerActive.isSelected());

        customer.setCustomerMainPhone(txtMainPhoneNumber.getText());
        customer.setCustomerMobilePhone(txtMobilePhoneNumber.getText());

        customer.setAddress(addressEditBox.getAddress());

        // Coordinates are parsed back from the text fields into BigDecimal values.
        customer.setSiteLatitude(StringUtils.parseBigDecimal(txtLatitude.getText()));
        customer.setSiteLongitude(StringUtils.parseBigDecimal(txtLongitude.getText()));
        // The customer's contacts are replaced wholesale by the pane's current list rather than
        // merged.
        customer.getContactList().clear();
        customer.addContacts(contactEditPane.getContacts());
        customer.setOrganisationCode(txtOrganisationCode.getText());
        customer.setCustomerVatNo(txtVatNo.getText());
        customer.setCustomerEmail(txtCustEmail.getText());

        // The SAP id is written back only when the country allows editing; otherwise the stored id
        // is left unchanged.
        if (UserSession.getInstance().getActiveUser().getCountry().isEditableSapId()) {
            customer.setCustomerSapId(txtFieldCustomerSapId.getText());
        }

        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // When offline nothing is saved and the buttons are re-enabled. The edits copied above
        // remain only on the in-memory customer.
        if (applicationService.checkOnline()) {
            AsqCommonTask<Void> task = new AsqCommonTask<Void>("saving customer", resourceBundle.getString("SiteService.error.updateCustomer"), resourceBundle.getString("SiteService.error.updateCustomer")) {
                @Override
                protected Void call() throws Exception {
                    SiteService siteService = ApplicationContext.getBean(SiteService.class);
                    CustomerService customerService = ApplicationContext.getBean(CustomerService.class);
                    LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);

                    // save changes
                    siteService.insertOrUpdateCustomer(getObject());

                    // fetch fresh data
                    Customer customer = customerService.getCustomer(getObject().getId());

                    // A customer without a transfer id opens the synchronize progress window on
                    // the FX thread. Closing that window refreshes the customer list if it is the
                    // current tab. A customer with a transfer id is processed through
                    // LocalDataSyncService instead.
                    if (customer.getTransferId() == null) {
                        PlatformHelper.run(() -> AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 11, customer.getId())
                                .withTitle(applicationService.getResourceBundle().getString("SynchronizeProgressWindow.title"))
                                .withOnCloseAction(handler -> {
                                    AsqController controller = applicationService.getCurrentTabController();
                                    if (controller instanceof CustomerListController) {
                                        ((CustomerListController) controller).refresh();
                                    }
                                }).show());
                    } else {
                        try {
                            localDataSyncService.processCustomer(result, customer);
                        } catch (ServiceException exc) {
                            // A sync failure is logged and reported in a dialog. The saved-action
                            // event below is still fired.
                            log.error(exc.getMessage(), exc);
                            applicationService.showErrorDialog(CustomerEditPane.this.resourceBundle.getString("SiteService.error.updateCustomer"));
                        }
                    }

                    // UI work is moved to the FX thread because call() runs on the background
                    // thread started below. Listeners of ON_SAVED_ACTION receive the event from
                    // this pane.
                    PlatformHelper.run(() -> {
                        if (containerControl != null) {
                            containerControl.getButtonPane().enableButtons();
                        }
                        Event.fireEvent(CustomerEditPane.this, new Event(AbstractContainerEditPane.ON_SAVED_ACTION));
                    });

                    return null;
                }

                // Also re-enables the buttons from the task's finalize hook, so they are not left
                // disabled after the task ends.
                @Override
                protected void finalizeTask() {
                    if (containerControl != null) {
                        containerControl.getButtonPane().enableButtons();
                    }
                }
            };

            // The save runs on its own thread so the UI stays responsive during the service calls.
            new Thread(task).start();
        } else if (containerControl != null) {
            containerControl.getButtonPane().enableButtons();
        }
    }

    public void remove() {
        if (containerControl != null) {
            containerControl.getButtonPane().disableButtons();
        }

        // The delete criteria is the current customer. The handler re-enables the buttons, and it
        // is registered as the success handler of the submitted task.
        DeleteCustomerTask deleteCustomerTask = new DeleteCustomerTask();
        deleteCustomerTask.setCustomerCriteria(getObject());
        EventHandler<WorkerStateEvent> successEventHandler = event -> {
            if (containerControl != null) {
                containerControl.getButtonPane().enableButtons();
            }
        };
        DatabaseExecutor.getInstance().submitDbTask(deleteCustomerTask, successEventHandler);
        // Submitting only queues the task; this call runs the queued tasks.
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    @FXML
    protected void handleCancelContacts(Event event) {
        log.debug("Cancelling changes and replacing customer's contacts with previously saved data");
        // Discards contact edits by reloading the list kept from fillDetails.
        this.contactEditPane.setContacts(contacts);
    }

    @FXML
    protected void handleSaveContacts(Event event) {
        log.debug("Saving changes in customer's contacts and whole customer");
        // Saving contacts saves the whole customer, and only after the entire form passes
        // validation.
        if (isInputValid()) {
            update();
        }
    }

    @Override
    public boolean isInputValid() {
        // Both checks are evaluated separately before combining, so the contact pane still
        // validates and shows its marks even when the main rules fail.
        boolean isValid = validator.validate();
        boolean isContactValid = contactEditPane.isInputValid();

        log.debug("isInputValid: {} {}", isValid, isContactValid);

        // The result is also stored in formValid, so bound observers see the latest outcome.
        formValid.set(isValid && isContactValid);
        return formValid.get();
    }

    @Override
    public boolean isPersisted() {
        Customer customer = getObject();
        // Persisted means a customer exists and already has a database id; a new, unsaved customer
        // has a null id.
        formPersisted.set((customer != null) && (customer.getId() != null));

        return formPersisted.get();
    }

    @Override
    public String getSceneFile() {
        return "fxml/site/customerEditPane.fxml";
    }

    @Override
    public void refresh() {
        // Refreshes only the SAP id and the updated and updated-by labels from the current object,
        // not the editable fields.
        initCustomerSapId(getObject());
        txtUpdated.setText(resourceBundle.getString("customerEditPane.label.updated") + " "
                + ExtendedStringUtils.convertDateTime(getObject().getUpdated()));
        txtUpdatedBy.setText(resourceBundle.getString("label.updatedBy") + " " + getObject().getUpdatedBy());
    }

    public void setActiveCheckVisible(boolean visible) {
        customerActive.setVisible(visible);
        // A hidden checkbox gets zero preferred height so it leaves no gap in the layout; 35 is
        // its visible height.
        double height = visible ? 35d : 0d;
        customerActive.setPrefHeight(height);
    }

    /**
     * Compares the stored active flag with the checkbox and returns whether the save may proceed.
     * It returns true without any dialog when the flag is unchanged.
     */
    public boolean confirmChanges() {
        Customer customer = getObject();

        boolean needConfirmation = false;
        String message = resourceBundle.getString("CustomerListController.confirm.deactivateCustomer");

        // Deactivation asks for confirmation. Example: an active customer is unchecked and has 2
        // valid quotations, so the stronger deactivateValidCustomer message is used; with 0
        // quotations the default message is used.
        if (customer.getActive() && !customerActive.isSelected()) {
            needConfirmation = true;
            SiteService siteService = ApplicationContext.getBean(SiteService.class);
            int validQuotationsCount = siteService.getValidQuotationsCount(customer);
            if (validQuotationsCount > 0) {
                message = resourceBundle.getString("CustomerListController.confirm.deactivateValidCustomer");
            }
        }

        // Reactivating an inactive customer also asks for confirmation, with its own message.
        if (!customer.getActive() && customerActive.isSelected()) {
            needConfirmation = true;
            message = resourceBundle.getString("CustomerListController.confirm.activateCustomer");
        }

        if (needConfirmation) {
            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            // The dialog's answer becomes the result, so declining stops the caller from saving.
            return applicationService.showConfirmDialog(message);
        }

        return true;
    }

    private void initCustomerSapId(Customer customer) {
        // The editable field or the read-only label is chosen by the active user's country. The
        // label is hidden when the id is editable.
        boolean editableSapId = UserSession.getInstance().getActiveUser().getCountry().isEditableSapId();
        txtCustomerSapId.setVisible(!editableSapId);

        if(editableSapId) {
            // A null id clears the field.
            if(customer.getCustomerSapId() != null) {
                txtFieldCustomerSapId.setText(customer.getCustomerSapId());
            } else {
                txtFieldCustomerSapId.setText("");
            }
        } else {
            // An empty or null id leaves the label blank instead of showing the caption alone.
            if (!StringUtils.isEmpty(customer.getCustomerSapId())) {
                txtCustomerSapId.setText(resourceBundle.getString("customerEditPane.label.customerSapId") + " " + customer.getCustomerSapId());
            } else {
                txtCustomerSapId.setText("");
            }
            // When the id is not editable, the editable field is taken out of the layout entirely
            // rather than only hidden.
            fieldContainer.getChildren().remove(txtFieldCustomerSapId);
        }


    }
}
