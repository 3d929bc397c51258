/*
 * Controller for the farm form: it loads a Farm into text fields, an AddressEditBox, a
 * ContactEditPane and one notes area shared by two notes, validates them, then writes them back
 * and saves. initialize registers validations, binds each control's disabled state to readOnly and
 * installs listeners through the weak adapter. fillDetails fills the controls. update copies them
 * into the farm and, when online, saves it on a background thread, reloads it and syncs it into
 * local data. It then re-enables the buttons and fires ON_SAVED_ACTION on the JavaFX thread.
 */
package com.bralador.asq.client.ui.controller.site;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.site.FarmService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.controller.AbstractContainerEditPane;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Contact;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

import lombok.extern.slf4j.Slf4j;

/**
 * Farm edit panel controller.
 */
@Slf4j
public class FarmEditPane extends AbstractContainerEditPane<Farm> {

    @FXML
    private AsqTextFieldControl txtFarmName;

    @FXML
    private AddressEditBox addressEditBox;

    @FXML
    private AsqTextFieldControl txtMainPhoneNumber;

    @FXML
    private AsqTextFieldControl txtMobilePhoneNumber;

    @FXML
    private AsqTextFieldControl txtLatitude;

    @FXML
    private AsqTextFieldControl txtLongitude;

    @FXML
    private ContactEditPane contactEditPane;

    @FXML
    private TextArea txtNotes;

    @FXML
    private ToggleGroup tgNotes;

    @FXML
    private ToggleButton btnPublicNotes;

    @FXML
    private ToggleButton btnPersonalNotes;

    /**
     * Holds whichever note is not in txtNotes: the personal note while the public button is
     * selected, the public note while the personal button is.
     */
    private String notes; // swaps between public and personal note.

    /**
     * The contact list object taken from the farm in fillDetails, kept so handleCancelContacts can
     * put it back into the contact pane.
     */
    private List<Contact> contacts;

    @Override
    public void initialize(URL url, final ResourceBundle rb) {
        super.initialize(url, rb);

        contactEditPane.setParentForm(this);

        // The country requirement checks the combo owned by addressEditBox, so the form only
        // passes with a country selected there.
        validator.addMandatoryRequirement(txtFarmName,
                resourceBundle.getString("farmEditPane.prompt.validation.specifyFarmName"),
                GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SET_PROMPT_TEXT)
                .addPhoneValidation(txtMainPhoneNumber, resourceBundle.getString("common.error.inputInvalid"), GraphicOptionEnum.SHOW_ERROR_CAPTION)
                .addPhoneValidation(txtMobilePhoneNumber, resourceBundle.getString("common.error.inputInvalid"), GraphicOptionEnum.SHOW_ERROR_CAPTION)
                .addMandatoryRequirement(addressEditBox.getComboCountry(),
                        resourceBundle.getString("farmEditPane.prompt.validation.specifyCountry"),
                        GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SHOW_WARNING_TOOLTIP)
                .addLatitudeValidation(txtLatitude, resourceBundle.getString("common.error.inputInvalid"), GraphicOptionEnum.SHOW_ERROR_CAPTION)
                .addLongitudeValidation(txtLongitude, resourceBundle.getString("common.error.inputInvalid"), GraphicOptionEnum.SHOW_ERROR_CAPTION);

        // Each control follows readOnly from now on; a bound property cannot also be set directly,
        // so later changes must go through readOnly.
        txtFarmName.disableProperty().bind(readOnly);
        txtMainPhoneNumber.disableProperty().bind(readOnly);
        txtMobilePhoneNumber.disableProperty().bind(readOnly);
        txtNotes.disableProperty().bind(readOnly);
        txtLatitude.disableProperty().bind(readOnly);
        txtLongitude.disableProperty().bind(readOnly);
        addressEditBox.readOnlyProperty().bind(readOnly);
        contactEditPane.readOnlyProperty().bind(readOnly);
        btnPublicNotes.disableProperty().bind(readOnly);
        btnPersonalNotes.disableProperty().bind(readOnly);

        // Only logs focus changes; the form state is not touched.
        weak.addChangeListener(focusedProperty(), new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    log.debug("in focus");
                } else {
                    log.debug("lost focus");
                }
            }
        });

        // Clicking the button that is already selected deselects it, so the group reports null and
        // the listener selects the other button. Example: with public selected, a click on public
        // gives null, then personal is selected, which calls this listener again with a non-null
        // value and swaps the notes once.
        weak.addChangeListener(tgNotes.selectedToggleProperty(), (observable, oldValue, newValue) -> {
            if (newValue == null) {
                // nothing selected: select the other notes toggle
                if (oldValue == btnPublicNotes) {
                    tgNotes.selectToggle(btnPersonalNotes);
                } else if (oldValue == btnPersonalNotes) {
                    tgNotes.selectToggle(btnPublicNotes);
                }
            } else {
                // swap notes
                String oldNotes = notes;
                // The area's current text becomes the hidden note and the previously hidden note
                // is shown, so switching loses no edit.
                notes = txtNotes.getText();
                txtNotes.setText(oldNotes);
            }
        });
    }

    @Override
    protected void fillDetails(final Farm farm) {
        if (farm != null) {
            txtFarmName.setText(farm.getFarmName());
            addressEditBox.setAddress(farm.getAddress());
            txtMainPhoneNumber.setText(farm.getFarmMainPhone());
            txtMobilePhoneNumber.setText(farm.getFarmMobilePhone());
            // The farm's own list object is kept and handed to the contact pane.
            contacts = farm.getContactList();
            contactEditPane.setContacts(contacts);
            // Public note goes to the text area and personal note to notes. This matches update
            // only while the public button is the selected one, so that button is selected first.
            tgNotes.selectToggle(btnPublicNotes);
            txtNotes.setText(farm.getPublicNotes());
            notes = farm.getPersonalNotes();
            txtUpdated.setText(resourceBundle.getString("farmEditPane.label.updated") + " " +
                    ExtendedStringUtils.convertDateTime(farm.getUpdated()));
            txtUpdatedBy.setText(resourceBundle.getString("label.updatedBy") + " " + getObject().getUpdatedBy());
            // Coordinates are shown through convertCoordinates and read back in update with
            // parseBigDecimal.
            txtLatitude.setText(ExtendedStringUtils.convertCoordinates(farm.getSiteLatitude()));
            txtLongitude.setText(ExtendedStringUtils.convertCoordinates(farm.getSiteLongitude()));
        } else {
            // With no farm, every listed control is blanked; the notes toggle and the hidden note
            // field keep their previous values.
            txtFarmName.setText("");
            addressEditBox.setAddress(null);
            txtMainPhoneNumber.setText("");
            txtMobilePhoneNumber.setText("");
            contactEditPane.setContacts(null);
            txtNotes.setText("");
            txtUpdated.setText("");
            txtUpdatedBy.setText("");
            txtLatitude.setText("");
            txtLongitude.setText("");
        }
        // Validation marks left from earlier input are cleared once the new values are in.
        clearValidations();
    }

    @Override
    public void update() {
        // Buttons stay disabled while saving and are re-enabled at once when offline, otherwise
        // from the task.
        if (containerControl != null) {
            containerControl.getButtonPane().disableButtons();
        }

        Farm farm = getObject();
        farm.setFarmName(txtFarmName.getText());

        // The selected toggle tells which note is in txtNotes and which is in notes, matching the
        // swap done by the toggle listener.
        if (tgNotes.getSelectedToggle().equals(btnPublicNotes)) {
            farm.setPublicNotes(txtNotes.getText());
            farm.setPersonalNotes(notes);
        } else if (tgNotes.getSelectedToggle().equals(btnPersonalNotes)) {
            farm.setPublicNotes(notes);
            farm.setPersonalNotes(txtNotes.getText());
        }

        farm.setFarmMainPhone(txtMainPhoneNumber.getText());
        farm.setFarmMobilePhone(txtMobilePhoneNumber.getText());
        farm.setAddress(addressEditBox.getAddress());
        farm.setSiteLatitude(StringUtils.parseBigDecimal(txtLatitude.getText()));
        farm.setSiteLongitude(StringUtils.parseBigDecimal(txtLongitude.getText()));
        // Contacts are replaced wholesale: the farm's list is emptied and refilled from the pane,
        // so contacts removed in the pane leave the farm.
        farm.getContactList().clear();
        farm.addContacts(contactEditPane.getContacts());

        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // Offline, the edits stay only in the in-memory farm; no save happens and no saved event
        // is fired.
        if (applicationService.checkOnline()) {
            AsqCommonTask<Void> task = new AsqCommonTask<Void>("saving farm", resourceBundle.getString("SiteService.error.updateFarm"),
                    resourceBundle.getString("SiteService.error.updateFarm")) {
                @Override
                protected Void call() throws Exception {
                    SiteService siteService = ApplicationContext.getBean(SiteService.class);
                    FarmService farmService = ApplicationContext.getBean(FarmService.class);
                    LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);

                    // Runs on the worker thread; if this call throws, call ends before the reload,
                    // sync and saved event.
                    siteService.updateFarm(getObject());

                    try {
                        // reload the saved farm before syncing it to local data
                        Farm farm = farmService.getFarm(getObject().getId());
                        localDataSyncService.processFarm(result, farm);
                    } catch (ServiceException exc) {
                        FarmEditPane.log.error(exc.getMessage(), exc);
                        this.applicationService.showErrorDialog(resourceBundle.getString("SiteService.error.updateFarm"));
                    }

                    // Control changes and the event are handed to the JavaFX thread;
                    // ON_SAVED_ACTION is fired with this pane as its target.
                    PlatformHelper.run(() -> {
                        if (containerControl != null) {
                            containerControl.getButtonPane().enableButtons();
                        }
                        Event.fireEvent(FarmEditPane.this, new Event(ON_SAVED_ACTION));
                    });

                    return null;
                }

                // The task's finalizeTask hook re-enables the buttons as well as the success path
                // above.
                @Override
                protected void finalizeTask() {
                    if (containerControl != null) {
                        containerControl.getButtonPane().enableButtons();
                    }
                }
            };
            new Thread(task).start();
        } else if (containerControl != null) {
            containerControl.getButtonPane().enableButtons();
        }
    }

    @Override
    public boolean isInputValid() {
        // Both checks run before they are combined, so the contact pane marks its own errors even
        // when the main form already fails. The result is also published through formValid.
        boolean isValid = validator.validate();
        boolean isContactValid = contactEditPane.isInputValid();
        log.debug("isInputValid: {} {}", isValid, isContactValid);
        formValid.set(isValid && isContactValid);
        return formValid.get();
    }

    @Override
    public boolean isPersisted() {
        Farm farm = getObject();
        // A farm counts as persisted once it has an id; a new farm without one reports false, as
        // does a missing farm.
        formPersisted.set(farm != null && farm.getId() != null);
        return formPersisted.get();
    }

    @Override
    public String getSceneFile() {
        return "fxml/site/farmEditPane.fxml";
    }

    @Override
    public void refresh() {
        // Only the updated labels are refreshed, from the current object, which must not be null
        // here.
        txtUpdated.setText(resourceBundle.getString("farmEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(getObject().getUpdated()));
        txtUpdatedBy.setText(resourceBundle.getString("label.updatedBy") + " " + getObject().getUpdatedBy());
    }

    @FXML
    protected void handleCancelContacts(Event event) {
        log.debug("Cancelling changes and replacing farm's contacts with previously saved data");
        // Puts back the list kept by fillDetails, dropping edits made in the contact pane since
        // then.
        contactEditPane.setContacts(contacts);
    }

    @FXML
    protected void handleSaveContacts(Event event) {
        log.debug("Saving changes in farm's contacts and whole farm");
        // Saving contacts validates and saves the whole farm, not only the contacts; nothing is
        // saved when any check fails.
        if (isInputValid()) {
            update();
        }
    }
}
