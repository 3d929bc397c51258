/*
 * Edit pane for a Barn. It fills the controls from the barn, validates the name, coordinates and
 * contacts, and writes the edits back. When online, it saves on a background thread, reloads the
 * barn, hands it to LocalDataSyncService and fires ON_SAVED_ACTION. One text area serves both
 * public and personal notes: the toggle group decides which kind is shown, and the other kind is
 * parked in the notes field. Container buttons are disabled for the duration of a save and
 * re-enabled afterwards or when offline.
 */
package com.bralador.asq.client.ui.controller.site;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.site.BarnService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.controller.AbstractContainerEditPane;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Contact;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.TextArea;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

import lombok.extern.slf4j.Slf4j;

/**
 * 
 * FXML Controller class
 * 
 * 
 */
@Slf4j
public class BarnEditPane extends AbstractContainerEditPane<Barn> {

	@FXML
	private AsqTextFieldControl txtBarnName;

	@FXML
	private AsqTextFieldControl txtBarnLocation;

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
	 * Holds the text of whichever notes kind is not currently shown in txtNotes.
	 */
	private String notes;

	/**
	 * The same list object as the barn's contact list. update repopulates that list in place, so a
	 * later cancel restores the last saved contacts.
	 */
	private List<Contact> contacts;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);
		contactEditPane.setParentForm(this);

		// The barn name is mandatory; latitude and longitude must pass their coordinate checks or
		// show an error caption.
		validator.addMandatoryRequirement(this.txtBarnName,
				resourceBundle.getString("barnEditPane.prompt.validation.specifyBarnName"),
				GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SET_PROMPT_TEXT)
				.addLatitudeValidation(this.txtLatitude, resourceBundle.getString("common.error.inputInvalid"),
						GraphicOptionEnum.SHOW_ERROR_CAPTION)
				.addLongitudeValidation(this.txtLongitude, resourceBundle.getString("common.error.inputInvalid"),
						GraphicOptionEnum.SHOW_ERROR_CAPTION);

		txtBarnName.disableProperty().bind(readOnly);
		txtBarnLocation.disableProperty().bind(readOnly);
		txtLatitude.disableProperty().bind(readOnly);
		txtLongitude.disableProperty().bind(readOnly);
		txtNotes.disableProperty().bind(readOnly);
		contactEditPane.readOnlyProperty().bind(readOnly);
		btnPublicNotes.disableProperty().bind(readOnly);
		btnPersonalNotes.disableProperty().bind(readOnly);

		// The focus listener only logs and does not change state.
		weak.addChangeListener(focusedProperty(), new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					log.debug("in focus");
				} else {
					log.debug("lost focus");
				}
			}
		});

		// Clicking the already selected button deselects it (newValue null), so the other button
		// is selected instead; that selection re-enters this listener. A real switch swaps texts:
		// with public "A" shown and "B" parked, switching to personal parks "A" and shows "B".
		weak.addChangeListener(tgNotes.selectedToggleProperty(), (
				ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) -> {
			if (newValue == null) {
				if (oldValue == btnPublicNotes) {
					tgNotes.selectToggle(btnPersonalNotes);
				} else if (oldValue == btnPersonalNotes) {
					tgNotes.selectToggle(btnPublicNotes);
				}
				return;
			}
			String oldNotes = notes;
			notes = txtNotes.getText();
			txtNotes.setText(oldNotes);
		});
	}

	@Override
	protected void fillDetails(Barn barn) {
		if (barn != null) {
			txtBarnName.setText(barn.getBarnName());
			txtBarnLocation.setText(barn.getBarnLocation());

			contacts = barn.getContactList();
			contactEditPane.setContacts(contacts);

			// The toggle is selected before the texts are set, so any swap it triggers is
			// overwritten by the next two lines.
			tgNotes.selectToggle(btnPublicNotes);
			txtNotes.setText(barn.getPublicNotes());
			notes = barn.getPersonalNotes();

			txtUpdated.setText(resourceBundle.getString("barnEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(barn.getUpdated()));
			txtUpdatedBy.setText(resourceBundle.getString("label.updatedBy") + " " + getObject().getUpdatedBy());

			txtLatitude.setText(ExtendedStringUtils.convertCoordinates(barn.getSiteLatitude()));
			txtLongitude.setText(ExtendedStringUtils.convertCoordinates(barn.getSiteLongitude()));
		} else {
			txtBarnName.setText("");
			txtBarnLocation.setText("");
			contactEditPane.setContacts(null);
			txtNotes.setText("");
			txtUpdated.setText("");
			txtUpdatedBy.setText("");
			txtLatitude.setText("");
			txtLongitude.setText("");
		}
		// Clears validation marks left over from a previously shown barn.
		clearValidations();
	}

	@Override
	public void update() {
		// Buttons are disabled so no second save can start; every exit path below re-enables them.
		if (containerControl != null) {
			containerControl.getButtonPane().disableButtons();
		}

		final Barn barn = getObject();

		barn.setBarnName(txtBarnName.getText());
		barn.setBarnLocation(txtBarnLocation.getText());

		// Maps the shown text and the parked text back according to the selected toggle; the
		// toggle listener keeps one toggle selected.
		if (tgNotes.getSelectedToggle().equals(btnPublicNotes)) {
			barn.setPublicNotes(txtNotes.getText());
			barn.setPersonalNotes(notes);
		} else if (tgNotes.getSelectedToggle().equals(btnPersonalNotes)) {
			barn.setPublicNotes(notes);
			barn.setPersonalNotes(txtNotes.getText());
		}

		barn.setSiteLatitude(StringUtils.parseBigDecimal(txtLatitude.getText()));
		barn.setSiteLongitude(StringUtils.parseBigDecimal(txtLongitude.getText()));

		// The contact list is replaced in place rather than by assigning a new list.
		barn.getContactList().clear();
		barn.getContactList().addAll(contactEditPane.getContacts());

		ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
		// When offline, no save is attempted, but the barn object has already been modified in
		// memory above.
		if (applicationService.checkOnline()) {

			final AsqCommonTask<Void> task = new AsqCommonTask<Void>("saving barn", resourceBundle.getString("SiteService.error.updateBarn"),
					resourceBundle.getString("SiteService.error.updateBarn")) {

				@Override
				protected Void call() throws Exception {
					SiteService siteService = ApplicationContext.getBean(SiteService.class);
					BarnService barnService = ApplicationContext.getBean(BarnService.class);
					LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);

					// Runs on the background thread. A ServiceException while reloading or syncing
					// is logged and shown, and the UI step below still runs.
					siteService.updateBarn(getObject());
					try {
						Barn barn = barnService.getBarn(getObject().getId());
						localDataSyncService.processBarn(result, barn);
					} catch (ServiceException exc) {
						log.error(exc.getMessage(), exc);
						this.applicationService.showErrorDialog(BarnEditPane.this.resourceBundle.getString("SiteService.error.updateBarn"));
					}

					// Button and event work is posted to the FX thread, since this code runs on a
					// worker thread.
					PlatformHelper.run(() -> {
						if (BarnEditPane.this.containerControl != null) {
							BarnEditPane.this.containerControl.getButtonPane().enableButtons();
						}
						Event.fireEvent(BarnEditPane.this, new Event(ON_SAVED_ACTION));
					});

					return null;
				}

				@Override
				protected void finalizeTask() {
					if (BarnEditPane.this.containerControl != null) {
						BarnEditPane.this.containerControl.getButtonPane().enableButtons();
					}
				}
			};
			// Starts the save on a new, unpooled thread and returns immediately.
			new Thread(task).start();
		} else if (containerControl != null) {
			containerControl.getButtonPane().enableButtons();
		}
	}

	@FXML
	protected void handleCancelContacts(Event event) {
		log.debug("Cancelling changes and replacing barn's contacts with previously saved data");
		contactEditPane.setContacts(contacts);
	}

	@FXML
	protected void handleSaveContacts(Event event) {
		log.debug("Saving changes in barn's contacts and whole barn");
		// The whole barn, not only its contacts, is saved, and only if all validations pass.
		if (this.isInputValid()) {
			this.update();
		}
	}

	@Override
	public boolean isInputValid() {
		// Both checks run before combining, so the form and the contact pane each display their
		// errors.
		boolean isValid = validator.validate();
		boolean isContactValid = contactEditPane.isInputValid();
		log.debug("isInputValid: {} {}", isValid, isContactValid);
		formValid.set(isValid && isContactValid);
		return formValid.get();
	}

	@Override
	public boolean isPersisted() {
		Barn barn = getObject();
		// A barn counts as persisted once it has an id, whatever its unsaved edits.
		formPersisted.set(barn != null && barn.getId() != null);

		return formPersisted.get();
	}

	@Override
	public String getSceneFile() {
		return "fxml/site/barnEditPane.fxml";
	}

	@Override
	public void refresh() {
		// Re-reads only the updated timestamp and user from the current object; other fields are
		// left as shown.
		txtUpdated.setText(resourceBundle.getString("barnEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(getObject().getUpdated()));
		txtUpdatedBy.setText(resourceBundle.getString("label.updatedBy") + " " + getObject().getUpdatedBy());
	}
}
