/*
 * Lets one set of address fields inherited from AddressEditBox edit either the delivery address or
 * the legal address of the same Address object. The text of txtAddressTitle records which side is
 * on screen. handleEditAddress writes the fields into that side, loads the other side over them
 * and swaps the titles. A checkbox listener, held through a WeakAdapter that disposeReferences
 * releases, hides the link to the other side when both addresses are the same. getAddress writes
 * the on-screen fields into the address before returning it.
 */
package com.bralador.asq.client.ui.controller.site;

import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.Country;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

/**
 * Controller handling double address edit box. Second address editor hidden by default and can
 * be toggled with sameAsLegalAddress checkbox.
 */
public class DoubleAddressEditBox extends AddressEditBox implements WeakContainer {

    @FXML
    private CheckBox cbSameAsLegalAddress;

    @FXML
    private Text txtAddressTitle;

    @FXML
    private Text lnkAddressTitle;

    @FXML
    private StackPane paneLnkAddress;

    /**
     * Kept from initialize because every title and link text below is looked up from it, so those
     * getters need initialize to have run.
     */
    private ResourceBundle resourceBundle;

    protected WeakAdapter weak;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        super.initialize(url, resourceBundle);
        this.resourceBundle = resourceBundle;
        // Read once at initialization; the checkbox is not bound to the read-only state.
        cbSameAsLegalAddress.setDisable(isReadOnly());

        weak = new WeakAdapter();
        // Ticking stores the flag, hides the link pane so the other side cannot be opened, and
        // copies the fields now on screen into the legal address. Unticking only shows the link
        // again and leaves the legal fields as stored.
        weak.addChangeListener(cbSameAsLegalAddress.selectedProperty(), (ov, old, newV) -> {
            Boolean sameAsLegalAddress = newV;
            address.setSameAsLegalAddress(sameAsLegalAddress);
            paneLnkAddress.setVisible(!sameAsLegalAddress);
            if (sameAsLegalAddress)
                setLegalAddress();
        });
    }

    @Override
    public void setAddress(Address address) {
        super.setAddress(address);
        fillDetails();
    }

    @Override
    public Address getAddress() {
        fillAddressFields();
        address.setSameAsLegalAddress(cbSameAsLegalAddress.isSelected());
        return address;
    }

    @Override
    protected String getSceneFile() {
        return "fxml/site/doubleAddressEditBox.fxml";
    }

    @Override
    public void disposeReferences() {
        weak.dispose();
    }

    @FXML
    protected void handleEditAddress(MouseEvent event) {
        // Both texts describe the side being switched to: leaving legal, the title becomes the
        // delivery title and the link offers the legal address again, and the reverse when leaving
        // delivery.
        String txtAddress = isActivatedLegalAddress() ? getTxtDeliveryAddress() : getTxtLegalAddress();
        String lnkAddress = isActivatedLegalAddress() ? getLnkLegalAddress() : getLnkDeliveryAddress();

        // The fields are saved into the side being left before the other side is loaded over them;
        // swapping these calls would discard the user's edits.
        if (isActivatedLegalAddress()) {
            setLegalAddress();
            getDeliveryAddress();
        } else {
            setDeliveryAddress();
            getLegalAddress();
        }

        // This still reads the old title, because the title text is set only afterwards. After
        // each switch the checkbox is therefore visible on the delivery side and hidden on the
        // legal side; moving this line below setText would invert that.
        cbSameAsLegalAddress.setVisible(isActivatedLegalAddress());
        txtAddressTitle.setText(txtAddress);
        lnkAddressTitle.setText(lnkAddress);
    }

    private void fillDetails() {
        // A null address counts as the same as the legal one. Loading always shows the delivery
        // title, with the link pointing to the legal side.
        boolean sameAsLegalAddress = address == null || address.isSameAsLegalAddress();
        cbSameAsLegalAddress.setSelected(sameAsLegalAddress);
        paneLnkAddress.setVisible(!sameAsLegalAddress);

        lnkAddressTitle.setText(getLnkLegalAddress());
        txtAddressTitle.setText(getTxtDeliveryAddress());
    }

    private void fillAddressFields() {
        // With the box ticked, both sides get the on-screen fields, so the legal address mirrors
        // the delivery one. Otherwise only the side on screen is written, and the hidden side
        // keeps what was stored when it was left.
        if (cbSameAsLegalAddress.isSelected()) {
            setDeliveryAddress();
            setLegalAddress();
        } else if (isActivatedLegalAddress()) {
            setLegalAddress();
        } else {
            setDeliveryAddress();
        }
    }

    private void setLegalAddress() {
        address.setLegalStreetAddress(txtStreetAddress.getText());
        address.setLegalStreetAddress2(txtStreetAddress2.getText());
        address.setLegalCity(txtCity.getText());
        address.setLegalZipCode(txtZipCode.getText());
        address.setLegalCountry(comboCountry.getSelectedItem());
    }

    private void getLegalAddress() {
        txtStreetAddress.setText(address.getLegalStreetAddress());
        txtStreetAddress2.setText(address.getLegalStreetAddress2());
        txtCity.setText(address.getLegalCity());
        txtZipCode.setText(address.getLegalZipCode());
        initComboCountry(address.getLegalCountry());
    }

    private void setDeliveryAddress() {
        address.setStreetAddress(txtStreetAddress.getText());
        address.setStreetAddress2(txtStreetAddress2.getText());
        address.setCity(txtCity.getText());
        address.setZipCode(txtZipCode.getText());
        address.setCountry(comboCountry.getSelectedItem());
    }

    private void getDeliveryAddress() {
        txtStreetAddress.setText(address.getStreetAddress());
        txtStreetAddress2.setText(address.getStreetAddress2());
        txtCity.setText(address.getCity());
        txtZipCode.setText(address.getZipCode());
        initComboCountry(address.getCountry());
    }

    /**
     * Selects the entry of the countries list whose countryId compares equal, so the combo holds
     * the list's own instance. A null country returns early and keeps the previous selection. With
     * no match nothing is selected, and with duplicate ids the last match wins.
     */
    private void initComboCountry(Country newCountry) {
        if (newCountry == null)
            return;
        for (Country country : countries) {
            if (country.getCountryId().compareTo(newCountry.getCountryId()) == 0)
                comboCountry.select(country);
        }
    }

    /**
     * The title text is the only record of which side is active, so this relies on the two title
     * strings in the bundle being different.
     */
    private boolean isActivatedLegalAddress() {
        return txtAddressTitle.getText().equals(getTxtLegalAddress());
    }

    private String getTxtLegalAddress() {
        return resourceBundle.getString("doubleAddressEditBox.txtLegalAddressTitle");
    }

    private String getTxtDeliveryAddress() {
        return resourceBundle.getString("doubleAddressEditBox.txtDeliveryAddressTitle");
    }

    /**
     * Read-only boxes get the view wording and editable ones the edit wording; the same holds for
     * the delivery link.
     */
    private String getLnkLegalAddress() {
        if (isReadOnly())
            return resourceBundle.getString("doubleAddressEditBox.lnkViewLegalAddressTitle");
        return resourceBundle.getString("doubleAddressEditBox.lnkEditLegalAddressTitle");
    }

    private String getLnkDeliveryAddress() {
        if (isReadOnly())
            return resourceBundle.getString("doubleAddressEditBox.lnkViewDeliveryAddressTitle");
        return resourceBundle.getString("doubleAddressEditBox.lnkEditDeliveryAddressTitle");
    }
}
