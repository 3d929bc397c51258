/*
 * A VBox that loads its own FXML in the constructor and edits one Address through street, city,
 * zip and country controls. initialize fetches all countries through CountryService; a
 * ServiceException is only logged. setAddress fills the controls, getAddress writes their current
 * values back into that same Address and returns it. A single readOnly property disables every
 * input through bindings.
 */
package com.bralador.asq.client.ui.controller.site;

import com.bralador.asq.client.service.CountryService;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.Country;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressEditBox extends VBox implements Initializable {

	private static final Logger LOGGER = LoggerFactory.getLogger(AddressEditBox.class);

	protected Address address;

	/**
	 * Loaded once in initialize; on a ServiceException it keeps its previous value, which is null
	 * for a new box.
	 */
	protected ObservableList<Country> countries;

	protected CountryService countryService;

	/* FXML members */
	@FXML
	protected AsqTextFieldControl txtStreetAddress;

	@FXML
	protected AsqTextFieldControl txtStreetAddress2;

	@FXML
	protected AsqTextFieldControl txtCity;

	@FXML
	protected AsqTextFieldControl txtZipCode;

	@FXML
	protected AsqComboBoxControl<Country> comboCountry;
	/* End of FXML members */

	protected final BooleanProperty readOnly = new SimpleBooleanProperty(this,
			"readOnly", false);

	public AddressEditBox() {
		super();
		// Because loading runs in this constructor, an overriding getSceneFile executes before
		// subclass field initializers and must not depend on them.
		loadFxml();
	}

	private void loadFxml() {
		UiInitializer.loadFxmlResource(this, getSceneFile());
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		countryService = new CountryService();
		try {
			countries = FXCollections.observableList(countryService.getAllCountries());
		} catch (ServiceException e) {
			LOGGER.error(e.getMessage(), e);
		}
		// The combo starts with no country selected until setAddress picks one.
		comboCountry.setItems(countries);
		comboCountry.select(null);

		txtStreetAddress.disableProperty().bind(readOnly);
		txtStreetAddress2.disableProperty().bind(readOnly);
		txtCity.disableProperty().bind(readOnly);
		txtZipCode.disableProperty().bind(readOnly);
		comboCountry.disableProperty().bind(readOnly);
	}

	public final AsqComboBoxControl<Country> getComboCountry() {
		return comboCountry;
	}

	public void setAddress(Address address) {
		this.address = address;
		fillDetails();

	}

	/**
	 * Precondition: setAddress was called with a non-null Address, since that object is mutated
	 * and returned rather than a new one created.
	 */
	public Address getAddress() {
		address.setStreetAddress(txtStreetAddress.getText());
		address.setStreetAddress2(txtStreetAddress2.getText());
		address.setCity(txtCity.getText());
		address.setZipCode(txtZipCode.getText());
		address.setCountry(comboCountry.getSelectedItem());
		return address;
	}

	public final BooleanProperty readOnlyProperty() {
		return readOnly;
	}

	public final void setReadOnly(Boolean readOnly) {
		this.readOnly.setValue(readOnly);
	}

	public final Boolean isReadOnly() {
		return readOnly.getValue();
	}

	/**
	 * Subclasses may override this to load a different layout into the same controls.
	 */
	protected String getSceneFile() {
		return "fxml/site/addressEditBox.fxml";
	}

	private void fillDetails() {
		if (address != null) {
			txtStreetAddress.setText(address.getStreetAddress());
			txtStreetAddress2.setText(address.getStreetAddress2());
			txtCity.setText(address.getCity());
			txtZipCode.setText(address.getZipCode());

			Country newCountry = address.getCountry();
			// Countries are matched by id rather than by instance, because the address's Country
			// need not be the same object as the one in the loaded list.
			if (newCountry == null) {
				comboCountry.select(null);
			}
			for (Country country : countries) {
				if (newCountry != null && country.getCountryId().compareTo(newCountry.getCountryId()) == 0) {
					comboCountry.select(country);
				}
			}
		} else {
			txtStreetAddress.setText("");
			txtStreetAddress2.setText("");
			txtCity.setText("");
			txtZipCode.setText("");
			comboCountry.select(null);
		}
	}
}
