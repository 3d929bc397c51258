/*
 * Edits a list of contacts one at a time in a single form, paging through the active ones with
 * previous and next, adding blank contacts and inactivating the selected one. The contacts live in
 * a ContactFilteredList whose selection model indexes only active contacts.
 * fillSelectedContactDetails copies the selected contact into the fields, and
 * refreshSelectedContactDetails copies the fields back, so each move of the selection is preceded
 * by validation and a write-back. setContacts must run before the handlers that use the list it
 * creates. Save and cancel reach the owner as ON_SAVE and ON_CANCEL events, and validation
 * messages go to the parent form when one is set.
 */
package com.bralador.asq.client.ui.controller.site;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.site.RoleService;
import com.bralador.asq.client.ui.AbstractForm;
import com.bralador.asq.client.ui.AsqForm;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Contact;
import com.bralador.asq.database.entities.Role;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ContactEditPane extends AbstractForm {

    /**
     * Custom event types fired from this pane; setOnSave and setOnCancel register handlers for
     * exactly these types.
     */
    public static final EventType<Event> ON_SAVE = new EventType<>(Event.ANY, "ON_CONTACT_SAVE");
    public static final EventType<Event> ON_CANCEL = new EventType<>(Event.ANY, "ON_CONTACT_CANCEL");

    private final RoleService roleService;

    /**
     * Whenever the handler value changes, invalidated re-registers it as this node's handler for
     * ON_CANCEL, so a later fireEvent of ON_CANCEL reaches the current value only.
     */
    private final ObjectProperty<EventHandler<Event>> onCancel = new ObjectPropertyBase<EventHandler<Event>>() {
        protected void invalidated() {
            ContactEditPane.this.setEventHandler(ON_CANCEL, get());
        }

        public Object getBean() {
            return ContactEditPane.this;
        }

        public String getName() {
            return "onCancel";
        }
    };

    /**
     * Same mechanism as onCancel, bound to ON_SAVE.
     */
    private final ObjectProperty<EventHandler<Event>> onSave = new ObjectPropertyBase<EventHandler<Event>>() {
        protected void invalidated() {
            ContactEditPane.this.setEventHandler(ON_SAVE, get());
        }

        public Object getBean() {
            return ContactEditPane.this;
        }

        public String getName() {
            return "onSave";
        }
    };
    /**
     * Created by setContacts and null until then.
     */
    private ContactFilteredList contacts;
    /**
     * Role instances given to the combo; a contact's role is selected by matching against these
     * instances.
     */
    private ObservableList<Role> roles;

    @FXML
    private AsqTextFieldControl txtFirstName;

    @FXML
    private AsqTextFieldControl txtLastName;

    @FXML
    private AsqTextFieldControl txtMainPhoneNumber;

    @FXML
    private AsqTextFieldControl txtMobilePhoneNumber;

    @FXML
    private AsqTextFieldControl txtEmail;

    @FXML
    private AsqComboBoxControl<Role> comboRole;

    @FXML
    private TextArea txtNotes;

    @FXML
    private ProgressIndicator progressIndicator;

    @FXML
    private Text txtContactsSize;

    @FXML
    private Button btnCancel;

    @FXML
    private Button btnSave;

    @FXML
    private StackPane addContactPane;

    @FXML
    private StackPane inactivatePane;

    private AsqForm parentForm;

    public ContactEditPane() {
        super("fxml/site/contactEditPane.fxml");
        // initialize uses roleService, so it is assigned before loadFxml.
        roleService = new RoleService();
        loadFxml();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        progressIndicator.setVisible(false);

        try {
            // If loading roles fails, the error is logged and an empty list is used, so the combo
            // still gets an item list and the form opens without roles.
            roles = FXCollections.observableList(roleService.getAllRecords());
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
            roles = FXCollections.observableArrayList();
        }
        comboRole.setItems(roles);
        comboRole.select(null);
        txtContactsSize.setText("");
        txtNotes.setText("");

        // First and last name are mandatory; both phone numbers and the email get format checks
        // with the same generic invalid-input message.
        validator.addMandatoryRequirement(txtFirstName, resourceBundle.getString("contactEditPane.prompt.validation.specifyFirstName"), GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SET_PROMPT_TEXT)
                .addMandatoryRequirement(txtLastName, resourceBundle.getString("contactEditPane.prompt.validation.specifyLastName"), GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SET_PROMPT_TEXT)
                .addPhoneValidation(txtMainPhoneNumber, resourceBundle.getString("common.error.inputInvalid"), GraphicOptionEnum.SHOW_ERROR_CAPTION)
                .addPhoneValidation(txtMobilePhoneNumber, resourceBundle.getString("common.error.inputInvalid"), GraphicOptionEnum.SHOW_ERROR_CAPTION)
                .addEmailValidation(txtEmail, resourceBundle.getString("common.error.inputInvalid"), GraphicOptionEnum.SHOW_ERROR_CAPTION);

        // Every input field follows readOnly, so a read-only form can be viewed but not edited.
        txtFirstName.disableProperty().bind(readOnly);
        txtLastName.disableProperty().bind(readOnly);
        txtMainPhoneNumber.disableProperty().bind(readOnly);
        txtMobilePhoneNumber.disableProperty().bind(readOnly);
        txtEmail.disableProperty().bind(readOnly);
        comboRole.disableProperty().bind(readOnly);
        txtNotes.disableProperty().bind(readOnly);

        // Buttons and the add and inactivate panes are hidden in read-only mode; the handlers also
        // check readOnly themselves.
        btnSave.visibleProperty().bind(readOnly.not());
        btnCancel.visibleProperty().bind(readOnly.not());
        addContactPane.visibleProperty().bind(readOnly.not());
        inactivatePane.visibleProperty().bind(readOnly.not());
    }

    public final void setParentForm(AsqForm parentForm) {
        this.parentForm = parentForm;
    }

    @FXML
    protected void handleAddContact(final MouseEvent event) {
        if (readOnly.getValue()) {
            return;
        }
        log.debug("Adding new contact...");
        // The current contact must pass validation and be written back before a new one is
        // appended, otherwise its edits would be lost when the fields are refilled from the new
        // contact.
        if (isInputValid()) {
            refreshSelectedContactDetails();
            addNewContact();
        }
    }

    /**
     * Writes the pending field values into the selected contact first, so the returned list
     * matches what is on screen.
     */
    public List<Contact> getContacts() {
        refreshSelectedContactDetails();
        return contacts.getContacts();
    }

    /**
     * Wraps the given list and selects the first active contact; if there is none,
     * fillSelectedContactDetails adds a blank one, so the form always has a contact to edit.
     */
    public void setContacts(List<Contact> contacts) {
        this.contacts = new ContactFilteredList(contacts);
        this.contacts.getSelectionModel().selectFirst();
        fillSelectedContactDetails();
    }

    private void fillSelectedContactDetails() {
        if (contacts.getFilteredContacts().size() > 0) {
            Contact contact = contacts.getSelectionModel().getSelectedItem();
            txtFirstName.setText(contact.getContactFirstName());
            txtLastName.setText(contact.getContactLastName());
            txtMainPhoneNumber.setText(contact.getContactMainPhone());
            txtMobilePhoneNumber.setText(contact.getContactMobilePhone());
            txtEmail.setText(contact.getContactEmail());
            // The combo is cleared first so a contact with no role, or whose role can't be loaded,
            // doesn't keep the previous contact's role.
            comboRole.select(null);
            if (contact.getContactRoleId() != null) {
                log.debug("Contact {} role: {}", contact.getContactFirstName(), contact.getContactRoleId());
                // Only positive ids are looked up; the fetched Role is then matched by id against
                // the combo's own items, so the selected value is one of those items.
                long roleId = contact.getContactRoleId();
                if (roleId > 0) {
                    Role newRole = null;
                    try {
                        newRole = roleService.getRole(roleId);
                    } catch (ServiceException e) {
                        log.error(e.getMessage(), e);
                    }
                    if (newRole != null) {
                        for (Role role : roles) {
                            if (role.getRoleId().compareTo(newRole.getRoleId()) == 0) {
                                comboRole.select(role);
                            }
                        }
                    }
                }
            }
            // The counter shows a 1-based position among active contacts: selected index 1 with 3
            // active contacts gives 2, the bundle's "of" text, then 3.
            int idx = contacts.getSelectionModel().getSelectedIndex() + 1;
            txtContactsSize.setText(idx + " " + resourceBundle.getString("contactEditPane.label.of") + " " + contacts.getFilteredContacts().size());
            txtNotes.setText(contact.getContactComments());
        } else {
            txtFirstName.setText("");
            txtLastName.setText("");
            txtMainPhoneNumber.setText("");
            txtMobilePhoneNumber.setText("");
            txtEmail.setText("");
            comboRole.select(null);
            // With no active contact, a blank one is added and selected and the counter is fixed
            // at 1 of 1.
            txtContactsSize.setText("1 " + resourceBundle.getString("contactEditPane.label.of") + " 1");
            contacts.getSelectionModel().select(contacts.add());
            txtNotes.setText("");
        }
        // Validation marks from the previous contact are cleared after every fill.
        clearValidations();
    }

    private Contact addNewContact() {
        // Appends a blank contact to the backing list, selects it and loads it into the form.
        Contact contact = contacts.add();
        contacts.getSelectionModel().select(contact);
        fillSelectedContactDetails();
        return contact;
    }

    @FXML
    protected void handleBtnSaveAction(final ActionEvent event) {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

        // Checks run in order: read-only mode, then field validation, then the online check, so
        // the online check is reached only with valid input.
        if (readOnly.getValue() || !isInputValid() || !applicationService.checkOnline()) {
            return;
        }

        saveContacts();
    }

    private void saveContacts() {
        log.debug("Saving contacts...");
        // A progress value of -1 makes the indicator indeterminate. The fields are written back
        // before the event fires, so a save handler reading getContacts sees the current values;
        // the handler runs inside fireEvent and the indicator is hidden once it returns.
        progressIndicator.setProgress(-1.0);
        progressIndicator.setVisible(true);
        refreshSelectedContactDetails();
        Event.fireEvent(this, new Event(ON_SAVE));
        progressIndicator.setVisible(false);
    }

    /**
     * Copies the form into the selected contact; with no selection it only logs, and the on-screen
     * values are stored nowhere.
     */
    private void refreshSelectedContactDetails() {
        Contact contact = contacts.getSelectionModel().getSelectedItem();
        if (contact != null) {
            contact.setContactFirstName(txtFirstName.getText());
            contact.setContactLastName(txtLastName.getText());
            contact.setContactMainPhone(txtMainPhoneNumber.getText());
            contact.setContactMobilePhone(txtMobilePhoneNumber.getText());
            contact.setContactEmail(txtEmail.getText());
            contact.setRole(comboRole.getSelectedItem());
            contact.setContactComments(txtNotes.getText());
        } else {
            log.debug("Cannot refresh null contact");
        }
    }

    @FXML
    protected void handleBtnCancelAction(final ActionEvent event) {
        if (readOnly.getValue()) {
            return;
        }
        // Cancel only fires the event; fields and contacts are left as they are for the handler to
        // deal with.
        Event.fireEvent(this, new Event(ON_CANCEL));
    }

    public final ObjectProperty<EventHandler<Event>> onCancelProperty() {
        return onCancel;
    }

    public final EventHandler<Event> getOnCancel() {
        return onCancelProperty().get();
    }

    public final void setOnCancel(EventHandler<Event> value) {
        onCancelProperty().set(value);
    }

    public final ObjectProperty<EventHandler<Event>> onSaveProperty() {
        return onSave;
    }

    public final EventHandler<Event> getOnSave() {
        return onSaveProperty().get();
    }

    public final void setOnSave(EventHandler<Event> value) {
        onSaveProperty().set(value);
    }

    @FXML
    protected void handleInactivate(final MouseEvent event) {
        if (readOnly.getValue()) {
            return;
        }
        // The last active contact can't be inactivated, so at least one stays. The selected one is
        // flagged inactive, which drops it from getFilteredContacts and so from the selection
        // model's indexes, and goPrevious then moves the selection back one place.
        if (contacts.getFilteredContacts().size() > 1) {
            Contact contact = contacts.getSelectionModel().getSelectedItem();
            contact.setContactActive(Boolean.FALSE);
            contacts.remove(contacts.getSelectionModel().getSelectedIndex());
            goPrevious();
        } else {
            log.debug("attempt to delete main contact");
        }
    }

    @FXML
    protected void handleFavourites(final MouseEvent event) {
    }

    @FXML
    protected void handlePreviousContact(final MouseEvent event) {
        goPrevious();
    }

    @FXML
    protected void handleNextContact(final MouseEvent event) {
        goNext();
    }

    private void goPrevious() {
        log.debug("Go to previous contact...");
        // Navigation is refused while the current fields are invalid; otherwise they are saved
        // into the current contact before the selection moves and the fields reload.
        if (isInputValid()) {
            refreshSelectedContactDetails();
            contacts.getSelectionModel().selectPrevious();
            fillSelectedContactDetails();
        }
    }

    private void goNext() {
        log.debug("Go to next contact...");
        if (isInputValid()) {
            refreshSelectedContactDetails();
            contacts.getSelectionModel().selectNext();
            fillSelectedContactDetails();
        }
    }

    /**
     * Messages go to the form set by setParentForm; with none set they are dropped.
     */
    @Override
    public void showValidationMessage(String message) {
        if (parentForm != null) {
            parentForm.showValidationMessage(message);
        }
    }

    @Override
    public void hideValidationMessage() {
        if (parentForm != null) {
            parentForm.hideValidationMessage();
        }
    }
}
